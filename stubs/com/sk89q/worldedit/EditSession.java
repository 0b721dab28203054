// Stand-in for WorldEdit 7 (not served by the reachable registries): only the members this project calls.
package com.sk89q.worldedit;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;

import com.sk89q.worldedit.bukkit.BukkitWorld;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

/** Buffers the blocks set through it and writes them to the world on close(). */
public class EditSession implements Extent, AutoCloseable {
    private final World world;
    private final Map<BlockVector3, String> buffer = new LinkedHashMap<>();

    EditSession(World world) { this.world = world; }

    @Override
    public boolean setBlock(BlockVector3 position, String material) {
        buffer.put(position, material);
        return true;
    }

    @Override
    public void close() {
        org.bukkit.World target = ((BukkitWorld) world).getWorld();
        buffer.forEach((p, material) -> target.getBlockAt(p.getX(), p.getY(), p.getZ()).setType(Material.matchMaterial(material)));
        buffer.clear();
    }
}

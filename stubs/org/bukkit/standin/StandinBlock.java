// Stand-in server part (the real server is not rebuilt): a block position in a StandinWorld.
package org.bukkit.standin;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

/**
 * Does no physics: both setType calls only store the type in the world, and the applyPhysics flag
 * is ignored, unlike a server block.
 */
public final class StandinBlock implements Block {
    private final StandinWorld world;
    private final int x, y, z;

    StandinBlock(StandinWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override public Material getType() { return world.type(x, y, z); }
    @Override public void setType(Material type) { world.set(x, y, z, type); }
    @Override public void setType(Material type, boolean applyPhysics) { world.set(x, y, z, type); }
    @Override public boolean isLiquid() { return getType() == Material.WATER; }
    // No block of this world is waterlogged.
    @Override public BlockData getBlockData() { return new BlockData() {}; }
    @Override public World getWorld() { return world; }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandinBlock b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() { return Objects.hash(world, x, y, z); }
}

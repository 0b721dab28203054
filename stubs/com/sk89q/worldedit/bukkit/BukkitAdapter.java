// Stand-in for WorldEdit 7 (not served by the reachable registries): only the members this project calls.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.world.World;

public final class BukkitAdapter {
    private BukkitAdapter() {}

    public static World adapt(org.bukkit.World world) { return new BukkitWorld(world); }
}

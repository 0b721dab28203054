// Stand-in for WorldEdit 7 (not served by the reachable registries): only the members this project calls.
package com.sk89q.worldedit.math;

public record BlockVector3(int getX, int getY, int getZ) {
    public static BlockVector3 at(int x, int y, int z) { return new BlockVector3(x, y, z); }

    public BlockVector3 add(BlockVector3 other) { return at(getX + other.getX, getY + other.getY, getZ + other.getZ); }
}

// Stand-in for WorldEdit 7 (not served by the reachable registries): only the members this project calls.
package com.sk89q.worldedit.extent;

import com.sk89q.worldedit.math.BlockVector3;

// Takes a block by material name; WorldEdit's own takes a block state.
public interface Extent {
    boolean setBlock(BlockVector3 position, String material);
}

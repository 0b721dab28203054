// Stand-in for WorldEdit 7 (not served by the reachable registries): only the members this project calls.
package com.sk89q.worldedit.extent.clipboard;

import java.util.Map;

import com.sk89q.worldedit.math.BlockVector3;

// The blocks by their offset from the origin, in reading order (not a WorldEdit member).
public interface Clipboard {
    Map<BlockVector3, String> blocks();
}

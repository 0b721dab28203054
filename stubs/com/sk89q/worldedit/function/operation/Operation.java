// Stand-in for WorldEdit 7 (not served by the reachable registries): only the members this project calls.
package com.sk89q.worldedit.function.operation;

public interface Operation {
    /** Does a part of the work; returns the operation to resume next, or null when done. */
    Operation resume(RunContext run);
}

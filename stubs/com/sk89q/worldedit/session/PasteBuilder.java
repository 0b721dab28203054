// Stand-in for WorldEdit 7 (not served by the reachable registries): only the members this project calls.
package com.sk89q.worldedit.session;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.function.operation.RunContext;
import com.sk89q.worldedit.math.BlockVector3;

/**
 * Pastes each clipboard entry at to plus its key; unlike WorldEdit's mask, which skips every air
 * type, ignoreAirBlocks here drops only entries named AIR.
 */
public class PasteBuilder {
    private final Clipboard clipboard;
    private final Extent target;
    private BlockVector3 to = BlockVector3.at(0, 0, 0);
    private boolean ignoreAirBlocks;

    PasteBuilder(Clipboard clipboard, Extent target) {
        this.clipboard = clipboard;
        this.target = target;
    }

    public PasteBuilder to(BlockVector3 to) {
        this.to = to;
        return this;
    }

    public PasteBuilder ignoreAirBlocks(boolean ignoreAirBlocks) {
        this.ignoreAirBlocks = ignoreAirBlocks;
        return this;
    }

    /** The paste sets blocks while its run context lets it, and returns itself until all are set. */
    public Operation build() {
        List<Map.Entry<BlockVector3, String>> left = new ArrayList<>(clipboard.blocks().entrySet());
        if (ignoreAirBlocks) left.removeIf(block -> block.getValue().equalsIgnoreCase("AIR"));
        return new Operation() {
            @Override
            public Operation resume(RunContext run) {
                while (!left.isEmpty() && run.shouldContinue()) {
                    Map.Entry<BlockVector3, String> block = left.remove(0);
                    target.setBlock(to.add(block.getKey()), block.getValue());
                }
                return left.isEmpty() ? null : this;
            }
        };
    }
}

// Stand-in for WorldEdit 7 (not served by the reachable registries): only the members this project calls.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.extent.clipboard.Clipboard;

public class ClipboardHolder {
    private final Clipboard clipboard;

    public ClipboardHolder(Clipboard clipboard) { this.clipboard = clipboard; }

    public PasteBuilder createPaste(Extent targetExtent) { return new PasteBuilder(clipboard, targetExtent); }
}

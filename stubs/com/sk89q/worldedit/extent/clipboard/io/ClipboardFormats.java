// Stand-in for WorldEdit 7 (not served by the reachable registries): only the members this project calls.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;

import com.sk89q.worldedit.math.BlockVector3;

/** Knows one format, for ".schem" files: plain text, one block a line, "dx dy dz MATERIAL". */
public final class ClipboardFormats {
    private ClipboardFormats() {}

    public static ClipboardFormat findByFile(File file) {
        if (!file.getName().endsWith(".schem")) return null;
        return in -> () -> {
            Map<BlockVector3, String> blocks = new LinkedHashMap<>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.isBlank()) continue;
                String[] words = line.trim().split("\\s+");
                if (words.length != 4 || Material.matchMaterial(words[3]) == null) throw new IOException("Expected \"dx dy dz MATERIAL\": " + line);
                try {
                    blocks.put(BlockVector3.at(Integer.parseInt(words[0]), Integer.parseInt(words[1]), Integer.parseInt(words[2])), words[3]);
                } catch (NumberFormatException error) {
                    throw new IOException("Bad offset in " + line, error);
                }
            }
            return () -> blocks;
        };
    }
}

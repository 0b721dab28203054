/*
 * Adds to the user's config.yml the keys found in the bundled config.yml but absent from it,
 * reading simple YAML line by line so existing text and comments stay as written. merge works in
 * two passes: missing top-level sections are appended whole from the defaults, then remaining
 * missing keys are inserted with their comments at the end of their parent's block, shortest path
 * first. The file is rewritten only when the merged text differs, and exceptions are ignored.
 */
package com.gartania;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.plugin.java.JavaPlugin;

public final class ConfigOrder {
    private ConfigOrder() {}

    public static void move(JavaPlugin plugin) {
        moveFile(new File(plugin.getDataFolder(), "config.yml").toPath());
        plugin.reloadConfig();
    }

    public static void moveFile(Path file) {
        save(file.toFile());
    }

    public static void save(File file) {
        try {
            if (file == null || !file.isFile()) return;
            InputStream input = ConfigOrder.class.getClassLoader().getResourceAsStream("config.yml");
            if (input == null) return;
            String defaultsText;
            try (input) { defaultsText = new String(input.readAllBytes(), StandardCharsets.UTF_8); }
            String currentText = Files.readString(file.toPath(), StandardCharsets.UTF_8);
            String merged = merge(currentText, defaultsText);
            if (!merged.equals(currentText)) Files.writeString(file.toPath(), merged, StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }
    }

    static final class Node {
        String path; String key; int line; int indent; String value;
        Node(String path, String key, int line, int indent, String value) { this.path=path; this.key=key; this.line=line; this.indent=indent; this.value=value; }
    }

    static List<String> lines(String text) {
        // Line endings become \n and the -1 limit keeps trailing empty strings, so text ending in
        // a newline yields a final empty line and rejoining restores it.
        return new ArrayList<>(Arrays.asList(text.replace("\r\n", "\n").replace("\r", "\n").split("\n", -1)));
    }

    // Collects the keys of a simple YAML text, section openers and leaves, by their dotted paths.
    static Map<String, Node> parse(List<String> lines) {
        Map<String, Node> result = new LinkedHashMap<>();
        List<String> stack = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) continue;
            // Only spaces count as indentation and two make one level.
            int indent = 0;
            while (indent < line.length() && line.charAt(indent) == ' ') indent++;
            int colon = trimmed.indexOf(':');
            if (colon < 1) continue;
            String key = trimmed.substring(0, colon).trim();
            String value = trimmed.substring(colon + 1).trim();
            if (key.startsWith("-")) continue;
            // Example: "a:" at indent 0, "  b:" at 2 and "    c: 1" at 4 give paths a, a.b and
            // a.b.c; a later "  d: 2" pops the stack back to a and gives a.d.
            int level = indent / 2;
            while (stack.size() > level) stack.remove(stack.size() - 1);
            // An empty value, {} or [] is treated as a section opener, pushed onto the path and
            // recorded too, so that merge sees the section as present and can insert under it.
            if (value.isEmpty() || value.equals("{}") || value.equals("[]")) {
                stack.add(key);
                result.put(String.join(".", stack), new Node(String.join(".", stack), key, i, indent, value));
            } else {
                List<String> full = new ArrayList<>(stack);
                full.add(key);
                String path = String.join(".", full);
                result.put(path, new Node(path, key, i, indent, value));
            }
        }
        return result;
    }

    /**
     * "a.b.c" gives "a.b"; a top-level path gives "", which no node has, so the second pass of
     * merge skips top-level keys.
     */
    static String parent(String path) {
        int index = path.lastIndexOf('.');
        return index < 0 ? "" : path.substring(0, index);
    }

    /**
     * Returns the index of the first later line, not blank or a comment, indented no deeper than
     * indent, or the list size; comments just before the next sibling therefore fall inside the
     * block.
     */
    static int endOfBlock(List<String> lines, int line, int indent) {
        for (int i = line + 1; i < lines.size(); i++) {
            String text = lines.get(i);
            String trimmed = text.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) continue;
            int current = 0;
            while (current < text.length() && text.charAt(current) == ' ') current++;
            if (current <= indent) return i;
        }
        return lines.size();
    }

    /**
     * Walks upward from the key collecting blank lines and comments indented no deeper than the
     * key, stopping at any other line, so the key is copied with the comments above it.
     */
    static String commentsAndLine(List<String> lines, int line) {
        int start = line;
        String text = lines.get(line);
        int indent = 0;
        while (indent < text.length() && text.charAt(indent) == ' ') indent++;
        for (int i = line - 1; i >= 0; i--) {
            String candidate = lines.get(i);
            if (candidate.trim().isEmpty()) { start = i; continue; }
            int candidateIndent = 0;
            while (candidateIndent < candidate.length() && candidate.charAt(candidateIndent) == ' ') candidateIndent++;
            if (!candidate.trim().startsWith("#") || candidateIndent > indent) break;
            start = i;
        }
        return String.join("\n", lines.subList(start, line + 1));
    }

    static String merge(String currentText, String defaultsText) {
        List<String> current = lines(currentText);
        List<String> defaults = lines(defaultsText);
        Map<String, Node> currentNodes = parse(current);
        Map<String, Node> defaultNodes = parse(defaults);

        List<Node> missing = new ArrayList<>();
        for (Node node : defaultNodes.values()) if (!currentNodes.containsKey(node.path)) missing.add(node);
        if (missing.isEmpty()) return currentText;

        Set<String> addedTops = new HashSet<>();
        List<String> merged = new ArrayList<>(current);
        for (Node node : missing) {
            String top = node.path.contains(".") ? node.path.substring(0, node.path.indexOf('.')) : node.path;
            // A top-level key is copied at most once and never when the user already has it.
            if (addedTops.contains(top) || currentNodes.containsKey(top)) continue;
            int start = -1;
            int indent = 0;
            // Finds the first unindented line starting with "top:" in the defaults and copies its
            // whole block, inner comments included.
            for (int i = 0; i < defaults.size(); i++) {
                String line = defaults.get(i);
                if (line.trim().startsWith("#") || line.trim().isEmpty()) continue;
                int lineIndent = 0;
                while (lineIndent < line.length() && line.charAt(lineIndent) == ' ') lineIndent++;
                if (lineIndent == 0 && line.trim().startsWith(top + ":")) { start = i; indent = 0; break; }
            }
            if (start < 0) continue;
            String block = String.join("\n", defaults.subList(start, endOfBlock(defaults, start, indent)));
            if (!block.endsWith("\n")) block += "\n";
            // A blank line separates the appended section unless the text already ends with one;
            // the \n added above makes each block end that way.
            if (!merged.isEmpty() && !merged.get(merged.size() - 1).isEmpty()) merged.add("");
            merged.addAll(Arrays.asList(block.split("\n", -1)));
            addedTops.add(top);
        }

        // Reparsing gives the second pass the new line positions and counts keys the copied
        // sections already supplied.
        current = lines(String.join("\n", merged));
        currentNodes = parse(current);
        List<Node> ordered = new ArrayList<>();
        for (Node node : defaultNodes.values()) if (!currentNodes.containsKey(node.path)) ordered.add(node);
        // Shorter paths go first so a parent is inserted before its children, e.g. "a.b" before
        // "a.b.c".
        ordered.sort(Comparator.comparingInt(n -> n.path.length()));

        for (Node node : ordered) {
            Node parent = currentNodes.get(parent(node.path));
            if (parent == null) continue;
            // Inserting at the end of the parent's block places the key after its existing
            // children; reparsing after each insert keeps line numbers current.
            int insert = endOfBlock(current, parent.line, parent.indent);
            current.addAll(insert, Arrays.asList(commentsAndLine(defaults, node.line).split("\n", -1)));
            currentNodes = parse(current);
        }

        String result = String.join("\n", current);
        if (currentText.endsWith("\n") && !result.endsWith("\n")) result += "\n";
        return result;
    }
}

// Stand-in for the Bukkit/Paper API (not served by the reachable registries): only the members this project calls.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(false), STONE(true), GRASS_BLOCK(true), WATER(false), OAK_LEAVES(true), PURPLE_SHULKER_BOX(true),
    RED_WOOL(true), GOLD_BLOCK(true), DIAMOND(false);

    private final boolean solid;

    Material(boolean solid) { this.solid = solid; }

    public boolean isBlock() { return this != DIAMOND; }
    public boolean isAir() { return this == AIR; }
    public boolean isSolid() { return solid; }

    /** Accepts any case, a "minecraft:" prefix and spaces for underscores; null when unknown. */
    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("\\s+", "_");
        for (Material material : values()) if (material.name().equals(key)) return material;
        return null;
    }
}

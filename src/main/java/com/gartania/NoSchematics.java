/*
 * Placement hooks for when no schematics are pasted. cargo returns the location unchanged. marker,
 * only when schematics.enabled is false and the location is not null, sets that block to the
 * configured fallback material and returns the same location.
 */
package com.gartania;

import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.plugin.java.JavaPlugin;

public final class NoSchematics {
    public static Location cargo(JavaPlugin plugin, Location location) {
        return location;
    }

    public static Location marker(JavaPlugin plugin, Location location) {
        if (!plugin.getConfig().getBoolean("schematics.enabled", true) && location != null) {
            String configured = plugin.getConfig().getString("delivery.fallback-block-material", "RED_WOOL");
            Material material;
            try {
                // The name is upper-cased with the root locale, and an unknown name falls back to
                // red wool.
                material = Material.valueOf(configured.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                material = Material.RED_WOOL;
            }
            // Passing false skips physics updates to neighbouring blocks.
            location.getBlock().setType(material, false);
        }
        return location;
    }
}

/*
 * Reads cargo.block-material and resolves it to a placeable block type. It falls back to purple
 * shulker box when no providing plugin is found, when the name matches nothing, when it resolves
 * to a non-block or to air, or when any step throws.
 */
package com.gartania;

import org.bukkit.Material;
import org.bukkit.plugin.java.JavaPlugin;

public final class MaterialConfig {
    public static final Material PURPLE_SHULKER_BOX = Material.PURPLE_SHULKER_BOX;

    public static Material load() {
        try {
            JavaPlugin plugin = JavaPlugin.getProvidingPlugin(MaterialConfig.class);
            if (plugin == null) return Material.PURPLE_SHULKER_BOX;
            String value = plugin.getConfig().getString("cargo.block-material", "PURPLE_SHULKER_BOX");
            Material material = Material.matchMaterial(value == null ? "" : value.trim());
            return material != null && material.isBlock() && !material.isAir()
                    ? material : Material.PURPLE_SHULKER_BOX;
        } catch (Throwable ignored) {
            return Material.PURPLE_SHULKER_BOX;
        }
    }

    private MaterialConfig() {

    }
}

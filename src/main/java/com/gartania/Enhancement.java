/*
 * Resolves materials, sounds, particles, a custom model data number and placeholder text,
 * preferring config values and falling back to caller-given defaults when the plugin, its config
 * or a lookup is unavailable. All Bukkit and PlaceholderAPI access is reflective, so a missing
 * class yields the fallback or null instead of an error.
 */
package com.gartania;

import java.util.Locale;

/**
 * Reads config-driven overrides from the plugin named "GartaNia", looked up again on every call.
 */
public final class Enhancement {
    private Enhancement() {}

    private static Object plugin() {
        try {
            Object manager = Class.forName("org.bukkit.Bukkit").getMethod("getPluginManager").invoke(null);
            return manager.getClass().getMethod("getPlugin", String.class).invoke(manager, "GartaNia");
        } catch (Throwable ignored) { return null; }
    }

    private static String cfg(String path, String fallback) {
        Object plugin = plugin();
        if (plugin == null) return fallback;
        try {
            Object config = plugin.getClass().getMethod("getConfig").invoke(plugin);
            Object value = config.getClass().getMethod("getString", String.class, String.class).invoke(config, path, fallback);
            return value == null ? fallback : String.valueOf(value);
        } catch (Throwable ignored) { return fallback; }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(String className, String fallback, String configPath) {
        String requested = cfg(configPath, fallback);
        try {
            Class<?> type = Class.forName(className);
            try { return Enum.valueOf((Class) type, requested.toUpperCase(Locale.ROOT)); }
            catch (Throwable ignored) { return Enum.valueOf((Class) type, fallback); }
        } catch (Throwable ignored) { return null; }
    }

    public static Object material(String fallback) { return enumValue("org.bukkit.Material", fallback, "delivery.fallback-block-material"); }
    /**
     * Sound and particle keys are named after the fallback itself, e.g. a fallback of FLAME reads
     * effects.particle.FLAME.
     */
    public static Object sound(String fallback) { return enumValue("org.bukkit.Sound", fallback, "effects.sound." + fallback); }
    public static Object particle(String fallback) { return enumValue("org.bukkit.Particle", fallback, "effects.particle." + fallback); }

    public static Integer customModelData() {
        Object plugin = plugin();
        if (plugin == null) return null;
        try {
            Object config = plugin.getClass().getMethod("getConfig").invoke(plugin);
            // A negative value, including the default -1 when the key is absent, means no custom
            // model data and gives null.
            int value = (Integer) config.getClass().getMethod("getInt", String.class, int.class).invoke(config, "item.custom-model-data", -1);
            return value >= 0 ? value : null;
        } catch (Throwable ignored) { return null; }
    }

    /**
     * Returns the first argument that is a Player, or null if none is or args is null.
     */
    public static Object findPlayer(Object[] args) {
        if (args == null) return null;
        Class<?> playerType;
        try { playerType = Class.forName("org.bukkit.entity.Player"); }
        catch (Throwable ignored) { return null; }
        for (Object arg : args) if (arg != null && playerType.isInstance(arg)) return arg;
        return null;
    }

    public static String placeholder(String text, Object player) {
        if (text == null) return "";
        try {
            Class<?> api = Class.forName("me.clip.placeholderapi.PlaceholderAPI");
            // With a player the OfflinePlayer overload resolves per-player placeholders, otherwise
            // the single-argument overload is used; if PlaceholderAPI is absent or the call fails,
            // the text comes back unchanged.
            if (player != null) return String.valueOf(api.getMethod("setPlaceholders", Class.forName("org.bukkit.OfflinePlayer"), String.class).invoke(null, player, text));
            return String.valueOf(api.getMethod("setPlaceholders", String.class).invoke(null, text));
        } catch (Throwable ignored) { return text; }
    }
}

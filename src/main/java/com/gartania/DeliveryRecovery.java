/*
 * Recreates the plugin's delivery hologram when the delivery chunk is loaded and the hologram list
 * is empty or holds a null or invalid entity, reflecting on the plugin's private delivery,
 * deliveryHologram and createDeliveryHologram members. These handles are looked up on the first
 * call and cached.
 */
package com.gartania;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.java.JavaPlugin;

public final class DeliveryRecovery {
    private static Field deliveryField;
    private static Field hologramField;
    private static Method createMethod;
    /**
     * Set while createDeliveryHologram runs, so a refresh reached from inside it returns at once
     * instead of recursing.
     */
    private static boolean recovering;

    @SuppressWarnings("unchecked")
    public static void refresh(JavaPlugin plugin) {
        if (recovering || !plugin.getConfig().getBoolean("delivery-hologram.enabled", true)) return;
        try {
            if (createMethod == null) {
                Class<?> type = plugin.getClass();
                deliveryField = type.getDeclaredField("delivery");
                deliveryField.setAccessible(true);
                hologramField = type.getDeclaredField("deliveryHologram");
                hologramField.setAccessible(true);
                createMethod = type.getDeclaredMethod("createDeliveryHologram");
                createMethod.setAccessible(true);
            }
            Location location = (Location) deliveryField.get(plugin);
            // Shifting block coordinates right by 4 gives chunk coordinates, e.g. x -17 gives
            // chunk -2; an unloaded chunk is left alone rather than loaded.
            if (location == null || !location.getWorld().isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4)) return;
            List<Object> holograms = (List<Object>) hologramField.get(plugin);
            boolean missing = holograms.isEmpty();
            for (Object hologram : holograms) if (hologram == null || !((Entity) hologram).isValid()) { missing = true; break; }
            if (missing) {
                recovering = true;
                try { createMethod.invoke(plugin); }
                finally { recovering = false; }
            }
        } catch (Exception error) {
            throw new IllegalStateException("Could not restore delivery hologram", error);
        }
    }
}

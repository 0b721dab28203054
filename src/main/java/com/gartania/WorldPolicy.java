/*
 * Decides which worlds the plugin may use and keeps one chosen world in a static field. allowed
 * checks the disabled list first, then admits everything else in BLACKLIST mode; otherwise an
 * enabled list, a single world name, or the first loaded world decides. prepare picks a random
 * allowed world. begin chooses the player's world if it is allowed and a random allowed one if
 * not, and clears a prepared delivery surface that lies in another world. selected, origin and
 * eventWorld read that choice, falling back to the player's world while it is null.
 */
package com.gartania;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class WorldPolicy {
    /**
     * One value shared by all players: each begin call overwrites it, and a failed begin leaves it
     * null.
     */
    private static World activeWorld;
    private static final Random random = new Random();

    public static boolean allowed(JavaPlugin plugin, World world) {
        if (world == null) return false;
        String name = world.getName();
        if (contains(plugin.getConfig().getStringList("worlds.disabled"), name)) return false;
        String mode = plugin.getConfig().getString("worlds.mode", "WHITELIST");
        // Any mode other than BLACKLIST, compared case-insensitively, acts as a whitelist.
        if (mode.equalsIgnoreCase("BLACKLIST")) return true;
        List<String> enabled = plugin.getConfig().getStringList("worlds.enabled");
        if (enabled.isEmpty()) {
            String configured = plugin.getConfig().getString("world", "");
            if (!configured.isBlank()) return configured.equalsIgnoreCase(name);
            // With neither a list nor a name configured, only the first loaded world is allowed.
            return !Bukkit.getWorlds().isEmpty() && Bukkit.getWorlds().get(0).equals(world);
        }
        return contains(enabled, name);
    }

    private static boolean contains(List<String> names, String name) {
        for (String candidate : names) if (candidate.equalsIgnoreCase(name)) return true;
        return false;
    }

    public static World prepare(JavaPlugin plugin) {
        List<World> allowedWorlds = new ArrayList<>();
        for (World world : Bukkit.getWorlds()) if (allowed(plugin, world)) allowedWorlds.add(world);
        if (allowedWorlds.isEmpty()) return null;
        return allowedWorlds.get(random.nextInt(allowedWorlds.size()));
    }

    public static boolean begin(JavaPlugin plugin, Player player) {
        // The player's own world wins when allowed; otherwise a random allowed world is used,
        // which may be null.
        activeWorld = allowed(plugin, player.getWorld()) ? player.getWorld() : prepare(plugin);
        if (activeWorld == null) {
            // The English message is sent only when locale starts with "en"; every other value
            // gets the default message.
            player.sendMessage(plugin.getConfig().getString("locale", "ru")
                    .toLowerCase(Locale.ROOT).startsWith("en")
                    ? "§cGartaNia: no allowed worlds are loaded. Check worlds in config.yml."
                    : "§cGartaNia: нет загруженных разрешённых миров. Проверь worlds в config.yml.");
            return false;
        }
        try {
            // A delivery surface prepared in another world is no longer usable.
            Field field = plugin.getClass().getDeclaredField("preparedDeliverySurface");
            field.setAccessible(true);
            Location cached = (Location) field.get(plugin);
            // The prepared delivery surface is dropped when its world differs from the active
            // world.
            if (cached != null && !cached.getWorld().equals(activeWorld)) field.set(plugin, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    public static World selected(JavaPlugin plugin, Player fallbackPlayer) {
        return activeWorld == null ? fallbackPlayer.getWorld() : activeWorld;
    }

    public static Location origin(JavaPlugin plugin, Player player) {
        World world = selected(plugin, player);
        // In the player's own world the search starts at the player; in any other world it starts
        // at that world's spawn.
        return world.equals(player.getWorld()) ? player.getLocation() : world.getSpawnLocation();
    }

    public static World eventWorld(JavaPlugin plugin, Player player) {
        return selected(plugin, player);
    }
}

// Stand-in for PlaceholderAPI (not served by the reachable registries): only the member this project calls.
package me.clip.placeholderapi;

import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {
    private PlaceholderAPI() {}

    /** Knows one placeholder, %player_name%. */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        return text.replace("%player_name%", player.getName());
    }
}

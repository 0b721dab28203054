// Stand-in for the Bukkit/Paper API (not served by the reachable registries): only the members this project calls.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends Entity, CommandSender, OfflinePlayer {
    PlayerInventory getInventory();
}

// Stand-in server part (the real server is not rebuilt): a player typed in at the console.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Keeps items in an unbounded list without amounts, unlike a server's slotted inventory, so
 * addItem never returns leftovers.
 */
public final class StandinPlayer implements Player {
    private final StandinServer server;
    private final String name;
    /** plugin.yml gives its permission to ops, so an op has every permission here. */
    public boolean op = true;
    public Location location;
    public final List<ItemStack> items = new ArrayList<>();

    StandinPlayer(StandinServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.location = location;
    }

    @Override public String getName() { return name; }
    @Override public boolean hasPermission(String name) { return op; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public boolean isValid() { return true; }
    @Override public void remove() {}

    @Override
    public void sendMessage(String message) {
        for (String line : message.split("\n")) server.print("[" + name + "] " + line);
    }

    @Override
    public PlayerInventory getInventory() {
        return new PlayerInventory() {
            @Override
            public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
                items.addAll(List.of(stacks));
                return new HashMap<>();
            }

            @Override
            public HashMap<Integer, ItemStack> removeItem(ItemStack... stacks) {
                HashMap<Integer, ItemStack> left = new HashMap<>();
                for (int i = 0; i < stacks.length; i++) {
                    ItemStack stack = stacks[i];
                    // Takes the first similar stack whole, where Bukkit subtracts the asked amount
                    // across matching stacks.
                    ItemStack match = items.stream().filter(stack::isSimilar).findFirst().orElse(null);
                    if (match == null) left.put(i, stack);
                    else items.remove(match);
                }
                return left;
            }
        };
    }
}

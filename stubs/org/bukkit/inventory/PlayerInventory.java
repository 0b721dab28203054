// Stand-in for the Bukkit/Paper API (not served by the reachable registries): only the members this project calls.
package org.bukkit.inventory;

import java.util.HashMap;

// Bukkit declares both on Inventory, which PlayerInventory extends; they link the same from here.
public interface PlayerInventory {
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    HashMap<Integer, ItemStack> removeItem(ItemStack... items);
}

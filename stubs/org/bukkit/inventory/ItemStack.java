// Stand-in for the Bukkit/Paper API (not served by the reachable registries): only the members this project calls.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.standin.StandinItemMeta;

public class ItemStack {
    private final Material type;
    private StandinItemMeta meta = new StandinItemMeta();

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }
    // Like Bukkit's, a copy: changes count once it is set back.
    public ItemMeta getItemMeta() { return meta.copy(); }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = ((StandinItemMeta) itemMeta).copy();
        return true;
    }

    public boolean isSimilar(ItemStack stack) {
        return stack != null && stack.type == type && Objects.equals(stack.meta, meta);
    }
}

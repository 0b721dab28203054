// Stand-in server part (the real server is not rebuilt): item meta holding a name and custom model data.
package org.bukkit.standin;

import java.util.Objects;

import org.bukkit.inventory.meta.ItemMeta;

/**
 * Without custom model data, getCustomModelData fails with a NullPointerException on unboxing,
 * where Bukkit throws IllegalStateException.
 */
public final class StandinItemMeta implements ItemMeta {
    private String name;
    private Integer model;

    @Override public void setDisplayName(String name) { this.name = name; }
    @Override public boolean hasCustomModelData() { return model != null; }
    @Override public int getCustomModelData() { return model; }
    @Override public void setCustomModelData(Integer data) { model = data; }

    public StandinItemMeta copy() {
        StandinItemMeta copy = new StandinItemMeta();
        copy.name = name;
        copy.model = model;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandinItemMeta m && Objects.equals(m.name, name) && Objects.equals(m.model, model);
    }

    @Override
    public int hashCode() { return Objects.hash(name, model); }
}

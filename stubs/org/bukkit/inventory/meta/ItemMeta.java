// Stand-in for the Bukkit/Paper API (not served by the reachable registries): only the members this project calls.
package org.bukkit.inventory.meta;

public interface ItemMeta {
    void setDisplayName(String name);
    boolean hasCustomModelData();
    int getCustomModelData();
    void setCustomModelData(Integer data);
}

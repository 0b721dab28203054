// Stand-in for the Bukkit/Paper API (not served by the reachable registries): only the members this project calls.
package org.bukkit.entity;

// Bukkit declares the two name setters on Entity and Nameable; they link the same from here.
public interface ArmorStand extends Entity {
    void setVisible(boolean visible);
    void setMarker(boolean marker);
    void setCustomName(String name);
    void setCustomNameVisible(boolean flag);
}

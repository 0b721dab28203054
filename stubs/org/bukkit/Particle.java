// Stand-in for the Bukkit/Paper API (not served by the reachable registries): only the members this project calls.
package org.bukkit;

public enum Particle {
    FLAME, END_ROD, HEART, TOTEM_OF_UNDYING, SOUL_FIRE_FLAME
}

// Stand-in server part (the real server is not rebuilt): an armor stand that only keeps its settings.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;

/**
 * Unlike a server armor stand, it never moves or falls, so getLocation always gives a copy of the
 * location it was made with.
 */
public final class StandinArmorStand implements ArmorStand {
    private final StandinWorld world;
    private final Location location;
    private boolean valid = true, visible = true, marker, nameVisible;
    private String name;

    StandinArmorStand(StandinWorld world, Location location) {
        this.world = world;
        this.location = location;
    }

    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return world; }
    @Override public boolean isValid() { return valid; }
    @Override public void setVisible(boolean visible) { this.visible = visible; }
    @Override public void setMarker(boolean marker) { this.marker = marker; }
    @Override public void setCustomName(String name) { this.name = name; }
    @Override public void setCustomNameVisible(boolean flag) { nameVisible = flag; }

    @Override
    public void remove() {
        valid = false;
        world.entities.remove(this);
    }

    @Override
    public String toString() {
        return "ARMOR_STAND at " + StandinWorld.at(location) + (visible ? "" : " invisible") + (marker ? " marker" : "")
                + (nameVisible ? " name \"" + name + "\"" : "");
    }
}

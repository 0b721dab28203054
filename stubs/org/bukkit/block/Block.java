// Stand-in for the Bukkit/Paper API (not served by the reachable registries): only the members this project calls.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface Block {
    Material getType();
    void setType(Material type);
    void setType(Material type, boolean applyPhysics);
    boolean isLiquid();
    BlockData getBlockData();
    World getWorld();
    int getX();
    int getY();
    int getZ();
}

// Stand-in for the Bukkit/Paper API (not served by the reachable registries): only the members this project calls.
package org.bukkit;

import java.util.concurrent.CompletableFuture;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public interface World {
    String getName();
    int getMinHeight();
    int getMaxHeight();
    int getHighestBlockYAt(int x, int z);
    Block getBlockAt(int x, int y, int z);
    boolean isChunkLoaded(int x, int z);
    Chunk[] getLoadedChunks();
    CompletableFuture<Chunk> getChunkAtAsync(int x, int z, boolean gen);
    Location getSpawnLocation();
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
    void playSound(Location location, Sound sound, float volume, float pitch);
    <T extends Entity> T spawn(Location location, Class<T> clazz) throws IllegalArgumentException;
}

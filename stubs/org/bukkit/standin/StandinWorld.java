// Stand-in server part (the real server is not rebuilt): an in-memory world, grass at y = 64 over
// stone, a pond in every fifth chunk, chunks around spawn loaded; particles and sounds are recorded.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;

public final class StandinWorld implements World {
    private final String name;
    private final Map<Long, Map<Integer, Material>> changed = new HashMap<>();
    private final Set<Long> loaded = new HashSet<>();
    public final List<Entity> entities = new ArrayList<>();
    /** Particles and sounds since the console's last "effects", with how often each came. */
    public final Map<String, Integer> effects = new LinkedHashMap<>();

    // The record's components double as Chunk's getters.
    private record LoadedChunk(int getX, int getZ) implements Chunk {}

    public StandinWorld(String name) {
        this.name = name;
        for (int x = -10; x <= 10; x++) for (int z = -10; z <= 10; z++) loaded.add(key(x, z));
    }

    private static long key(int x, int z) {
        return ((long) x << 32) ^ (z & 0xffffffffL);
    }

    static String at(Location l) {
        return l.getX() + " " + l.getY() + " " + l.getZ();
    }

    Material type(int x, int y, int z) {
        Material material = changed.getOrDefault(key(x, z), Map.of()).get(y);
        if (material != null) return material;
        if (y < getMinHeight() || y > 64) return Material.AIR;
        if (y < 64) return Material.STONE;
        return Math.floorMod((x >> 4) + 2 * (z >> 4), 5) == 3 ? Material.WATER : Material.GRASS_BLOCK;
    }

    void set(int x, int y, int z, Material type) {
        if (y >= getMinHeight() && y < getMaxHeight()) changed.computeIfAbsent(key(x, z), k -> new HashMap<>()).put(y, type);
    }

    @Override public String getName() { return name; }
    @Override public int getMinHeight() { return -64; }
    @Override public int getMaxHeight() { return 320; }

    @Override
    public int getHighestBlockYAt(int x, int z) {
        int y = Math.max(64, changed.getOrDefault(key(x, z), Map.of()).keySet().stream().max(Integer::compare).orElse(64));
        while (y > getMinHeight() && type(x, y, z).isAir()) y--;
        return y;
    }

    @Override public Block getBlockAt(int x, int y, int z) { return new StandinBlock(this, x, y, z); }
    @Override public boolean isChunkLoaded(int x, int z) { return loaded.contains(key(x, z)); }

    @Override
    public Chunk[] getLoadedChunks() {
        return loaded.stream().map(k -> new LoadedChunk((int) (k >> 32), (int) (long) k)).toArray(Chunk[]::new);
    }

    // Loads at once: the future is already complete.
    @Override
    public CompletableFuture<Chunk> getChunkAtAsync(int x, int z, boolean gen) {
        // The gen flag is ignored: any chunk is marked loaded and returned, generated or not.
        loaded.add(key(x, z));
        return CompletableFuture.completedFuture(new LoadedChunk(x, z));
    }

    @Override public Location getSpawnLocation() { return new Location(this, 0, 65, 0); }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        // Like playSound below, this only records the effect and sends nothing to players.
        effects.merge(particle + " count " + count + " spread " + offsetX + " " + offsetY + " " + offsetZ + " at " + at(location), 1, Integer::sum);
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        effects.merge(sound + " at " + at(location), 1, Integer::sum);
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        // Only armor stands can be spawned here, while Bukkit accepts any spawnable entity class.
        if (clazz != ArmorStand.class) throw new IllegalArgumentException("Cannot spawn " + clazz.getSimpleName());
        StandinArmorStand stand = new StandinArmorStand(this, location.clone());
        entities.add(stand);
        return clazz.cast(stand);
    }
}

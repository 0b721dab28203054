/*
 * Finds a dry, flat surface point at a random distance from an origin for a plugin whose private
 * fields and surface-test method are reached by reflection. start applies the world policy and
 * then runs a Search. The Search first samples chunks that are already loaded, then loads batches
 * of random ring points asynchronously and tests them back on the main thread, widening the outer
 * radius at most once. prepare chains two searches: a cargo surface from the world spawn, then a
 * delivery surface from that cargo point. Each step compares the plugin's searchGeneration with
 * the value captured at start, so raising that counter or disabling the plugin makes pending steps
 * stop.
 */
package com.gartania;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

public final class FastTerrainSearch {
    /**
     * Static handles, bound on the first init and then reused for every later call.
     */
    private static Field generation, preparing, cargo, carrier,
            preparedCargo, preparedDelivery;
    private static Method test;

    // Binds once to the plugin's private state and its surface test by reflection.
    private static void init(JavaPlugin p) {
        // test is assigned last, so it is non-null only after every field has been bound; if a
        // lookup throws, test stays null and the next call retries the whole binding.
        if (test != null) return;
        try {
            Class<?> c = p.getClass();
            generation = field(c, "searchGeneration");
            preparing = field(c, "preparingNextPair");
            cargo = field(c, "cargoBlock");
            carrier = field(c, "carrier");
            preparedCargo = field(c, "preparedCargoSurface");
            preparedDelivery = field(c, "preparedDeliverySurface");
            // The parameters are world, x, z, minY, maxY, radius and tolerance, in the same order
            // that Search.check passes them.
            test = c.getDeclaredMethod("testFlatCandidate", World.class,
                    int.class, int.class, int.class, int.class, int.class,
                    int.class);
            test.setAccessible(true);
        } catch (Exception e) {
            throw new IllegalStateException("GartaNia terrain initialization", e);
        }
    }

    private static Field field(Class<?> c, String n) throws Exception {
        Field f = c.getDeclaredField(n);
        f.setAccessible(true);
        return f;
    }

    /**
     * A search is current only while the plugin is enabled and its generation counter still equals
     * the value captured when the search began. Reflection failures are rethrown unchecked.
     */
    private static boolean current(JavaPlugin p, int g) {
        try {
            return p.isEnabled() && generation.getInt(p) == g;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The attempts value seeds the random-sample budget, so passing 0 starts with a full budget. A
     * world the policy rejects reports null to done before any search object is built.
     */
    public static void start(JavaPlugin p, World world, Location origin,
                             int gen, int attempts, Consumer<Location> done,
                             boolean delivery) {
        init(p);
        if (!WorldPolicy.allowed(p, world)) {
            done.accept(null);
            return;
        }
        new Search(p, world, origin, gen, attempts, done, delivery).begin();
    }

    public static void prepare(JavaPlugin p) {
        init(p);
        try {
            // Only one preparation runs at a time, and none runs while a cargo block or carrier
            // already exists.
            if (preparing.getBoolean(p)
                    || cargo.get(p) != null || carrier.get(p) != null) return;
            if (Bukkit.getWorlds().isEmpty()) return;
            World world = WorldPolicy.prepare(p);
            if (world == null) return;
            int gen = generation.getInt(p);
            // The flag is raised before the first search, so calls to prepare made while the chain
            // is in flight return early above.
            preparing.setBoolean(p, true);
            start(p, world, world.getSpawnLocation(), gen, 0, cargoLocation -> {
                if (!current(p, gen)) return;
                try {
                    // The cargo search failed, so the flag is cleared and the whole chain is
                    // retried after 100 ticks, which is five seconds at the standard 20 ticks per
                    // second.
                    if (cargoLocation == null) {
                        preparing.setBoolean(p, false);
                        Bukkit.getScheduler().runTaskLater(p, () -> prepare(p), 100L);
                        return;
                    }
                    preparedCargo.set(p, cargoLocation);
                    // The delivery search is centred on the cargo point, so its distance ring is
                    // measured from the cargo rather than from the spawn.
                    start(p, world, cargoLocation, gen, 0, deliveryLocation -> {
                        if (!current(p, gen)) return;
                        try {
                            // An existing delivery surface is kept. A failed delivery search still
                            // clears the flag, which leaves only the cargo surface prepared.
                            if (deliveryLocation != null && preparedDelivery.get(p) == null)
                                preparedDelivery.set(p, deliveryLocation);
                            preparing.setBoolean(p, false);
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }, true);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }, false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Holds one search's settings, read from config when it is built, together with its progress.
     * attempts counts the random points sampled against the current ring; max grows to fallbackMax
     * once, and expanded records that.
     */
    private static final class Search {
        final JavaPlugin plugin;
        final World world;
        final Location origin;
        final int searchGeneration, min, radius, low, high, tolerance, limit,
                fallbackMax;
        final Consumer<Location> done;
        final boolean delivery;
        final Random random = new Random();
        int attempts, max;
        boolean expanded, finished;

        Search(JavaPlugin p, World w, Location o, int g, int a,
               Consumer<Location> d, boolean del) {
            plugin = p;
            world = w;
            origin = o;
            searchGeneration = g;
            attempts = a;
            done = d;
            delivery = del;
            // Distance and attempt keys come from the delivery or spawn section, while the terrain
            // keys always come from the spawn section.
            String prefix = del ? "delivery" : "spawn";
            // min is at least 1 and max is at least min. With spawn defaults this gives a ring
            // from 100 to 250 blocks (spawn.radius); with delivery defaults it gives 1000 to 5000.
            min = Math.max(1, p.getConfig().getInt(prefix + ".min-distance",
                    del ? 1000 : 100));
            max = Math.max(min, p.getConfig().getInt(prefix + ".max-distance",
                    del ? 5000 : p.getConfig().getInt("spawn.radius", 250)));
            radius = Math.max(1, p.getConfig().getInt("spawn.flat-check-radius", 4));
            low = p.getConfig().getInt("spawn.min-y", w.getMinHeight() + 1);
            high = p.getConfig().getInt("spawn.max-y", w.getMaxHeight() - 2);
            tolerance = Math.max(0, p.getConfig().getInt("spawn.max-height-difference", 1));
            // Delivery searches never widen, because fallbackMax equals max. Spawn searches widen
            // to at least 2000 by default, so max 250 becomes 2000.
            fallbackMax = del ? max
                    : Math.max(max, p.getConfig().getInt("spawn.fallback-max-distance",
                    Math.max(max, 2000)));
            // The configured count is raised to a floor: 150 for delivery and 128 for spawn. The
            // spawn default of 24 therefore becomes 128.
            limit = Math.max(del ? 150 : 128,
                    p.getConfig().getInt(del ? "delivery.max-attempts"
                            : "spawn.random-area-attempts", del ? 150 : 24));
        }

        boolean inRange(int x, int z) {
            // Squared distances are compared in doubles so large coordinates cannot overflow int.
            // Both edges of the ring count: with the origin at (0,0) and min 100, the point
            // (60,80) has d2 = 10000 and passes.
            double dx = (double) x - origin.getBlockX(), dz = (double) z - origin.getBlockZ();
            double d2 = dx * dx + dz * dz;
            return d2 >= (double) min * min && d2 <= (double) max * max;
        }

        boolean loaded(int x, int z) {
            // Covers every chunk touched by the test square plus a one-block margin. Shifting
            // right by 4 floors toward negative infinity, so x = -1 maps to chunk -1. With radius
            // 4 and x = 14, the range is 9..19, which spans chunks 0 and 1.
            int r = radius + 1;
            for (int cx = (x - r) >> 4; cx <= (x + r) >> 4; cx++)
                for (int cz = (z - r) >> 4; cz <= (z + r) >> 4; cz++)
                    if (!world.isChunkLoaded(cx, cz)) return false;
            return true;
        }

        Location check(int x, int z) {
            // Points outside the ring, or whose surrounding chunks are not loaded, are rejected
            // before the reflected test is called.
            if (!inRange(x, z) || !loaded(x, z)) return null;
            try {
                return (Location) test.invoke(plugin, world, x, z, low, high,
                        radius, tolerance);
            } catch (Exception e) {
                throw new IllegalStateException("GartaNia surface validation", e);
            }
        }

        void finish(Location l) {
            // done fires once, even if a later batch or scheduled task also reaches a result.
            if (finished) return;
            finished = true;
            done.accept(l);
        }

        // Tries already loaded chunks first, then falls back to random async sampling.
        void begin() {
            if (!current(plugin, searchGeneration)) {
                finish(null);
                return;
            }
            // The array is copied into a mutable list because shuffle needs one; shuffling avoids
            // always favouring the same region.
            List<Chunk> loaded = new ArrayList<>(Arrays.asList(world.getLoadedChunks()));
            Collections.shuffle(loaded, random);
            int checked = 0;
            for (Chunk chunk : loaded) {
                // This is the block centre of the chunk, so chunk x 3 gives 3*16+8 = 56.
                int cx = (chunk.getX() << 4) + 8, cz = (chunk.getZ() << 4) + 8;
                if (!inRange(cx, cz)) continue;
                // Tests a 3x3 grid with offsets -4, 0 and +4, which gives nine points per chunk.
                for (int ox = -4; ox <= 4; ox += 4)
                    for (int oz = -4; oz <= 4; oz += 4) {
                        // Caps this synchronous pass at 256 tests, about 28 chunks' worth, before
                        // switching to asynchronous batches.
                        if (++checked > 256) {
                            batch();
                            return;
                        }
                        Location l = check(cx + ox, cz + oz);
                        if (l != null) {
                            finish(l);
                            return;
                        }
                    }
            }
            batch();
        }

        void batch() {
            if (finished) return;
            if (!current(plugin, searchGeneration)) {
                finish(null);
                return;
            }
            // When the budget is used up, the search fails if it has already widened or widening
            // would not enlarge the ring; otherwise max widens once and the budget restarts.
            if (attempts >= limit) {
                if (expanded || fallbackMax <= max) {
                    finish(null);
                    return;
                }
                expanded = true;
                max = fallbackMax;
                attempts = 0;
                plugin.getLogger().info("Expanding Cargo terrain search to "
                        + max + " blocks: no safe dry surface in the initial radius.");
            }
            // Each batch takes up to four points, and the last one may be smaller: with limit 150
            // and 148 attempts used, it takes 2.
            int count = Math.min(4, limit - attempts);
            attempts += count;
            int[] xs = new int[count], zs = new int[count];
            List<CompletableFuture<Chunk>> futures = new ArrayList<>();
            Set<Long> chunks = new HashSet<>();
            for (int i = 0; i < count; i++) {
                // Uniformly distributed point in the ring between min and max.
                double angle = random.nextDouble() * Math.PI * 2;
                // Taking the square root of a uniform value between min squared and max squared
                // spreads points evenly by area. With min 100, max 250 and a draw of 0.5, distance
                // = sqrt(0.5*52500+10000) ≈ 190.4.
                double distance = Math.sqrt(random.nextDouble()
                        * (((double) max * max) - ((double) min * min)) + ((double) min * min));
                xs[i] = origin.getBlockX() + (int) Math.round(Math.cos(angle) * distance);
                zs[i] = origin.getBlockZ() + (int) Math.round(Math.sin(angle) * distance);
                // The margin of radius+5 equals loaded()'s radius+1 plus the ±4 grid offsets, so
                // every chunk that checkLoadedCandidates needs is requested.
                int r = radius + 5;
                for (int cx = (xs[i] - r) >> 4; cx <= (xs[i] + r) >> 4; cx++)
                    for (int cz = (zs[i] - r) >> 4; cz <= (zs[i] + r) >> 4; cz++)
                        if (chunks.add(((long) cx << 32) ^ (cz & 0xffffffffL))
                                && !world.isChunkLoaded(cx, cz))
                            futures.add(world.getChunkAtAsync(cx, cz, true));
            }
            // allOf over an empty list completes at once. whenComplete runs even when a load
            // fails, and it may run off the main thread, so the candidates are tested inside a
            // main-thread task.
            CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]))
                    .whenComplete((result, failure) -> {
                        // The scheduler refuses tasks from a disabled plugin, so nothing is
                        // scheduled once it is off.
                        if (!plugin.isEnabled()) return;
                        Bukkit.getScheduler().runTask(plugin,
                                () -> checkLoadedCandidates(xs, zs));
                    });
        }

        /**
         * Uses the same 3x3 grid around each sampled point. check drops points that fall outside
         * the ring or whose chunks are still not loaded.
         */
        private void checkLoadedCandidates(int[] xs, int[] zs) {
            if (finished) return;
            if (!current(plugin, searchGeneration)) {
                finish(null);
                return;
            }
            for (int i = 0; i < xs.length; i++) {
                for (int ox = -4; ox <= 4; ox += 4)
                    for (int oz = -4; oz <= 4; oz += 4) {
                        Location l = check(xs[i] + ox, zs[i] + oz);
                        if (l != null) {
                            finish(l);
                            return;
                        }
                    }
            }
            // Waiting one tick before the next batch spreads the work over ticks. The loop ends
            // only when a point is found, the budget runs out, or the generation changes.
            Bukkit.getScheduler().runTaskLater(plugin, this::batch, 1L);
        }
    }
}

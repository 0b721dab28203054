/*
 * Runs, for each cargo object, a repeating scheduler task that spawns a configurable particle
 * cloud around the cargo's block, reaching the cargo, its server, its config and the Bukkit API
 * through reflection. start registers the task in TASKS, whose weak keys let an entry not keep its
 * cargo alive. Each run calls tick, and when tick reports false the task cancels itself and
 * removes its entry, so a later start can register a new one. cargoBlockField is cached from the
 * first cargo's class and shared by start and tick.
 */
package com.gartania;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class CargoParticleController {
    /**
     * Maps each cargo to its task handle; start checks and registers under the map's lock, and the
     * runnable removes under the same lock, so one cargo never gets two tasks.
     */
    private static final Map<Object, Object> TASKS = Collections.synchronizedMap(new WeakHashMap<>());
    private static Field cargoBlockField;

    private CargoParticleController() {}

    public static void start(Object cargo) {
        if (cargo == null) return;
        synchronized (TASKS) {
            if (TASKS.containsKey(cargo)) return;
            try {
                // Later cargo objects reuse this cached Field, so they must be of the class it
                // came from.
                if (cargoBlockField == null) {
                    cargoBlockField = cargo.getClass().getDeclaredField("cargoBlock");
                    cargoBlockField.setAccessible(true);
                }

                Object server = cargo.getClass().getMethod("getServer").invoke(cargo);
                Object scheduler = server.getClass().getMethod("getScheduler").invoke(server);
                Class<?> pluginClass = Class.forName("org.bukkit.plugin.Plugin");
                Method runTaskTimer = scheduler.getClass().getMethod(
                    "runTaskTimer",
                    pluginClass,
                    Runnable.class,
                    long.class,
                    long.class
                );

                // Period between runs in ticks: default 10, read from
                // cargo-particles.interval-ticks when the config can be read, then clamped to
                // 1..200, so 0 becomes 1 and 500 becomes 200.
                long interval = 10L;
                try {
                    Object config = cargo.getClass().getMethod("getConfig").invoke(cargo);
                    Method getLong = config.getClass().getMethod("getLong", String.class, long.class);
                    interval = ((Number) getLong.invoke(config, "cargo-particles.interval-ticks", 10L)).longValue();
                } catch (Throwable ignored) {}
                if (interval < 1L) interval = 1L;
                if (interval > 200L) interval = 200L;

                // One-element array so the runnable can reach its own task handle, which exists
                // only after runTaskTimer returns; the first run is a tick later.
                Object[] taskHolder = new Object[1];
                Runnable targetRunnable = new Runnable() {
                    @Override
                    public void run() {
                        boolean active;
                        try {
                            // tick is private, so it is reached reflectively; any failure here
                            // counts as inactive and stops the task.
                            Method tick = CargoParticleController.class.getDeclaredMethod("tick", Object.class);
                            tick.setAccessible(true);
                            active = ((Boolean) tick.invoke(null, cargo)).booleanValue();
                        } catch (Throwable throwable) {
                            active = false;
                        }

                        // Cancelling and deregistering sit in separate try blocks, so a failed
                        // cancel still removes the entry and lets start register again.
                        if (!active) {
                            try {
                                Object task = taskHolder[0];
                                if (task != null) task.getClass().getMethod("cancel").invoke(task);
                            } catch (Throwable ignored) {}

                            try {
                                Field tasksField = CargoParticleController.class.getDeclaredField("TASKS");
                                tasksField.setAccessible(true);
                                @SuppressWarnings("unchecked")
                                Map<Object, Object> tasks = (Map<Object, Object>) tasksField.get(null);
                                synchronized (tasks) {
                                    tasks.remove(cargo);
                                }
                            } catch (Throwable ignored) {}
                        }
                    }
                };
                // The cargo is passed as the owning plugin, so it must be a Plugin; the first run
                // is one tick from now, then every interval ticks.
                taskHolder[0] = runTaskTimer.invoke(scheduler, cargo, targetRunnable, 1L, interval);
                TASKS.put(cargo, taskHolder[0]);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Spawns one burst and returns whether the task should keep running: false when particles are
     * disabled or the cargo has no block or world, true otherwise, including when anything throws,
     * so an error does not stop the task.
     */
    private static boolean tick(Object cargo) {
        try {
            Object config = cargo.getClass().getMethod("getConfig").invoke(cargo);
            Method getBoolean = config.getClass().getMethod("getBoolean", String.class, boolean.class);
            if (!((Boolean) getBoolean.invoke(config, "cargo-particles.enabled", true))) return false;

            if (cargoBlockField == null) {
                cargoBlockField = cargo.getClass().getDeclaredField("cargoBlock");
                cargoBlockField.setAccessible(true);
            }

            Object block = cargoBlockField.get(cargo);
            if (block == null) return false;

            Object world = block.getClass().getMethod("getWorld").invoke(block);
            if (world == null) return false;

            Method getString = config.getClass().getMethod("getString", String.class, String.class);
            String rawType = (String) getString.invoke(config, "cargo-particles.type", "FLAME");
            // Names are trimmed and uppercased, so " end_rod" becomes END_ROD; a name outside the
            // allowed set becomes FLAME.
            String particleName = rawType == null ? "FLAME" : rawType.trim().toUpperCase(Locale.ROOT);
            Set<String> allowed = Set.of("FLAME", "END_ROD", "HEART", "TOTEM_OF_UNDYING", "SOUL_FIRE_FLAME");
            if (!allowed.contains(particleName)) particleName = "FLAME";

            int count = ((Number) config.getClass().getMethod("getInt", String.class, int.class)
                .invoke(config, "cargo-particles.count", 12)).intValue();
            double radius = ((Number) config.getClass().getMethod("getDouble", String.class, double.class)
                .invoke(config, "cargo-particles.radius", 0.75D)).doubleValue();
            double height = ((Number) config.getClass().getMethod("getDouble", String.class, double.class)
                .invoke(config, "cargo-particles.height", 1.0D)).doubleValue();

            // Count is clamped to 0..100, radius and height to 0..4; a count of 0 keeps the task
            // alive but spawns nothing.
            count = Math.max(0, Math.min(100, count));
            radius = Math.max(0.0D, Math.min(4.0D, radius));
            height = Math.max(0.0D, Math.min(4.0D, height));
            if (count == 0) return true;

            Class<?> particleClass = Class.forName("org.bukkit.Particle");
            @SuppressWarnings({"rawtypes", "unchecked"})
            Enum particle = Enum.valueOf((Class) particleClass, particleName);

            Class<?> locationClass = Class.forName("org.bukkit.Location");
            // Adding 0.5 centres the cloud on the block, e.g. block 10, 64, -3 gives 10.5, 64.5,
            // -2.5.
            double baseX = ((Number) block.getClass().getMethod("getX").invoke(block)).doubleValue() + 0.5D;
            double baseY = ((Number) block.getClass().getMethod("getY").invoke(block)).doubleValue() + 0.5D;
            double baseZ = ((Number) block.getClass().getMethod("getZ").invoke(block)).doubleValue() + 0.5D;
            Object center = locationClass.getConstructor(
                Class.forName("org.bukkit.World"),
                double.class,
                double.class,
                double.class
            ).newInstance(world, baseX, baseY, baseZ);

            Method spawnParticle = world.getClass().getMethod(
                "spawnParticle",
                particleClass,
                locationClass,
                int.class,
                double.class,
                double.class,
                double.class,
                double.class
            );
            // Radius is the X and Z spread, height the Y spread, and the last argument, the extra
            // value, is 0.
            spawnParticle.invoke(world, particle, center, count, radius, height, radius, 0.0D);
            return true;
        } catch (Throwable throwable) {
            return true;
        }
    }

    @SuppressWarnings("unused")
    private static void cancel(Object task) {
        if (task == null) return;
        try {
            task.getClass().getMethod("cancel").invoke(task);
        } catch (Throwable ignored) {}
    }
}

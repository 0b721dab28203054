/*
 * Checks the rules the event rests on: surface flatness, min-y, water and leaves; the world
 * whitelist and blacklist modes; the cargo material fallback; and the clamping of particle
 * settings.
 */
package com.gartania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;

/** The rules the cargo event rests on: surfaces, worlds, the cargo material, the particles. */
class EventRulesTest extends ConsoleTest {
    @Test
    void surfaceMustBeDryLeaflessAndFlatWithinTheTolerance() {
        // Flat ground at (8, 8) gives a surface at y 65 with radius 4 and tolerance 1.
        assertEquals(new Location(server.world, 8, 65, 8), SurfaceChecks.check(server.world, 8, 8, -63, 318, 4, 1));
        // A min-y of 70 lies above that surface.
        assertNull(SurfaceChecks.check(server.world, 8, 8, 70, 318, 4, 1), "under min-y");
        assertNull(SurfaceChecks.check(server.world, 56, 8, -63, 318, 4, 1), "chunk 3, 0 is a pond");
        // A block at y 65 is a step of 1, within tolerance 1.
        server.world.getBlockAt(10, 65, 10).setType(Material.STONE);
        assertEquals(new Location(server.world, 8, 65, 8), SurfaceChecks.check(server.world, 8, 8, -63, 318, 4, 1));
        // Adding y 66 makes a step of 2, rejected at tolerance 1 but accepted at 2.
        server.world.getBlockAt(10, 66, 10).setType(Material.STONE);
        assertNull(SurfaceChecks.check(server.world, 8, 8, -63, 318, 4, 1), "a step of 2");
        assertEquals(new Location(server.world, 8, 65, 8), SurfaceChecks.check(server.world, 8, 8, -63, 318, 4, 2));
        // Leaves inside the radius reject the surface at any tolerance.
        server.world.getBlockAt(4, 65, 4).setType(Material.OAK_LEAVES);
        assertNull(SurfaceChecks.check(server.world, 8, 8, -63, 318, 4, 2), "leaves");
    }

    @Test
    void worldPolicyModes() {
        FileConfiguration config = server.plugin.getConfig();
        // With no world settings, only the first world is allowed.
        assertTrue(WorldPolicy.allowed(server.plugin, server.world), "the first world by default");
        config.set("world", "other");
        assertFalse(WorldPolicy.allowed(server.plugin, server.world));
        // The enabled list matches names without regard to case and overrides world.
        config.set("worlds.enabled", List.of("nether", "WORLD"));
        assertTrue(WorldPolicy.allowed(server.plugin, server.world), "enabled wins over world");
        config.set("worlds.enabled", List.of("nether"));
        assertFalse(WorldPolicy.allowed(server.plugin, server.world));
        // In blacklist mode a world missing from disabled is allowed.
        config.set("worlds.mode", "blacklist");
        assertTrue(WorldPolicy.allowed(server.plugin, server.world));
        // disabled also matches without regard to case.
        config.set("worlds.disabled", List.of("World"));
        assertFalse(WorldPolicy.allowed(server.plugin, server.world), "disabled wins over every mode");
    }

    @Test
    void cargoMaterialFallsBackToThePurpleShulkerBox() {
        FileConfiguration config = server.plugin.getConfig();
        // Trimmed, with the minecraft: prefix accepted.
        config.set("cargo.block-material", " minecraft:gold_block ");
        assertEquals(Material.GOLD_BLOCK, MaterialConfig.load());
        // Not a block, air, and an unknown name each give the fallback.
        for (String value : new String[] {"DIAMOND", "AIR", "marble"}) {
            config.set("cargo.block-material", value);
            assertEquals(Material.PURPLE_SHULKER_BOX, MaterialConfig.load(), value);
        }
    }

    @Test
    void particleSettingsAreClampedAndDisablingStopsThem() {
        FileConfiguration config = server.plugin.getConfig();
        // Out-of-range values: an unknown type, a count of 500, a radius of 9, a height of -1 and
        // an interval of 0.
        config.set("cargo-particles.type", "smoke");
        config.set("cargo-particles.count", 500);
        config.set("cargo-particles.radius", 9.0);
        config.set("cargo-particles.height", -1.0);
        config.set("cargo-particles.interval-ticks", 0);
        run("join alex", "as alex cargo start", "wait 200", "effects");
        String effects = run("wait 5", "effects");
        // Clamped to FLAME, count 100, radius 4.0, height 0.0, and one burst a tick (5 in 5
        // ticks).
        assertTrue(effects.matches("FLAME count 100 spread 4.0 0.0 4.0 at \\S+ \\S+ \\S+ \\(5x\\)\n"), effects);
        config.set("cargo-particles.enabled", false);
        // Turning them off stops the running particles without a restart.
        assertEquals("", run("wait 5", "effects"));
    }
}

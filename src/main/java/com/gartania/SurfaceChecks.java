/*
 * Decides whether a column and its surroundings form a dry, level spot with headroom. ground scans
 * down from the highest block in the column, skipping air and listed plants, rejecting liquids,
 * waterlogged or hazardous materials, and requiring two clear blocks above. check applies ground
 * to the centre and to every column in a square of the given radius. It accepts the spot only when
 * every ground level exists and differs from the centre's by at most the tolerance.
 */
package com.gartania;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Waterlogged;

public final class SurfaceChecks {
    private static boolean wet(Block b) {
        // A block counts as wet when it is a liquid or its block data is waterlogged.
        return b.isLiquid() || (b.getBlockData() instanceof Waterlogged wl
                && wl.isWaterlogged());
    }

    private static boolean vegetation(Material material) {
        // Matching by name means a constant absent from the running server's Material enum simply
        // never matches.
        String name = material.name();
        return name.equals("GRASS") || name.equals("SHORT_GRASS")
                || name.equals("TALL_GRASS") || name.equals("FERN")
                || name.equals("LARGE_FERN") || name.equals("DEAD_BUSH")
                || name.equals("SNOW") || name.equals("DANDELION")
                || name.equals("POPPY") || name.equals("BLUE_ORCHID")
                || name.equals("ALLIUM") || name.equals("AZURE_BLUET")
                || name.endsWith("_TULIP") || name.equals("OXEYE_DAISY")
                || name.equals("CORNFLOWER") || name.equals("LILY_OF_THE_VALLEY")
                || name.equals("SUNFLOWER") || name.equals("LILAC")
                || name.equals("ROSE_BUSH") || name.equals("PEONY");
    }

    private static boolean clear(Block block) {
        // A wet block never counts as headroom, even when it is a plant.
        return !wet(block) && (block.getType().isAir() || vegetation(block.getType()));
    }

    // Walks down at most 8 blocks from the top to find safe solid ground with two clear blocks above.
    private static int ground(World world, int x, int z) {
        int y = world.getHighestBlockYAt(x, z);
        for (int i = 0; i < 8 && y >= world.getMinHeight(); i++, y--) {
            Block block = world.getBlockAt(x, y, z);
            Material material = block.getType();
            String n = material.name();
            // Water at the surface rejects the column at once instead of looking beneath it.
            if (wet(block)) return Integer.MIN_VALUE;
            // Air and listed plants are skipped, and the walk continues one block lower.
            if (!material.isAir() && !vegetation(material)) {
                if (!material.isSolid() || n.endsWith("_LEAVES") || n.endsWith("_LOG")
                        || n.endsWith("_WOOD") || n.contains("WATER")
                        || n.contains("LAVA") || n.equals("MAGMA_BLOCK")
                        || n.equals("CACTUS") || n.contains("FIRE")
                        || n.equals("POWDER_SNOW"))
                    return Integer.MIN_VALUE;
                // For example, ground at y = 64 is accepted only if y 65 and 66 are both clear.
                return clear(world.getBlockAt(x, y + 1, z))
                        && clear(world.getBlockAt(x, y + 2, z)) ? y : Integer.MIN_VALUE;
            }
        }
        // Eight skipped blocks in a row, or reaching below the world's minimum height, fails the
        // column.
        return Integer.MIN_VALUE;
    }

    public static Location check(World world, int x, int z, int minY, int maxY,
                                 int radius, int tolerance) {
        int y = ground(world, x, z);
        // The check y+2 < max height keeps both headroom blocks inside the world.
        if (y == Integer.MIN_VALUE || y < minY || y > maxY || y + 2 >= world.getMaxHeight())
            return null;
        // With radius 4 this tests 81 columns, including the centre again.
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++) {
                int nearby = ground(world, x + dx, z + dz);
                // With tolerance 1 and centre 64, a neighbour at 66 rejects the spot.
                if (nearby == Integer.MIN_VALUE || Math.abs((long) nearby - y) > tolerance)
                    return null;
            }
        // Returns the first clear block above the ground.
        return new Location(world, x, y + 1, z);
    }
}

/*
 * Computes a cube's light at generation time as 2048-byte nibble arrays. Sky light looks only
 * straight down through a band of cubes, and a missing band cube makes the result empty. Block
 * light is seeded from the cube's emitters and from its neighbours' light one step across each
 * face. It is then spread by a breadth-first flood that stays inside the cube and stops at
 * occluding blocks.
 */
package dev.mc3.lighting.cube;

import dev.mc3.api.cube.CubePos;

import it.unimi.dsi.fastutil.ints.IntArrayFIFOQueue;

import java.util.Optional;
import java.util.function.IntFunction;

import net.minecraft.core.Direction;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.jspecify.annotations.Nullable;

/** Generation-time light of one cube, as 2048-byte nibble arrays. */
public final class CubeGenerationLight {
    /** Cubes scanned for sky exposure, the cube itself included. */
    static final int SKY_BAND_CUBES = 8;

    private CubeGenerationLight() {
    }

    /** Sky light: 15 above each column's first opaque block in the band, or empty while a band cube is missing. */
    public static Optional<byte[]> deriveSkyLight(CubePos position, IntFunction<@Nullable LevelChunkSection> band) {
        // per column: the lowest lit cube-local y (16 = dark throughout)
        int[] litFrom = new int[256];
        // Counts the columns found fully dark, so the band scan can stop once all 256 are.
        int dark = 0;
        // Band index i is the cube i steps up from the position, and the scan stops at the world
        // top. A cube near the top therefore checks fewer cubes above it, and the space past the
        // top counts as open sky.
        for (int i = 0; i < SKY_BAND_CUBES && position.y() + i <= CubePos.MAX_CUBE_COORDINATE && dark < 256; i++) {
            LevelChunkSection section = band.apply(i);
            if (section == null) {
                return Optional.empty();
            }
            for (int column = 0; column < 256; column++) {
                // Each column is scanned from the top down and stops at its first occluding block.
                // Dark columns are skipped, but partly lit ones keep being checked in the cubes
                // above. For example, a block at local y 5 in the cube itself lights 6..15, and
                // any occluder in a cube above then darkens the whole column.
                for (int y = 15; y >= 0 && litFrom[column] < 16; y--) {
                    if (section.getBlockState(column & 15, y, column >> 4).canOcclude()) {
                        litFrom[column] = i == 0 ? y + 1 : 16;
                        dark += litFrom[column] == 16 ? 1 : 0;
                        break;
                    }
                }
            }
        }
        DataLayer light = new DataLayer();
        // Only cells at or above litFrom get level 15; sky light does not spread sideways.
        for (int column = 0; column < 256; column++) {
            for (int y = litFrom[column]; y < 16; y++) {
                light.set(column & 15, y, column >> 4, 15);
            }
        }
        return Optional.of(light.getData());
    }

    public static byte[] emptyBlockLight() {
        return new byte[2048];
    }

    /** Block light: the cube's emitters and its resident neighbours' face light, spread inside the cube. */
    public static byte[] solveBlockLight(CubePos position, LevelChunkSection section, NeighbourLight neighbours) {
        DataLayer light = new DataLayer();
        IntArrayFIFOQueue queue = new IntArrayFIFOQueue();
        // Index layout is y<<8 | z<<4 | x, the same as raise enqueues; for example 0x123 is y 1, z
        // 2, x 3.
        for (int index = 0; index < 4096; index++) {
            int emission = section.getBlockState(index & 15, index >> 8, index >> 4 & 15).getLightEmission();
            if (emission > 0) {
                light.set(index & 15, index >> 8, index >> 4 & 15, emission);
                queue.enqueue(index);
            }
        }
        for (Direction face : Direction.values()) {
            byte[] bytes = neighbours.blockLight(face);
            if (bytes == null) {
                continue;
            }
            DataLayer neighbour = new DataLayer(bytes);
            int sx = face.getStepX(), sy = face.getStepY(), sz = face.getStepZ();
            // Positive faces seed the cells at 15 and negative faces the cells at 0. The neighbour
            // is read at the cell one step across, wrapped by &15. For example, the east face
            // reads the neighbour's x 0 into this cube's x 15, at one level less.
            int edge = sx + sy + sz > 0 ? 15 : 0;
            for (int i = 0; i < 256; i++) {
                int x = sx != 0 ? edge : i & 15;
                // For x faces the 256 cells run over y and z, and for y and z faces they run over
                // x and the remaining axis.
                int y = sy != 0 ? edge : sx != 0 ? i & 15 : i >> 4;
                int z = sz != 0 ? edge : i >> 4;
                raise(section, light, queue, x, y, z, neighbour.get(x + sx & 15, y + sy & 15, z + sz & 15) - 1);
            }
        }
        while (!queue.isEmpty()) {
            int index = queue.dequeueInt();
            int x = index & 15, y = index >> 8, z = index >> 4 & 15;
            int level = light.get(x, y, z) - 1;
            for (Direction step : Direction.values()) {
                int nx = x + step.getStepX(), ny = y + step.getStepY(), nz = z + step.getStepZ();
                // Any coordinate below 0 or above 15 has bits outside the low four set, so the
                // step leaves the cube and is skipped.
                if (((nx | ny | nz) & ~15) == 0) {
                    raise(section, light, queue, nx, ny, nz, level);
                }
            }
        }
        return light.getData();
    }

    private static void raise(LevelChunkSection section, DataLayer light, IntArrayFIFOQueue queue,
                              int x, int y, int z, int level) {
        // A cell is raised only to a strictly higher level, so levels of 0 or less do nothing and
        // the flood ends. Cells can be enqueued again as they brighten.
        if (level > light.get(x, y, z) && !section.getBlockState(x, y, z).canOcclude()) {
            light.set(x, y, z, level);
            queue.enqueue(y << 8 | z << 4 | x);
        }
    }

    /** The block light of a resident face neighbour, or {@code null} when none is resident. */
    @FunctionalInterface
    public interface NeighbourLight {
        /**
         * A null return means no resident neighbour on that face, and that face is skipped.
         */
        byte @Nullable [] blockLight(Direction face);
    }
}

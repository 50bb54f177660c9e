package dev.mc3.lighting.cube;

import dev.mc3.api.cube.CubePos;

import java.util.Optional;
import java.util.function.IntFunction;

import net.minecraft.core.Direction;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.jspecify.annotations.Nullable;

/** Generation-time light of one cube, as 2048-byte nibble arrays. */
public final class CubeGenerationLight {
    private CubeGenerationLight() {
    }

    public static Optional<byte[]> deriveSkyLight(CubePos position, IntFunction<@Nullable LevelChunkSection> band) {
        throw new UnsupportedOperationException();
    }

    public static byte[] emptyBlockLight() {
        return new byte[2048];
    }

    public static byte[] solveBlockLight(CubePos position, LevelChunkSection section, NeighbourLight neighbours) {
        throw new UnsupportedOperationException();
    }

    /** The block light of a resident face neighbour, or {@code null} when none is resident. */
    @FunctionalInterface
    public interface NeighbourLight {
        byte @Nullable [] blockLight(Direction face);
    }
}

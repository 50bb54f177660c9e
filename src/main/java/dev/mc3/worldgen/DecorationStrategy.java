package dev.mc3.worldgen;

import net.minecraft.world.level.ChunkPos;

/**
 * How cubes share decoration passes. Every strategy decorates the columns of a 3×3 tile of
 * columns together; they differ in the cube span a pass covers and in how its cubes are released.
 */
public enum DecorationStrategy {
    /** One cube per pass, each cube released on its own. */
    HALO,
    /** The aligned 3-cube band per pass; the 27 cubes of a group are released together. */
    BATCH_GROUP,
    /** The aligned 3-cube band per pass; every cube is assembled and released on its own. */
    SPILL;

    /** Parses a config key ({@code halo}, {@code batch}, {@code spill}); anything else is {@link #HALO}. */
    public static DecorationStrategy parse(String raw) {
        return switch (raw == null ? "" : raw) {
            case "batch" -> BATCH_GROUP;
            case "spill" -> SPILL;
            default -> HALO;
        };
    }

    /** Bottom cube Y of the decoration pass holding {@code cubeY}. */
    public int decorationMinCubeY(int cubeY) {
        return this == HALO ? cubeY : Math.floorDiv(cubeY, 3) * 3;
    }

    /** Top cube Y of the decoration pass holding {@code cubeY}. */
    public int decorationMaxCubeY(int cubeY) {
        return this == HALO ? cubeY : decorationMinCubeY(cubeY) + 2;
    }

    /** The centre column of the aligned 3×3 tile holding {@code column}. */
    public static ChunkPos tileAnchor(ChunkPos column) {
        return new ChunkPos(Math.floorDiv(column.x(), 3) * 3 + 1, Math.floorDiv(column.z(), 3) * 3 + 1);
    }
}

package dev.mc3.api.cube;

import java.util.Optional;

/**
 * The position of one 16³ cube in cube coordinates.
 *
 * <p>Every axis spans the cubes of the block range ±30 000 000, that is cube coordinates
 * {@value #MIN_CUBE_COORDINATE} to {@value #MAX_CUBE_COORDINATE}.
 */
public record CubePos(int x, int y, int z) {

	/** Lowest cube coordinate on every axis. */
	public static final int MIN_CUBE_COORDINATE = -1_875_000;

	/** Highest cube coordinate on every axis. */
	public static final int MAX_CUBE_COORDINATE = 1_874_999;

	public CubePos {
		if (!isInBounds(x, y, z)) {
			throw new IllegalArgumentException("Cube " + x + ", " + y + ", " + z + " lies outside the world");
		}
	}

	public static CubePos of(int x, int y, int z) {
		return new CubePos(x, y, z);
	}

	/** The cube holding the given block. */
	public static CubePos ofBlock(int blockX, int blockY, int blockZ) {
		return new CubePos(blockX >> 4, blockY >> 4, blockZ >> 4);
	}

	/** Whether all three cube coordinates lie inside the world. */
	public static boolean isInBounds(int x, int y, int z) {
		return isCubeCoordinate(x) && isCubeCoordinate(y) && isCubeCoordinate(z);
	}

	/** Whether a cube coordinate lies inside the world. */
	public static boolean isCubeCoordinate(int coordinate) {
		return coordinate >= MIN_CUBE_COORDINATE && coordinate <= MAX_CUBE_COORDINATE;
	}

	/** Whether a block coordinate lies inside the world. */
	public static boolean isBlockCoordinate(int coordinate) {
		return isCubeCoordinate(coordinate >> 4);
	}

	/** Packs a cube-local block position (each coordinate 0..15) into 12 bits: x, then y, then z. */
	public static short packLocal(int x, int y, int z) {
		return (short) ((x & 15) << 8 | (y & 15) << 4 | (z & 15));
	}

	/** The cube at the given offset, or empty when it lies outside the world. */
	public Optional<CubePos> tryOffset(int dx, int dy, int dz) {
		long offsetX = (long) x + dx;
		long offsetY = (long) y + dy;
		long offsetZ = (long) z + dz;
		if (offsetX != (int) offsetX || offsetY != (int) offsetY || offsetZ != (int) offsetZ
				|| !isInBounds((int) offsetX, (int) offsetY, (int) offsetZ)) {
			return Optional.empty();
		}
		return Optional.of(new CubePos((int) offsetX, (int) offsetY, (int) offsetZ));
	}
}

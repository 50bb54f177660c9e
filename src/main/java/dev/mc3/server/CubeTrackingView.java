package dev.mc3.server;

import dev.mc3.api.cube.CubePos;

import java.util.ArrayList;
import java.util.List;

/**
 * The cubes a player sees: the columns of the vanilla round view around the centre column, and
 * within them the cubes at most the vertical distance above or below the centre cube.
 */
public final class CubeTrackingView {
    private CubeTrackingView() {
    }

    /** Whether {@code cube} is in the view around {@code centre}. */
    public static boolean contains(CubePos centre, int horizontal, int vertical, CubePos cube) {
        return Math.abs(cube.y() - centre.y()) <= vertical
                && isInViewDistance(centre.x(), centre.z(), horizontal, cube.x(), cube.z());
    }

    /** The in-world cubes in the view around {@code centre}. */
    static List<CubePos> cubes(CubePos centre, int horizontal, int vertical) {
        List<CubePos> cubes = new ArrayList<>();
        for (int x = centre.x() - horizontal; x <= centre.x() + horizontal; x++) {
            for (int z = centre.z() - horizontal; z <= centre.z() + horizontal; z++) {
                for (int y = centre.y() - vertical; y <= centre.y() + vertical; y++) {
                    if (CubePos.isInBounds(x, y, z) && isInViewDistance(centre.x(), centre.z(), horizontal, x, z)) {
                        cubes.add(CubePos.of(x, y, z));
                    }
                }
            }
        }
        return cubes;
    }

    /** The number of in-world cubes in the view around {@code centre}. */
    public static int countContained(CubePos centre, int horizontal, int vertical) {
        int columns = 0;
        for (int x = centre.x() - horizontal; x <= centre.x() + horizontal; x++) {
            for (int z = centre.z() - horizontal; z <= centre.z() + horizontal; z++) {
                if (CubePos.isCubeCoordinate(x) && CubePos.isCubeCoordinate(z)
                        && isInViewDistance(centre.x(), centre.z(), horizontal, x, z)) {
                    columns++;
                }
            }
        }
        int minY = Math.max(CubePos.MIN_CUBE_COORDINATE, centre.y() - vertical);
        int maxY = Math.min(CubePos.MAX_CUBE_COORDINATE, centre.y() + vertical);
        return columns * (maxY - minY + 1);
    }

    /** Vanilla's round view test: the column, less one column of slack on each axis, within the radius. */
    static boolean isInViewDistance(int centreX, int centreZ, int radius, int x, int z) {
        long dx = Math.max(0, Math.abs((long) x - centreX) - 1);
        long dz = Math.max(0, Math.abs((long) z - centreZ) - 1);
        return dx * dx + dz * dz < (long) radius * radius;
    }
}

package dev.mc3.server;

import dev.mc3.worldgen.LayeredChunkGenerator;

/**
 * A generated cube the per-cube backend keeps in memory.
 *
 * @param cube the cube's full payload
 */
record ResidentCube(LayeredChunkGenerator.GeneratedFullCube cube) {
    /** A copy of the cube's block light. */
    byte[] blockLightSnapshot() {
        return cube.blockLight().clone();
    }
}

/*
 * Tests the two light solvers used on a freshly generated cube. deriveSkyLight looks up a band of
 * cubes through the given function, where index 0 is the cube itself. It lights downward to the
 * first opaque block, or returns empty when a band cube is null. solveBlockLight spreads light
 * from emitters inside the cube and from the neighbour faces' light arrays, losing one level per
 * block and stopping at opaque blocks.
 */
package dev.mc3.lighting.cube;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mc3.api.cube.CubePos;

import java.util.function.IntFunction;

import net.minecraft.core.Direction;
import net.minecraft.data.registries.VanillaRegistries;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainerFactory;

import org.junit.jupiter.api.Test;

class CubeGenerationLightTest {
    private static final CubePos ORIGIN = CubePos.of(0, 0, 0);

    private static LevelChunkSection section() {
        return new LevelChunkSection(PalettedContainerFactory.create(VanillaRegistries.createLookup()));
    }

    private static DataLayer sky(CubePos position, IntFunction<LevelChunkSection> band) {
        return new DataLayer(CubeGenerationLight.deriveSkyLight(position, band).orElseThrow());
    }

    @Test
    void skyLightReachesDownToTheFirstOpaqueBlockOfTheBand() {
        LevelChunkSection floor = section();
        floor.setBlockState(3, 5, 7, Blocks.STONE.defaultBlockState());
        LevelChunkSection air = section();
        DataLayer light = sky(ORIGIN, i -> i == 0 ? floor : air);
        assertEquals(15, light.get(3, 6, 7));
        assertEquals(0, light.get(3, 5, 7));
        assertEquals(15, light.get(0, 0, 0));
        // Band indices run from 0 to SKY_BAND_CUBES - 1. A floor at the last index still shades,
        // but one at SKY_BAND_CUBES lies outside the band and is ignored.
        assertEquals(0, sky(ORIGIN, i -> i == CubeGenerationLight.SKY_BAND_CUBES - 1 ? floor : air).get(3, 15, 7));
        assertEquals(15, sky(ORIGIN, i -> i == CubeGenerationLight.SKY_BAND_CUBES ? floor : air).get(3, 15, 7));
        // At the top cube coordinate the function returns null above index 0, yet the result is
        // still present.
        assertEquals(15, sky(CubePos.of(0, CubePos.MAX_CUBE_COORDINATE, 0), i -> i == 0 ? air : null).get(3, 0, 7));
        assertTrue(CubeGenerationLight.deriveSkyLight(ORIGIN, i -> i == 0 ? floor : null).isEmpty());
    }

    @Test
    void blockLightFallsOffFromEmittersAndNeighbourFaces() {
        LevelChunkSection cube = section();
        cube.setBlockState(8, 8, 8, Blocks.GLOWSTONE.defaultBlockState());
        cube.setBlockState(10, 8, 8, Blocks.STONE.defaultBlockState());
        DataLayer light = new DataLayer(CubeGenerationLight.solveBlockLight(ORIGIN, cube, face -> null));
        assertEquals(15, light.get(8, 8, 8));
        assertEquals(0, light.get(10, 8, 8));
        // The stone at x 10 forces a path over it: up, across two, down. That is 5 steps, so 15 -
        // 5 = 10.
        assertEquals(10, light.get(11, 8, 8));
        // Eight steps from the glowstone to z 0: 15 - 8 = 7.
        assertEquals(7, light.get(8, 8, 0));

        DataLayer above = new DataLayer();
        above.set(2, 0, 2, 12);
        DataLayer west = new DataLayer();
        west.set(15, 4, 9, 6);
        light = new DataLayer(CubeGenerationLight.solveBlockLight(ORIGIN, section(),
                face -> face == Direction.UP ? above.getData() : face == Direction.WEST ? west.getData() : null));
        // Level 12 on the face above enters the top row as 11 and reaches one block further as 10.
        assertEquals(11, light.get(2, 15, 2));
        assertEquals(10, light.get(2, 15, 3));
        // Level 6 on the west face enters at x 0 as 5.
        assertEquals(5, light.get(0, 4, 9));
    }
}

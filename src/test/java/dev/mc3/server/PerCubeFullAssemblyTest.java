/*
 * Generates full cubes directly through PerCubeFullAssembly on one shared level with seed 42, then
 * checks their content. On a surface cube it checks decoration, post-processing marks, block
 * entities, scheduled ticks and both light layers. It also checks that the HALO and SPILL
 * strategies build each cube exactly as BATCH_GROUP builds it for the whole group. Every inputs
 * call creates a new terrain cache and decoration group stash. That is why the group counts read
 * after a run belong to that run alone.
 */
package dev.mc3.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mc3.api.cube.CubePos;
import dev.mc3.server.storage.StoredTick;
import dev.mc3.worldgen.DecorationStrategy;
import dev.mc3.worldgen.Layer;
import dev.mc3.worldgen.LayerRules;
import dev.mc3.worldgen.LayerVerticalMode;
import dev.mc3.worldgen.LayeredChunkGenerator;
import dev.mc3.worldgen.LayeredChunkGenerator.GeneratedFullCube;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainerFactory;

import org.junit.jupiter.api.Test;

class PerCubeFullAssemblyTest {
    /**
     * Built once in the static block below, after mods are initialised, and shared by every test.
     */
    private static final ServerLevel LEVEL;
    private static final LayeredChunkGenerator SHIPPED;

    static {
        KnotClient.initializeMods();
        LEVEL = new IntegratedServer(Identifier.fromNamespaceAndPath("mc3", "overworld"), 42L).overworld();
        SHIPPED = (LayeredChunkGenerator) LEVEL.getChunkSource().getGenerator();
    }

    private static PerCubeFullAssembly.Inputs inputs(LayeredChunkGenerator generator, DecorationStrategy strategy) {
        long seed = LEVEL.getSeed();
        return new PerCubeFullAssembly.Inputs(LEVEL, generator,
                LEVEL.getChunkSource().randomState(), LEVEL.structureManager(), BiomeManager.obfuscateSeed(seed), seed,
                PalettedContainerFactory.create(LEVEL.registryAccess()), LEVEL.registryAccess(),
                region -> LEVEL.structureManager(), pos -> Optional.empty(), LEVEL.dimensionType().hasSkyLight(),
                LEVEL::getGameTime, new PristineTerrainCache(4096), new PerCubeFullAssembly.DecorationGroupStash(),
                strategy);
    }

    private static boolean is(LevelChunkSection section, short local, Block block) {
        // Unpacks x from bits 8 to 11, y from bits 4 to 7 and z from bits 0 to 3; for example
        // 0x123 gives x 1, y 2, z 3.
        return section.getBlockState(local >> 8 & 15, local >> 4 & 15, local & 15).is(block);
    }

    @Test
    void surfaceCubeCarriesItsDecorationTicksAndLight() {
        LEVEL.getServer().tickServer(() -> true);
        GeneratedFullCube cube = PerCubeFullAssembly.generate(inputs(SHIPPED, DecorationStrategy.HALO), CubePos.of(0, 4, 1));
        LevelChunkSection section = cube.section();
        int lamp = 0;
        // Walks the 256 columns at y 7, x first, until it finds glowstone; x is lamp & 15 and z is
        // lamp >> 4.
        while (!section.getBlockState(lamp & 15, 7, lamp >> 4).is(Blocks.GLOWSTONE)) {
            lamp++;
        }
        int x = lamp & 15;
        int z = lamp >> 4;
        // The fence sits two blocks below the glowstone, and its position is marked for
        // post-processing.
        assertTrue(section.getBlockState(x, 5, z).is(Blocks.OAK_FENCE));
        assertTrue(cube.postProcessing().contains(CubePos.packLocal(x, 5, z)));
        assertTrue(is(section, cube.blockEntities().getFirst().localPosition(), Blocks.CHEST));
        StoredTick sand = cube.blockTicks().getFirst();
        assertTrue(is(section, sand.localPosition(), Blocks.SAND));
        // The sand's tick fires one tick after the level's current game time.
        assertEquals(LEVEL.getGameTime() + 1, sand.triggerTick());
        DataLayer sky = new DataLayer(cube.skyLight());
        assertEquals(List.of(15, 0), List.of(sky.get(3, 15, 9), sky.get(3, 3, 9)));
        DataLayer block = new DataLayer(cube.blockLight());
        // Block light is 15 at the glowstone and drops by one for each block upward.
        assertEquals(List.of(15, 14, 13), List.of(block.get(x, 7, z), block.get(x, 8, z), block.get(x, 9, z)));
    }

    @Test
    void everyStrategyDecoratesACubeAlikeFromSharedPasses() {
        alike(SHIPPED, CubePos.of(1, 5, -1));
        // A translated layer whose surface lies at y 655, the top of cube 40: its fences rise into cube 41.
        Layer snowy = SHIPPED.layers().get(1);
        Map<CubePos, GeneratedFullCube> group = alike(new LayeredChunkGenerator(List.of(new Layer(522, 905,
                snowy.settings(), snowy.biomeSource(), true, LayerVerticalMode.TRANSLATED, LayerRules.DEFAULT))),
                CubePos.of(1, 40, -1));
        // Glowstone at y 1 of cube 41 shows that decoration spilled out of cube 40 into the cube
        // above it.
        assertTrue(IntStream.range(0, 256).anyMatch(i -> group.get(CubePos.of(1, 41, -2)).section()
                .getBlockState(i & 15, 1, i >> 4).is(Blocks.GLOWSTONE)));
        // Each sand block on the centre column's surface lies in a whole disk, wherever the disk started.
        int sand = 0;
        // Scans the 256 columns of cube x 1, z -2 at y 14 of cube 40.
        for (int i = 0; i < 256; i++) {
            int x = 16 + (i & 15);
            int z = -32 + (i >> 4);
            if (sand(group, x, z)) {
                sand++;
                // Some disk that contains this column must be sand in every one of its columns.
                assertTrue(disk(x, z).anyMatch(c -> disk(c[0], c[1]).allMatch(p -> sand(group, p[0], p[1]))));
            }
        }
        assertTrue(sand > 0);
    }

    /** The columns within the stand-in's disk radius, 3, of x, z. */
    private static Stream<int[]> disk(int x, int z) {
        // Keeps the offsets from -3 to 3 on each axis whose squared distance is at most 9. That
        // leaves 7 + 10 + 10 + 2 = 29 columns.
        return IntStream.range(0, 49).filter(i -> (i % 7 - 3) * (i % 7 - 3) + (i / 7 - 3) * (i / 7 - 3) <= 9)
                .mapToObj(i -> new int[] {x + i % 7 - 3, z + i / 7 - 3});
    }

    private static boolean sand(Map<CubePos, GeneratedFullCube> group, int x, int z) {
        // The shift floors negative blocks correctly: -32 >> 4 is cube -2, while & 15 gives the
        // offset inside that cube.
        return group.get(CubePos.of(x >> 4, 40, z >> 4)).section().getBlockState(x & 15, 14, z & 15).is(Blocks.SAND);
    }

    private static Map<CubePos, GeneratedFullCube> alike(LayeredChunkGenerator generator, CubePos member) {
        PerCubeFullAssembly.Inputs batch = inputs(generator, DecorationStrategy.BATCH_GROUP);
        Map<CubePos, GeneratedFullCube> group = PerCubeFullAssembly.generateGroup(batch, member);
        // The group is the 3 by 3 by 3 block of cubes around the member.
        assertEquals(27, group.size());
        // Batch generation leaves a single decoration group in its stash.
        assertEquals(1, batch.decorationGroups().size());
        for (DecorationStrategy strategy : List.of(DecorationStrategy.HALO, DecorationStrategy.SPILL)) {
            PerCubeFullAssembly.Inputs inputs = inputs(generator, strategy);
            group.forEach((position, grouped) -> {
                GeneratedFullCube own = PerCubeFullAssembly.generate(inputs, position);
                // Block entities and ticks must match in content and order.
                assertEquals(List.of(grouped.blockEntities(), grouped.blockTicks()),
                        List.of(own.blockEntities(), own.blockTicks()));
                for (int i = 0; i < 4096; i++) {
                    // The index visits all 4096 blocks, with x = i & 15, z = i >> 4 & 15 and y = i
                    // >> 8.
                    assertEquals(grouped.section().getBlockState(i & 15, i >> 8, i >> 4 & 15),
                            own.section().getBlockState(i & 15, i >> 8, i >> 4 & 15));
                }
            });
            // After all 27 cubes are generated one by one, HALO's stash holds 3 groups and SPILL's
            // holds 1.
            assertEquals(strategy == DecorationStrategy.HALO ? 3 : 1, inputs.decorationGroups().size());
        }
        return group;
    }
}

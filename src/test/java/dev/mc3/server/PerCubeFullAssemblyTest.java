package dev.mc3.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mc3.api.cube.CubePos;
import dev.mc3.server.storage.StoredTick;
import dev.mc3.worldgen.DecorationStrategy;
import dev.mc3.worldgen.LayeredChunkGenerator;
import dev.mc3.worldgen.LayeredChunkGenerator.GeneratedFullCube;

import java.util.List;
import java.util.Map;
import java.util.Optional;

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
    private static final ServerLevel LEVEL;

    static {
        KnotClient.initializeMods();
        LEVEL = new IntegratedServer(Identifier.fromNamespaceAndPath("mc3", "overworld"), 42L).overworld();
    }

    private static PerCubeFullAssembly.Inputs inputs(DecorationStrategy strategy) {
        long seed = LEVEL.getSeed();
        return new PerCubeFullAssembly.Inputs(LEVEL, (LayeredChunkGenerator) LEVEL.getChunkSource().getGenerator(),
                LEVEL.getChunkSource().randomState(), LEVEL.structureManager(), BiomeManager.obfuscateSeed(seed), seed,
                PalettedContainerFactory.create(LEVEL.registryAccess()), LEVEL.registryAccess(),
                region -> LEVEL.structureManager(), pos -> Optional.empty(), LEVEL.dimensionType().hasSkyLight(),
                LEVEL::getGameTime, new PristineTerrainCache(4096), new PerCubeFullAssembly.DecorationGroupStash(),
                strategy);
    }

    private static boolean is(LevelChunkSection section, short local, Block block) {
        return section.getBlockState(local >> 8 & 15, local >> 4 & 15, local & 15).is(block);
    }

    @Test
    void surfaceCubeCarriesItsDecorationTicksAndLight() {
        LEVEL.getServer().tickServer(() -> true);
        GeneratedFullCube cube = PerCubeFullAssembly.generate(inputs(DecorationStrategy.HALO), CubePos.of(0, 4, 1));
        LevelChunkSection section = cube.section();
        int lamp = 0;
        while (!section.getBlockState(lamp & 15, 7, lamp >> 4).is(Blocks.GLOWSTONE)) {
            lamp++;
        }
        int x = lamp & 15;
        int z = lamp >> 4;
        assertTrue(section.getBlockState(x, 5, z).is(Blocks.OAK_FENCE));
        assertTrue(cube.postProcessing().contains(CubePos.packLocal(x, 5, z)));
        assertTrue(is(section, cube.blockEntities().getFirst().localPosition(), Blocks.CHEST));
        StoredTick sand = cube.blockTicks().getFirst();
        assertTrue(is(section, sand.localPosition(), Blocks.SAND));
        assertEquals(LEVEL.getGameTime() + 1, sand.triggerTick());
        DataLayer sky = new DataLayer(cube.skyLight());
        assertEquals(List.of(15, 0), List.of(sky.get(3, 15, 9), sky.get(3, 3, 9)));
        DataLayer block = new DataLayer(cube.blockLight());
        assertEquals(List.of(15, 14, 13), List.of(block.get(x, 7, z), block.get(x, 8, z), block.get(x, 9, z)));
    }

    @Test
    void everyStrategyDecoratesACubeAlikeFromSharedPasses() {
        PerCubeFullAssembly.Inputs batch = inputs(DecorationStrategy.BATCH_GROUP);
        Map<CubePos, GeneratedFullCube> group = PerCubeFullAssembly.generateGroup(batch, CubePos.of(1, 5, -1));
        assertEquals(27, group.size());
        assertEquals(1, batch.decorationGroups().size());
        for (DecorationStrategy strategy : List.of(DecorationStrategy.HALO, DecorationStrategy.SPILL)) {
            PerCubeFullAssembly.Inputs inputs = inputs(strategy);
            group.forEach((position, grouped) -> {
                GeneratedFullCube own = PerCubeFullAssembly.generate(inputs, position);
                assertEquals(List.of(grouped.blockEntities(), grouped.blockTicks()),
                        List.of(own.blockEntities(), own.blockTicks()));
                for (int i = 0; i < 4096; i++) {
                    assertEquals(grouped.section().getBlockState(i & 15, i >> 8, i >> 4 & 15),
                            own.section().getBlockState(i & 15, i >> 8, i >> 4 & 15));
                }
            });
            assertEquals(strategy == DecorationStrategy.HALO ? 3 : 1, inputs.decorationGroups().size());
        }
    }
}

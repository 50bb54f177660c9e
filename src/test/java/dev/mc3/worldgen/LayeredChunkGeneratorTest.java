/*
 * Boots the shipped mc3 overworld and generates the cubes of column x 0, z 0 batch by batch
 * through fillCubeBatchThroughCarvers. Those cubes are compared block by block with a translated
 * layer, with the sections of the chunk the level returns, with the cubes of a second boot and
 * across a repeating band. Probe blocks, all-air gap cubes with no covering layer and a rejected
 * constructor are checked as well. A separate test checks that SurfaceLayerDispatcher gets its
 * permit back when a queued task is cancelled.
 */
package dev.mc3.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mc3.api.cube.CubePos;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.IntStream;

import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.blending.Blender;

import org.junit.jupiter.api.Test;

class LayeredChunkGeneratorTest {
    /**
     * Each call boots a new server, which lets one test compare generation across two independent
     * boots.
     */
    private static ServerLevel level() {
        KnotClient.initializeMods();
        return new IntegratedServer(Identifier.fromNamespaceAndPath("mc3", "overworld"), 3L).overworld();
    }

    /**
     * join() finishes each batch before the next starts, and cubes are keyed by cube y; every cube
     * y read below, from -4 to 87, must be present or get returns null and the comparison throws.
     */
    private static Map<Integer, LevelChunkSection> cubes(ServerLevel level) {
        Map<Integer, LevelChunkSection> cubes = new HashMap<>();
        // Batch starts are -24, 0, 24, 48 and 72.
        for (int y = -24; y < 96; y += 24) { // every batch of the shipped layers
            ((LayeredChunkGenerator) level.getChunkSource().getGenerator()).fillCubeBatchThroughCarvers(Blender.empty(),
                    level.getChunkSource().randomState(), level.structureManager(), CubePos.of(0, y, 0), 0L, level.getSeed())
                    .join().forEach(cube -> cubes.put(cube.position().y(), cube.section()));
        }
        return cubes;
    }

    private static void assertSameBlocks(LevelChunkSection expected, LevelChunkSection actual) {
        // i is split into x = i & 15, y = i >> 8 and z = i >> 4 & 15; i = 300 gives x 12, y 1, z
        // 2, and 0 to 4095 covers every cell once.
        for (int i = 0; i < 4096; i++) {
            assertEquals(expected.getBlockState(i & 15, i >> 8, i >> 4 & 15), actual.getBlockState(i & 15, i >> 8, i >> 4 & 15));
        }
    }

    @Test
    void shippedWorldStacksItsLayers() {
        ServerLevel level = level();
        LayeredChunkGenerator generator = (LayeredChunkGenerator) level.getChunkSource().getGenerator();
        Map<Integer, LevelChunkSection> cubes = cubes(level);
        Map<Integer, LevelChunkSection> again = cubes(level());
        assertEquals(List.of(Blocks.STONE, Blocks.DIRT, Blocks.GRASS_BLOCK, Blocks.AIR, Blocks.STONE, Blocks.WATER),
                List.of(60, 67, 68, 69, 1092, 1093).stream().map(y -> cubes.get(y >> 4).getBlockState(0, y & 15, 0).getBlock()).toList());
        for (int y = -4; y < 20; y++) {
            // Shifting right by 4 turns the layer's block shift into a cube count, so this
            // compares the primary band with its copy in layer 1.
            assertSameBlocks(cubes.get(y), cubes.get(y + (generator.layers().get(1).shift() >> 4)));
            // Section index y + 4 means cube -4 is the chunk's section 0.
            assertSameBlocks(cubes.get(y), level.getChunk(0, 0).getSection(y + 4));
            assertSameBlocks(cubes.get(y), again.get(y));
        }
        // Cubes 64 to 75 equal cubes 76 to 87, a period of 12 cubes, or 192 blocks.
        for (int y = 64; y < 76; y++) assertSameBlocks(cubes.get(y), cubes.get(y + 12));
        // Cubes 20 to 31 are all air and no layer claims them, so they form a gap between layers.
        for (int y = 20; y < 32; y++) assertTrue(cubes.get(y).hasOnlyAir() && generator.layerIndicesForCube(CubePos.of(0, y, 0)).isEmpty());
        // A cave under the primary surface; the repeat layer, carving off, repeats exactly.
        assertTrue(IntStream.range(-64 << 8, 60 << 8).anyMatch(i -> cubes.get(i >> 12).getBlockState(i & 15, i >> 8 & 15, i >> 4 & 15).isAir()));
        // A repeating layer needs a section-aligned noise band.
        Layer caves = generator.layers().get(2);
        assertThrows(IllegalStateException.class, () -> new LayeredChunkGenerator(List.of(new Layer(1, 400, caves.settings(),
                caves.biomeSource(), false, LayerVerticalMode.ABSOLUTE, LayerVerticalExtension.REPEAT, LayerRules.DEFAULT))));
    }

    @Test
    void surfaceTaskCancelledWhileQueuedFreesItsPermit() throws InterruptedException {
        // The dispatcher starts with one permit, which the final assertion expects to see back.
        SurfaceLayerDispatcher dispatcher = new SurfaceLayerDispatcher(1);
        CompletableFuture<Void> attached = new CompletableFuture<>();
        CompletableFuture<Void> release = new CompletableFuture<>();
        // The first task's dependent holds the only worker after its permit is back, so the second task queues.
        dispatcher.supplyBounded(attached::join).thenRun(release::join);
        attached.complete(null);
        // The second task is cancelled while it waits for the busy worker, so it never runs and
        // its permit has to be freed by the cancellation alone.
        dispatcher.supplyBounded(() -> 1).cancel(false);
        release.complete(null);
        // The permit comes back asynchronously once release lets the worker go, so the test polls
        // every 10 ms, up to 500 times, before asserting.
        for (int i = 0; i < 500 && dispatcher.availablePermits() == 0; i++) Thread.sleep(10);
        // Exactly one permit is expected: the cancelled task must not leak one or give back an
        // extra.
        assertEquals(1, dispatcher.availablePermits());
    }
}

/*
 * Boots an integrated server for the mc3 overworld and checks both the respawn position it settles
 * on and the MC3-SPAWN-DIAG lines captured from stderr, whose count and content depend on
 * enabled(). A second test builds one section by hand and checks which cause evaluateColumns
 * reports for each of four column layouts. A third runs 96 parallel section-batch lookups over 24
 * keys against a PristineTerrainCache and expects it to report 24 computations.
 */
package dev.mc3.server;

import static dev.mc3.server.SpawnSearchDiagnostics.*;
import static dev.mc3.server.SpawnSearchDiagnostics.Cause.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.mc3.api.cube.CubePos;
import dev.mc3.worldgen.LayeredChunkGenerator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.levelgen.blending.Blender;

import org.junit.jupiter.api.Test;

// Runs unset, and set in a Surefire execution of its own.
class SpawnSearchDiagnosticsTest {
    /**
     * Mods are initialized before the server is constructed, and each call builds a new server, so
     * every test that calls this boots its own.
     */
    private static IntegratedServer start() {
        KnotClient.initializeMods();
        return new IntegratedServer(Identifier.fromNamespaceAndPath("mc3", "overworld"), 3L);
    }

    @Test
    void spawnSearchLogsEachCandidateOnlyWhenEnabled() {
        // The real stderr is kept so it can be restored; the replacement stream autoflushes so
        // every diagnostic line lands in the buffer before it is read.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            assertEquals(new BlockPos(0, 69, 0), start().getRespawnData().globalPos().pos());
        } finally {
            // Restoring in finally keeps a failed spawn assertion from leaving stderr redirected
            // for later tests.
            System.setErr(err);
        }
        String out = log.toString();
        // The marker count is the number of split pieces minus one: "a MC3-SPAWN-DIAG b
        // MC3-SPAWN-DIAG c" splits into 3 pieces, so 2 markers; three are expected when enabled
        // and none otherwise, and the captured text is the failure message.
        assertEquals(enabled() ? 3 : 0, out.split("MC3-SPAWN-DIAG").length - 1, out);
        // (?s) lets .* cross lines, while each [^\n]* keeps a field check inside one line: the
        // candidate 0 line must carry gate0=pay, gate1=accept and agreement=AGREE, and a later
        // boot done line must report one candidate and the spawn 0, 69, 0.
        assertEquals(enabled(), out.matches("(?s).*candidate idx=0 chunk=0,0 real=accept\\(0,69,0\\) [^\n]*gate0=pay [^\n]*gate1=accept "
                + "[^\n]*agreement=AGREE.*boot done: candidates=1 [^\n]*spawn=0, 69, 0 .*"));
    }

    @Test
    void columnPredicateNamesTheRejectingClause() {
        LevelChunkSection section = new LevelChunkSection(new PalettedContainerFactory(null));
        // Layout at z 0: x 0 is stone at y 1 with air above, x 1 adds water at y 2, x 2 stays
        // empty and x 3 has water from y 2 to 5 over its stone; the four asserted causes follow
        // that order.
        for (int x : new int[] {0, 1, 3}) section.setBlockState(x, 1, 0, Blocks.STONE.defaultBlockState());
        for (int y = 2; y < 6; y++) section.setBlockState(3, y, 0, Blocks.WATER.defaultBlockState());
        section.setBlockState(1, 2, 0, Blocks.WATER.defaultBlockState());
        // Only y 0 to 15 reach the section: y 16 shifts to 1 and y -1 to -1, and both give null.
        SectionLookup lookup = y -> y >> 4 == 0 ? section : null;
        ColumnEval[] columns = evaluateColumns(lookup, 0, 15, 3);
        assertEquals(List.of(ACCEPT, NON_SOLID_SURFACE, DESCENT_NO_SUPPORT, DESCENT_FLUID),
                Arrays.stream(columns, 0, 4).map(column -> column.verdict().cause()).toList());
        // Column 0 is accepted at y 2, the first air cell above its stone at y 1.
        assertEquals(2, columns[0].verdict().acceptedY());
        // With -1 as the last argument the same section yields BELOW_MIN for column 0 instead of
        // ACCEPT.
        assertEquals(BELOW_MIN, evaluateColumns(lookup, 0, 15, -1)[0].verdict().cause());
    }

    @Test
    void concurrentLookupsComposeOneBatch() {
        ServerLevel level = start().overworld();
        PristineTerrainCache cache = new PristineTerrainCache(4096);
        // The same 24 keys, 0 to 23, are passed on every call.
        long[] keys = IntStream.range(0, 24).asLongStream().toArray();
        // Index i % 24 repeats each of the 24 indices four times across 96 parallel calls, and
        // every supplier produces the same batch generated at cube 0, 0, 0, reduced to its
        // sections.
        IntStream.range(0, 96).parallel().forEach(i -> cache.sectionBatch(i % 24, keys,
                () -> ((LayeredChunkGenerator) level.getChunkSource().getGenerator()).fillCubeBatchThroughCarvers(Blender.empty(),
                        level.getChunkSource().randomState(), level.structureManager(), CubePos.of(0, 0, 0), 0L, level.getSeed())
                        .thenApply(cubes -> cubes.stream().map(cube -> cube.section()).toList())));
        // The count must stay 24, one per index, however the four concurrent requests for each
        // index interleave.
        assertEquals(24, cache.computedCount());
    }
}

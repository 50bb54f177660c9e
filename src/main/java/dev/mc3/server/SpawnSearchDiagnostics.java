package dev.mc3.server;

import dev.mc3.Mc3;
import dev.mc3.api.cube.CubePos;
import dev.mc3.worldgen.Layer;
import dev.mc3.worldgen.LayeredChunkGenerator;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.PlayerSpawnFinder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.LevelData;

import org.jetbrains.annotations.Nullable;

/**
 * A/B recorder for the server-start spawn search.
 *
 * <p>Three predicates are compared per candidate chunk, inside the real search loop:
 * <ul>
 *   <li><b>real</b> — whether {@code PlayerSpawnFinder.getSpawnPosInChunk} accepted the chunk (its
 *       return value).</li>
 *   <li><b>gate 0</b> — whether every layer's noise top stays below that layer's {@code minY} in every
 *       column of the chunk.</li>
 *   <li><b>gate 1</b> — a column predicate evaluated over freshly generated pristine terrain sections
 *       for the candidate chunk.</li>
 * </ul>
 *
 * <p>The {@code real} predicate is never reimplemented: the genuine
 * {@code PlayerSpawnFinder.getSpawnPosInChunk} is called and its return value is passed through.
 *
 * <p>When the real search accepts a chunk that gate 1 rejects, the flip is classified by structures at
 * the accepted position, by whether its biome freezes there, and otherwise by the supporting block.
 *
 * <p>Boot-only instrumentation, opt-in via {@code MC3_SPAWN_DIAGNOSTICS=1}.
 */
public final class SpawnSearchDiagnostics {
    /** Gated by the environment alone. */
    private static final boolean ENABLED = "1".equals(System.getenv("MC3_SPAWN_DIAGNOSTICS"));
    private static final String TAG = "[MC3-SPAWN-DIAG]";

    /**
     * These plain statics are reset by onInitialSpawnStart and updated without synchronization.
     */
    private static int candidateIndex;
    private static int acceptedCount;
    /** Flips classified as {@code unguarded}. */
    private static int flipUnguarded;
    private static long bootNanos;
    private static long realNanosTotal;
    private static long gate0NanosTotal;
    private static long gate1NanosTotal;

    /**
     * Per-column outcome of the predicate: acceptance, or the clause that rejected the column.
     */
    enum Cause {
        ACCEPT,
        BELOW_MIN,
        NON_SOLID_SURFACE,
        DESCENT_FLUID,
        DESCENT_NO_SUPPORT
    }

    /** The verdict for one column: where it accepted, or which clause rejected it. */
    record ColumnVerdict(boolean accept, int acceptedY, Cause cause) {}

    /** The three heightmap tops of one column, computed once from the sections. */
    record ColumnTops(int worldSurface, int motionBlocking, int oceanFloor) {}

    /** One column paired with the tops it was judged by, so disagreements can be traced to a cause. */
    record ColumnEval(ColumnTops tops, ColumnVerdict verdict) {}

    private record Gate1Result(ColumnEval[] columns, long nanos, int batchesFilled) {}

    /**
     * A source of pristine {@link LevelChunkSection}s by block Y. A {@code null} section reads as
     * all-air.
     */
    interface SectionLookup {
        @Nullable
        LevelChunkSection sectionAt(int blockY);
    }

    private SpawnSearchDiagnostics() {}

    public static boolean enabled() {
        return ENABLED;
    }

    public static void onInitialSpawnStart() {
        if (!ENABLED) return;
        candidateIndex = 0;
        acceptedCount = 0;
        flipUnguarded = 0;
        realNanosTotal = 0;
        gate0NanosTotal = 0;
        gate1NanosTotal = 0;
        bootNanos = System.nanoTime();
        Mc3.LOGGER.info("{} boot: spawn-search diagnostics armed", TAG);
    }

    /**
     * Stand-in for {@code PlayerSpawnFinder.getSpawnPosInChunk}. Runs the real search, measures all
     * three predicates on the same candidate, and returns the real verdict unchanged.
     */
    public static BlockPos aroundCandidate(ServerLevel level, ChunkPos chunkPos) {
        if (!ENABLED) return PlayerSpawnFinder.getSpawnPosInChunk(level, chunkPos);

        // Incremented before the generator check, so index counts every candidate, including those
        // on non-layered generators, which are not logged.
        int index = candidateIndex++;
        if (!(level.getChunkSource().getGenerator() instanceof LayeredChunkGenerator generator)) {
            return PlayerSpawnFinder.getSpawnPosInChunk(level, chunkPos);
        }
        RandomState randomState = level.getChunkSource().randomState();

        long t0 = System.nanoTime();
        boolean gate0 = gate0AllLayersNoiseAir(generator, randomState, chunkPos);
        long gate0Nanos = System.nanoTime() - t0;

        long t1 = System.nanoTime();
        // getSpawnPosInChunk returns null when it rejects the chunk.
        BlockPos real = PlayerSpawnFinder.getSpawnPosInChunk(level, chunkPos);
        long realNanos = System.nanoTime() - t1;

        // Gate 1 generates its own pristine sections and does not read the live chunk the real
        // search just used.
        Gate1Result gate1 = gate1PristinePredicate(level, generator, randomState, chunkPos);
        realNanosTotal += realNanos;
        gate0NanosTotal += gate0Nanos;
        gate1NanosTotal += gate1.nanos();

        boolean realAccept = real != null;
        boolean gate1Accept = false;
        int[] causes = new int[Cause.values().length];
        for (ColumnEval column : gate1.columns()) {
            causes[column.verdict().cause().ordinal()]++;
            // The chunk counts as accepted by gate 1 if any one of its 256 columns accepts.
            gate1Accept |= column.verdict().accept();
        }

        String agreement;
        if (realAccept && !gate1Accept) {
            String guard = classifyFlip(level, chunkPos, real, gate0);
            agreement = "FLIP:" + guard;
            // Only flips classified as unguarded feed the boot summary count.
            if (guard.startsWith("unguarded")) flipUnguarded++;
        } else if (!realAccept && gate1Accept) {
            // Gate 1 accepted a column in a chunk the real search rejected.
            agreement = "REV_FLIP";
        } else {
            agreement = "AGREE";
        }
        if (realAccept) acceptedCount++;

        Mc3.LOGGER.info("{} candidate idx={} chunk={},{} real={} real_us={} gate0={} gate0_us={} gate1={} gate1_us={} batches={} causes[accept={},below_min={},non_solid_surface={},descent_fluid={},no_support={}] agreement={}{}",
                TAG, index, chunkPos.x(), chunkPos.z(),
                realAccept ? "accept(" + real.getX() + "," + real.getY() + "," + real.getZ() + ")" : "reject",
                realNanos / 1000, gate0 ? "skip" : "pay", gate0Nanos / 1000,
                gate1Accept ? "accept" : "reject", gate1.nanos() / 1000,
                gate1.batchesFilled(),
                causes[Cause.ACCEPT.ordinal()], causes[Cause.BELOW_MIN.ordinal()],
                causes[Cause.NON_SOLID_SURFACE.ordinal()], causes[Cause.DESCENT_FLUID.ordinal()],
                causes[Cause.DESCENT_NO_SUPPORT.ordinal()],
                agreement,
                realAccept && acceptedCount == 1 ? " winner" : "");
        return real;
    }

    public static void onInitialSpawnEnd(ServerLevel level) {
        if (!ENABLED) return;
        LevelData.RespawnData respawn = level.getServer().getRespawnData();
        Mc3.LOGGER.info("{} boot done: candidates={} accepted={} flips_unguarded={} spawn={} total_us[real={},gate0={},gate1={}] wall_ms={}",
                TAG, candidateIndex, acceptedCount, flipUnguarded, respawn.globalPos().pos().toShortString(),
                realNanosTotal / 1000, gate0NanosTotal / 1000, gate1NanosTotal / 1000,
                (System.nanoTime() - bootNanos) / 1_000_000);
    }

    /**
     * Gate 0: true only if no layer's noise top reaches that layer's {@code minY} in any column of the
     * chunk, as reported by {@link LayeredChunkGenerator#spawnDiagnosticNoiseTop}.
     */
    private static boolean gate0AllLayersNoiseAir(LayeredChunkGenerator generator, RandomState randomState,
                                                  ChunkPos chunkPos) {
        List<Layer> layers = generator.layers();
        int minX = chunkPos.getMinBlockX();
        int minZ = chunkPos.getMinBlockZ();
        for (int cz = 0; cz < 16; cz++) {
            for (int cx = 0; cx < 16; cx++) {
                for (int l = 0; l < layers.size(); l++) {
                    int noiseTop = generator.spawnDiagnosticNoiseTop(l, minX + cx, minZ + cz, randomState);
                    // Returns at the first column and layer whose noise top reaches minY; a fully
                    // air chunk costs 256 calls per layer.
                    if (noiseTop >= layers.get(l).minY()) return false;
                }
            }
        }
        return true;
    }

    /**
     * Gate 1: generate the candidate chunk's pristine terrain sections for every layer and evaluate all
     * columns over them, capped by the generator's spawn-search top.
     */
    private static Gate1Result gate1PristinePredicate(ServerLevel level, LayeredChunkGenerator generator,
                                                      RandomState randomState, ChunkPos chunkPos) {
        long t0 = System.nanoTime();

        // One batch per 24-cube span of every layer's range. Sorted and deduplicated, so the recorded
        // batch count is stable across candidates.
        TreeSet<Integer> batchBaseYs = new TreeSet<>();
        for (Layer layer : generator.layers()) {
            for (int by = LayeredChunkGenerator.terrainBatchMinCubeY(layer.minCubeY());
                 by <= layer.maxCubeY(); by += LayeredChunkGenerator.BATCH_CUBES) {
                batchBaseYs.add(by);
            }
        }

        Int2ObjectOpenHashMap<LevelChunkSection> sections = new Int2ObjectOpenHashMap<>();
        long biomeZoomSeed = BiomeManager.obfuscateSeed(level.getSeed());
        for (int baseY : batchBaseYs) {
            List<LayeredChunkGenerator.GeneratedNoiseCube> cubes = generator.fillCubeBatchThroughCarvers(
                    Blender.empty(), randomState, level.structureManager(),
                    CubePos.of(chunkPos.x(), baseY, chunkPos.z()), biomeZoomSeed, level.getSeed()).join();
            for (LayeredChunkGenerator.GeneratedNoiseCube cube : cubes) {
                // Keyed by cube Y, so a cube produced by two batches keeps whichever was stored
                // last.
                sections.put(cube.position().y(), cube.section());
            }
        }

        // A Y with no generated cube maps to null, which every reader treats as air.
        ColumnEval[] columns = evaluateColumns(y -> sections.get(SectionPos.blockToSectionCoord(y)),
                level.getMinY(), level.getMaxY(), generator.capSpawnSearchTop(Integer.MAX_VALUE));
        return new Gate1Result(columns, System.nanoTime() - t0, batchBaseYs.size());
    }

    /**
     * Evaluate all 256 columns for one chunk, indexed {@code [cz * 16 + cx]}. Collision shapes are read
     * from the given sections only.
     */
    static ColumnEval[] evaluateColumns(SectionLookup pristine, int minY, int maxY, int maxSpawnY) {
        // Indexed cz * 16 + cx, e.g. cx = 3, cz = 2 lands at 35.
        ColumnEval[] columns = new ColumnEval[256];
        BlockGetter blockGetter = collisionReader(pristine, minY, maxY);
        for (int cz = 0; cz < 16; cz++) {
            for (int cx = 0; cx < 16; cx++) {
                columns[cz * 16 + cx] = evaluateColumn(pristine, blockGetter, minY, maxY, maxSpawnY, cx, cz);
            }
        }
        return columns;
    }

    /** Evaluate one column: compute its heightmap tops from the sections, then its verdict. */
    static ColumnEval evaluateColumn(SectionLookup pristine, BlockGetter blockGetter, int minY, int maxY,
                                     int maxSpawnY, int cx, int cz) {
        ColumnTops tops = scanColumnTops(pristine, minY, maxY, cx, cz);
        return new ColumnEval(tops, evaluateVerdict(pristine, blockGetter, minY, maxSpawnY, cx, cz, tops));
    }

    /** The three tops one column scan yields, named by the heightmap they correspond to. */
    static ColumnTops scanColumnTops(SectionLookup pristine, int minY, int maxY, int cx, int cz) {
        BlockState air = Blocks.AIR.defaultBlockState();
        int worldSurface = minY;
        int motionBlocking = minY;
        int oceanFloor = minY;
        boolean seenWorld = false;
        boolean seenMotion = false;
        boolean seenFloor = false;
        // Stops once all three tops are found; a column that is air throughout leaves all three at
        // minY.
        for (int y = maxY; y >= minY && !(seenWorld && seenMotion && seenFloor); y--) {
            LevelChunkSection section = pristine.sectionAt(y);
            // y & 15 is the local Y even for negative y, e.g. -1 maps to 15 in section -1.
            BlockState state = section == null ? air : section.getBlockState(cx, y & 15, cz);
            if (state.isAir()) continue;
            // Scanning down, each top is one above the highest block matching its heightmap. The scan
            // continues until all three are found: in water, WORLD_SURFACE and MOTION_BLOCKING stop at
            // the surface while OCEAN_FLOOR only stops at the first motion-blocking block below.
            if (!seenWorld) { worldSurface = y + 1; seenWorld = true; }
            // Fluids count as motion-blocking here, so over water this top is the water surface,
            // not the floor.
            if (!seenMotion && (state.blocksMotion() || !state.getFluidState().isEmpty())) {
                motionBlocking = y + 1;
                seenMotion = true;
            }
            if (!seenFloor && state.blocksMotion()) { oceanFloor = y + 1; seenFloor = true; }
        }
        return new ColumnTops(worldSurface, motionBlocking, oceanFloor);
    }

    /**
     * The column predicate: reject below {@code minY} or over a non-solid surface, otherwise descend
     * from above the top to the first block with a full upward face, rejecting on fluid.
     */
    private static ColumnVerdict evaluateVerdict(SectionLookup pristine, BlockGetter blockGetter, int minY,
                                                 int maxSpawnY, int cx, int cz, ColumnTops tops) {
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos mutableBlockPos = new BlockPos.MutableBlockPos();
        int topY = Math.min(tops.motionBlocking(), maxSpawnY);
        // motionBlocking is never below minY, so this rejects only when maxSpawnY is below minY.
        if (topY < minY) return new ColumnVerdict(false, 0, Cause.BELOW_MIN);
        // The surface is above the floor when non-blocking blocks such as water sit on it, e.g.
        // sand at 60 with water to 63 gives floor 61 and surface 64.
        if (tops.worldSurface() <= topY && tops.worldSurface() > tops.oceanFloor()) {
            return new ColumnVerdict(false, 0, Cause.NON_SOLID_SURFACE);
        }
        for (int y = topY + 1; y >= minY; y--) {
            LevelChunkSection section = pristine.sectionAt(y);
            BlockState state = section == null ? air : section.getBlockState(cx, y & 15, cz);
            // Fluid met anywhere during the descent rejects the whole column, not only fluid at
            // the top.
            if (!state.getFluidState().isEmpty()) return new ColumnVerdict(false, 0, Cause.DESCENT_FLUID);
            // The first block with a full top face supports the spawn position directly above it.
            if (Block.isFaceFull(state.getCollisionShape(blockGetter, mutableBlockPos.set(cx, y, cz)), Direction.UP)) {
                return new ColumnVerdict(true, y + 1, Cause.ACCEPT);
            }
        }
        return new ColumnVerdict(false, 0, Cause.DESCENT_NO_SUPPORT);
    }

    /** A {@link BlockGetter} that reads pristine section blocks and nothing else — no block entities. */
    private static BlockGetter collisionReader(SectionLookup pristine, int minY, int maxY) {
        return new BlockGetter() {
            @Nullable
            @Override
            public BlockEntity getBlockEntity(BlockPos pos) {
                // Collision shapes that depend on block entities see none here.
                return null;
            }

            @Override
            public BlockState getBlockState(BlockPos pos) {
                LevelChunkSection section = pristine.sectionAt(pos.getY());
                return section == null
                        ? Blocks.AIR.defaultBlockState()
                        : section.getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
            }

            @Override
            public FluidState getFluidState(BlockPos pos) {
                return getBlockState(pos).getFluidState();
            }

            // Expose the level's true vertical range.
            @Override
            public int getHeight() {
                // maxY is inclusive, e.g. minY -64 and maxY 319 give a height of 384.
                return maxY - minY + 1;
            }

            @Override
            public int getMinY() {
                return minY;
            }
        };
    }

    /**
     * Classify a position the real search accepted and gate 1 did not, using the live level's
     * structures, biome and blocks.
     */
    private static String classifyFlip(ServerLevel level, ChunkPos chunkPos, BlockPos accepted, boolean gate0) {
        LevelChunk chunk = level.getChunk(chunkPos.x(), chunkPos.z());
        Map<Structure, LongSet> structuresAt = level.structureManager().getAllStructuresAt(accepted);
        if (!structuresAt.isEmpty()) {
            List<String> names = new ArrayList<>();
            for (Structure structure : structuresAt.keySet()) {
                // String.valueOf renders an unregistered structure as "null" instead of throwing.
                names.add(String.valueOf(level.registryAccess().lookupOrThrow(Registries.STRUCTURE).getKey(structure)));
            }
            return "guarded(structure:" + String.join("|", names) + ")";
        }
        // Noise biomes are stored per 4-block quart, so block coordinates are converted first.
        Holder<Biome> biome = chunk.getNoiseBiome(
                QuartPos.fromBlock(accepted.getX()),
                QuartPos.fromBlock(accepted.getY()),
                QuartPos.fromBlock(accepted.getZ()));
        if (biome.value().shouldFreeze(level, accepted)) return "guarded(freeze)";

        // Otherwise name the block the accepted position stands on and whether gate 0 would have
        // skipped the chunk.
        BlockState support = chunk.getBlockState(accepted.below());
        // Locale.ROOT keeps the log text independent of the server's locale.
        return String.format(Locale.ROOT, "unguarded(feature:%s%s)",
                BuiltInRegistries.BLOCK.getKey(support.getBlock()), gate0 ? ",gate0-skip" : "");
    }

}

/*
 * Builds terrain in batches of 24 vertically stacked cubes per column, taking each layer's blocks
 * from its noise settings through that layer's mapping of world Y to generator Y. For each layer
 * overlapping a batch, noise is filled on the calling thread into a scratch proto-chunk in
 * generator coordinates. That chunk is then surfaced on a shared bounded dispatcher and carved if
 * the layer's rules allow it. Copying into the batch's cube sections waits until every layer's
 * stage is done and then runs in stack order, followed by biomes. fillFromNoise reuses the same
 * batches for whole-chunk generation.
 */
package dev.mc3.worldgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.mc3.api.cube.CubePos;
import dev.mc3.profile.Mc3Profiling;
import dev.mc3.profile.Mc3Profiling.Metric;
import dev.mc3.server.storage.StoredBlockEntity;
import dev.mc3.server.storage.StoredTick;

import it.unimi.dsi.fastutil.shorts.ShortList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.carver.ConfiguredWorldCarver;
import net.minecraft.world.ticks.ProtoChunkTicks;

import org.jspecify.annotations.Nullable;

/** A chunk generator that builds the world from a vertical stack of {@link Layer}s. */
public final class LayeredChunkGenerator extends ChunkGenerator {
    /**
     * Serializes the generator as one "layers" field in the layer stack's format; decoding runs
     * the constructor, so its checks apply to loaded worlds too.
     */
    public static final MapCodec<LayeredChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Layer.STACK_CODEC.fieldOf("layers").forGetter(LayeredChunkGenerator::layers)
    ).apply(instance, LayeredChunkGenerator::new));

    /** Cubes filled together by one terrain batch, from {@link #terrainBatchMinCubeY}. */
    public static final int BATCH_CUBES = 24;
    /** A cave of the stand-in's carver ends within 50 blocks of its start. */
    private static final int CARVER_RADIUS = 4;
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();

    /**
     * Immutable copy in stack order; that order decides which layer wins where two cover the same
     * Y, for blocks and for biomes alike.
     */
    private final List<Layer> layers;
    /**
     * One palette factory shared by every section this generator creates, built with the biome the
     * first layer's source yields at the origin.
     */
    private final PalettedContainerFactory containers;

    /**
     * An empty list throws at getFirst; the first layer's biome source becomes the one the base
     * generator reports.
     */
    public LayeredChunkGenerator(List<Layer> layers) {
        super(layers.getFirst().biomeSource());
        this.layers = List.copyOf(layers);
        this.layers.forEach(Layer::requireRepeatableBand);
        this.containers = new PalettedContainerFactory(biomeSource.getNoiseBiome(0, 0, 0));
    }

    @Override
    protected MapCodec<LayeredChunkGenerator> codec() {
        return CODEC;
    }

    public List<Layer> layers() {
        return layers;
    }

    /**
     * floorDiv rounds negatives toward minus infinity: cube 30 maps to 24, cube -1 maps to -24
     * rather than 0.
     */
    public static int terrainBatchMinCubeY(int cubeY) {
        return Math.floorDiv(cubeY, BATCH_CUBES) * BATCH_CUBES;
    }

    /**
     * The list is empty in a gap between layers and has several entries where layers overlap.
     */
    public List<Integer> layerIndicesForCube(CubePos position) {
        List<Integer> indices = new ArrayList<>(1);
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).containsCubeY(position.y())) indices.add(i);
        }
        return indices;
    }

    /**
     * Batches start from these all-air cubes, so cubes no layer reaches stay empty.
     */
    public GeneratedNoiseCube emptyFullGap(CubePos position, RandomState randomState) {
        return new GeneratedNoiseCube(position, new LevelChunkSection(containers));
    }

    /** The 24 cubes of the terrain batch holding {@code anyCube}, bottom first: noise, surface, carvers. */
    public CompletableFuture<List<GeneratedNoiseCube>> fillCubeBatchThroughCarvers(Blender blender, RandomState randomState,
            StructureManager structureManager, CubePos anyCube, long biomeZoomSeed, long worldSeed) {
        long started = Mc3Profiling.begin();
        // Example: anyCube y 30 gives minCubeY 24 and the block range 384 to 767.
        int minCubeY = terrainBatchMinCubeY(anyCube.y());
        int minY = minCubeY << 4;
        int maxY = minY + BATCH_CUBES * 16 - 1;
        // Cube X and Z serve as chunk coordinates, since a cube column spans exactly one 16-wide
        // chunk column.
        ChunkPos column = new ChunkPos(anyCube.x(), anyCube.z());
        List<GeneratedNoiseCube> cubes = new ArrayList<>(BATCH_CUBES);
        for (int i = 0; i < BATCH_CUBES; i++) {
            cubes.add(emptyFullGap(CubePos.of(column.x(), minCubeY + i, column.z()), randomState));
        }
        List<CompletableFuture<Runnable>> stages = new ArrayList<>();
        long noiseStarted = Mc3Profiling.begin();
        for (Layer layer : layers) {
            // Layers that miss the batch add no stage; lo and hi clamp each overlap to the batch,
            // so only that slice is generated.
            if (!layer.intersects(minY, maxY)) continue;
            int lo = Math.max(layer.minY(), minY);
            int hi = Math.min(layer.maxY(), maxY);
            // Noise runs synchronously here, inside the noise-fill timing; only surfacing and
            // carving are handed to the dispatcher.
            ProtoChunk chunk = fillNoise(layer, column, lo, hi);
            stages.add(SurfaceLayerDispatcher.SHARED.supplyBounded(() -> surface(layer, chunk, lo, hi)).thenApply(done -> {
                // Carving follows surfacing on the same chunk, on whichever thread completed the
                // surface step.
                if (layer.rules().carvers()) carve(layer, chunk, lo, worldSeed);
                // The copy is returned rather than run, so no two layers write the sections
                // concurrently; air is skipped, so a layer never erases blocks an earlier one
                // copied. (y >> 4) - minCubeY stays within 0..23 because y lies inside the batch.
                return () -> forEachBlock(lo, hi, (x, y, z) -> {
                    BlockState state = chunk.getBlockState(new BlockPos(x, layer.generatorY(y), z));
                    if (!state.isAir()) cubes.get((y >> 4) - minCubeY).section().setBlockState(x, y & 15, z, state);
                });
            }));
        }
        Mc3Profiling.record(Metric.WORLDGEN_NOISE_FILL, noiseStarted, 1L, null);
        return CompletableFuture.allOf(stages.toArray(CompletableFuture[]::new)).thenApply(done -> {
            // Copies run one after another in layer order only after every stage completes, so
            // where layers overlap, the later layer's solid blocks win.
            stages.forEach(stage -> stage.join().run());
            cubes.forEach(this::fillBiomes);
            Mc3Profiling.record(Metric.WORLDGEN_TERRAIN_BATCH, started, 1L, null);
            return cubes;
        });
    }

    /** The top non-air noise block of the layer's column, below its {@code minY} if none. */
    public int spawnDiagnosticNoiseTop(int layerIndex, int blockX, int blockZ, RandomState randomState) {
        Layer layer = layers.get(layerIndex);
        // Scans down from the layer's top while the noise yields air; an all-air column returns
        // minY - 1.
        int y = layer.maxY();
        while (y >= layer.minY() && noiseBlock(layer, blockX, y, blockZ).isAir()) y--;
        return y;
    }

    /** Caps a spawn-search top at the primary layer's top. */
    public int capSpawnSearchTop(int top) {
        // Only the first primary layer in stack order counts; with none, the top passes through
        // unchanged.
        for (Layer layer : layers) {
            if (layer.primary()) return Math.min(top, layer.maxY());
        }
        return top;
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState,
            StructureManager structureManager, ChunkAccess chunk) {
        long seed = randomState.legacyLevelSeed();
        List<CompletableFuture<List<GeneratedNoiseCube>>> batches = new ArrayList<>();
        // Example: a chunk spanning blocks -64 to 319 covers cubes -4 to 19, so batches start at
        // -24 and 0, and the loop stops at 24.
        for (int cubeY = terrainBatchMinCubeY(chunk.getMinY() >> 4); cubeY <= chunk.getMaxY() >> 4; cubeY += BATCH_CUBES) {
            batches.add(fillCubeBatchThroughCarvers(blender, randomState, structureManager,
                    CubePos.of(chunk.getPos().x(), cubeY, chunk.getPos().z()), BiomeManager.obfuscateSeed(seed), seed));
        }
        return CompletableFuture.allOf(batches.toArray(CompletableFuture[]::new)).thenApply(done -> {
            batches.forEach(batch -> batch.join().forEach(cube -> {
                int index = chunk.getSectionIndex(cube.position().y() << 4);
                // In that example, batch cubes -24 to -5 and 20 to 23 fall outside the chunk's
                // sections and are dropped by this check.
                if (index >= 0 && index < chunk.getSectionsCount()) chunk.getSections()[index] = cube.section();
            }));
            return chunk;
        });
    }

    /** The layer's noise over world y {@code lo..hi} in a chunk of generator coordinates. */
    private ProtoChunk fillNoise(Layer layer, ChunkPos column, int lo, int hi) {
        long started = Mc3Profiling.begin();
        // The scratch chunk covers whole sections, from the one holding generatorY(lo) to the one
        // holding generatorY(hi), so every block written at generator Y lands inside it.
        int minSection = layer.generatorY(lo) >> 4;
        ProtoChunk chunk = new ProtoChunk(column, UpgradeData.EMPTY, null, new ProtoChunkTicks<>(), new ProtoChunkTicks<>(),
                new LayerHeightAccessor(minSection << 4, ((layer.generatorY(hi) >> 4) - minSection + 1) << 4), containers, null);
        // Noise is sampled at world X, Z and world Y but stored at local X, Z and generator Y; air
        // is not written.
        forEachBlock(lo, hi, (x, y, z) -> {
            BlockState state = noiseBlock(layer, column.getMinBlockX() + x, y, column.getMinBlockZ() + z);
            if (!state.isAir()) chunk.setBlockState(new BlockPos(x, layer.generatorY(y), z), state, 0);
        });
        Mc3Profiling.record(Metric.WORLDGEN_LAYER_NOISE, started, chunk.getSectionsCount(), layer.stableKey());
        return chunk;
    }

    /** The top solid block of each run under air becomes grass, the three below it dirt. */
    private static ProtoChunk surface(Layer layer, ProtoChunk chunk, int lo, int hi) {
        long started = Mc3Profiling.begin();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // i packs the column: x = i & 15, z = i >> 4, so all 256 columns are covered.
        for (int i = 0; i < 256; i++) {
            BlockState above = AIR;
            int dirt = 0;
            // The scan starts four blocks above hi and reads the noise directly there, so a solid
            // top of the window counts as surface only when the noise above it is air.
            for (int y = hi + 4; y >= lo; y--) {
                BlockState state = y <= hi ? chunk.getBlockState(pos.set(i & 15, layer.generatorY(y), i >> 4))
                        : noiseBlock(layer, chunk.getPos().getMinBlockX() + (i & 15), y, chunk.getPos().getMinBlockZ() + (i >> 4));
                if (!state.blocksMotion()) {
                    dirt = 0;
                } else if (above.isAir() || dirt > 0) {
                    // Blocks above hi are only read, never written.
                    if (y <= hi) chunk.setBlockState(pos, (above.isAir() ? Blocks.GRASS_BLOCK : Blocks.DIRT).defaultBlockState(), 0);
                    dirt = above.isAir() ? 3 : dirt - 1;
                }
                above = state;
            }
        }
        Mc3Profiling.record(Metric.WORLDGEN_SURFACE, started, 1L, layer.stableKey());
        return chunk;
    }

    private static void carve(Layer layer, ProtoChunk chunk, int lo, long worldSeed) {
        long started = Mc3Profiling.begin();
        ChunkPos column = chunk.getPos();
        // One carver list serves the whole window: the biome at the column's minimum corner, at lo
        // mapped to generator quart Y.
        var carvers = layer.biomeSource().getNoiseBiome(QuartPos.fromBlock(column.getMinBlockX()),
                layer.generatorQuartY(QuartPos.fromBlock(lo)), QuartPos.fromBlock(column.getMinBlockZ()))
                .value().getGenerationSettings().carvers();
        WorldgenRandom random = new WorldgenRandom(0L);
        // Each of the 81 chunks within four columns on both axes may start a carve that reaches
        // into this chunk.
        for (int dx = -CARVER_RADIUS; dx <= CARVER_RADIUS; dx++) {
            for (int dz = -CARVER_RADIUS; dz <= CARVER_RADIUS; dz++) {
                ChunkPos source = new ChunkPos(column.x() + dx, column.z() + dz);
                for (int i = 0; i < carvers.size(); i++) {
                    ConfiguredWorldCarver<?> carver = carvers.get(i).value();
                    // The seed comes only from worldSeed + i and the source column, so a given
                    // source and carver make the same start decision in every chunk they reach.
                    random.setLargeFeatureSeed(worldSeed + i, source.x(), source.z());
                    if (carver.isStartChunk(random)) carver.carve(chunk, random, source);
                }
            }
        }
        Mc3Profiling.record(Metric.WORLDGEN_CARVERS, started, 1L, layer.stableKey());
    }

    private void fillBiomes(GeneratedNoiseCube cube) {
        List<Integer> indices = layerIndicesForCube(cube.position());
        // A cube outside every layer keeps the biomes its section was created with.
        if (indices.isEmpty()) return;
        cube.section().fillBiomesFromNoise((quartX, quartY, quartZ) -> {
            Layer layer = layers.get(indices.getFirst());
            // Each quart starts with the first covering layer and is reassigned to the last one
            // whose range holds the quart's block Y.
            for (int index : indices) if (layers.get(index).contains(QuartPos.toBlock(quartY))) layer = layers.get(index);
            return layer.biomeSource().getNoiseBiome(quartX, layer.generatorQuartY(quartY), quartZ);
        }, cube.position().x() << 2, cube.position().y() << 2, cube.position().z() << 2);
    }

    private static BlockState noiseBlock(Layer layer, int x, int y, int z) {
        // Positions outside the layer, or past its generation height counted from minY, yield air.
        if (!layer.contains(y) || y - layer.minY() >= layer.generationHeight()) return AIR;
        // A repeating layer folds the generator Y back into its native band before density is
        // sampled.
        int generatorY = layer.repeatsNativeBand() ? layer.repeatBandY(layer.generatorY(y)) : layer.generatorY(y);
        NoiseGeneratorSettings settings = layer.settings().value();
        if (settings.finalDensity().compute(new DensityFunction.SinglePointContext(x, generatorY, z)) > 0) {
            return settings.defaultBlock();
        }
        // Non-solid positions below sea level, compared in generator Y, get the default fluid.
        return generatorY < settings.seaLevel() ? settings.defaultFluid() : AIR;
    }

    private static void forEachBlock(int lo, int hi, BlockVisitor visitor) {
        // Visits Y bottom-up, and within each Y all 256 columns with x varying fastest.
        for (int y = lo; y <= hi; y++) {
            for (int i = 0; i < 256; i++) visitor.visit(i & 15, y, i >> 4);
        }
    }

    private interface BlockVisitor {
        void visit(int x, int y, int z);
    }

    /** One cube of pristine terrain. */
    public record GeneratedNoiseCube(CubePos position, LevelChunkSection section) {
    }

    /** One fully generated cube, ready to be installed and sent. */
    public record GeneratedFullCube(CubePos position, int layerIndex, LevelChunkSection section, ShortList postProcessing,
                                    byte @Nullable [] skyLight, byte[] blockLight, List<StoredBlockEntity> blockEntities,
                                    List<StoredTick> blockTicks, List<StoredTick> fluidTicks, ChunkStatus status) {
    }
}

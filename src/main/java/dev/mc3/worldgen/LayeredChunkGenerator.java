package dev.mc3.worldgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.mc3.api.cube.CubePos;
import dev.mc3.server.storage.StoredBlockEntity;
import dev.mc3.server.storage.StoredTick;

import it.unimi.dsi.fastutil.shorts.ShortList;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

import org.jspecify.annotations.Nullable;

/** A chunk generator that builds the world from a vertical stack of {@link Layer}s. */
public final class LayeredChunkGenerator extends ChunkGenerator {
    public static final MapCodec<LayeredChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Layer.STACK_CODEC.fieldOf("layers").forGetter(LayeredChunkGenerator::layers)
    ).apply(instance, LayeredChunkGenerator::new));

    private final List<Layer> layers;

    public LayeredChunkGenerator(List<Layer> layers) {
        super(layers.getFirst().biomeSource());
        this.layers = List.copyOf(layers);
    }

    @Override
    protected MapCodec<LayeredChunkGenerator> codec() {
        return CODEC;
    }

    public List<Layer> layers() {
        return layers;
    }

    public static int terrainBatchMinCubeY(int cubeY) {
        return Math.floorDiv(cubeY, 24) * 24;
    }

    public List<Integer> layerIndicesForCube(CubePos position) {
        throw new UnsupportedOperationException();
    }

    public GeneratedNoiseCube emptyFullGap(CubePos position, RandomState randomState) {
        throw new UnsupportedOperationException();
    }

    public CompletableFuture<List<GeneratedNoiseCube>> fillCubeBatchThroughCarvers(Blender blender, RandomState randomState,
            StructureManager structureManager, CubePos anyCube, long biomeZoomSeed, long worldSeed) {
        throw new UnsupportedOperationException();
    }

    public int spawnDiagnosticNoiseTop(int layerIndex, int blockX, int blockZ, RandomState randomState) {
        throw new UnsupportedOperationException();
    }

    public int capSpawnSearchTop(int top) {
        throw new UnsupportedOperationException();
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState,
            StructureManager structureManager, ChunkAccess chunk) {
        throw new UnsupportedOperationException();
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

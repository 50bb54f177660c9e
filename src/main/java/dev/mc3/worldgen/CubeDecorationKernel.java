package dev.mc3.worldgen;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.ticks.ScheduledTick;

import org.jspecify.annotations.Nullable;

/** Decorates the member columns of an anchor group over pristine terrain. */
public final class CubeDecorationKernel {
    private final LayeredChunkGenerator generator;
    private final RegistryAccess registries;
    private final CubeWorldGenRegion.TerrainSource terrain;
    private final StructureManagerFactory structureManagers;
    private final RandomState randomState;
    private final long worldSeed;
    private final PalettedContainerFactory containerFactory;
    private final @Nullable ServerLevel level;

    public CubeDecorationKernel(LayeredChunkGenerator generator, RegistryAccess registries,
                                CubeWorldGenRegion.TerrainSource terrain, StructureManagerFactory structureManagers,
                                RandomState randomState, long worldSeed, PalettedContainerFactory containerFactory,
                                @Nullable ServerLevel level) {
        this.generator = generator;
        this.registries = registries;
        this.terrain = terrain;
        this.structureManagers = structureManagers;
        this.randomState = randomState;
        this.worldSeed = worldSeed;
        this.containerFactory = containerFactory;
        this.level = level;
    }

    public Map<ChunkPos, DecoratedCubeSpan> decorateGroup(ChunkPos anchor, List<ChunkPos> memberColumns,
                                                          int minCubeY, int maxCubeY) {
        throw new UnsupportedOperationException();
    }

    /** Makes the structure manager features see while decorating a region. */
    @FunctionalInterface
    public interface StructureManagerFactory {
        StructureManager create(WorldGenLevel region);
    }

    /** The harvest of one member column over a cube span. */
    public record DecoratedCubeSpan(ChunkPos column, int minCubeY, int maxCubeY,
                                    Int2ObjectMap<LevelChunkSection> sections,
                                    Int2ObjectMap<LevelChunkSection> windowSections,
                                    Map<BlockPos, BlockEntity> blockEntities,
                                    Map<BlockPos, CompoundTag> blockEntityNbts,
                                    List<ScheduledTick<Block>> blockTicks,
                                    List<ScheduledTick<Fluid>> fluidTicks,
                                    List<Entity> entities,
                                    Int2ObjectMap<short[]> postProcessing,
                                    List<CubeWorldGenRegion.SwallowedWrite> swallowedWrites,
                                    long sectionCopies) {
    }
}

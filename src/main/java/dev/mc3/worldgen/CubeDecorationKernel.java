/*
 * Decorates each member column of a tile with its biomes' placed features on top of pristine
 * terrain, and returns one harvest per column. For each column, decorate builds a
 * CubeWorldGenRegion over the cube span plus a one-cube halo and marks which window cubes a
 * decorating layer covers. It then replays the features of every origin column within
 * FEATURE_ORIGIN_RADIUS, seeded per chunk and per feature. Finally it copies out the span's
 * sections and keeps only the block entities, ticks and entities that land in the span. Heightmap
 * and filter modifiers are evaluated against the region through accessor interfaces, and all other
 * modifiers use their own getPositions.
 */
package dev.mc3.worldgen;

import dev.mc3.api.cube.CubePos;
import dev.mc3.mixin.worldgen.HeightmapPlacementAccessor;
import dev.mc3.mixin.worldgen.PlacementFilterInvoker;
import dev.mc3.profile.Mc3Profiling;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.placement.HeightmapPlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.ticks.ScheduledTick;

import org.jspecify.annotations.Nullable;

/** Decorates the member columns of an anchor group over pristine terrain. */
public final class CubeDecorationKernel {
    /** Cubes loaded above and below the span for features that reach out of their origin cube. */
    private static final int VERTICAL_HALO = 1;

    private final LayeredChunkGenerator generator;
    private final RegistryAccess registries;
    private final CubeWorldGenRegion.TerrainSource terrain;
    private final StructureManagerFactory structureManagers;
    private final RandomState randomState;
    private final long worldSeed;
    private final PalettedContainerFactory containerFactory;
    /**
     * May be null. It is handed unchanged to each region this kernel builds.
     */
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

    /** Decorates each member column over the cube span and harvests it. */
    public Map<ChunkPos, DecoratedCubeSpan> decorateGroup(ChunkPos anchor, List<ChunkPos> memberColumns,
                                                          int minCubeY, int maxCubeY) {
        // The result follows the order of memberColumns. A column listed twice is decorated twice,
        // and its later span is kept.
        Map<ChunkPos, DecoratedCubeSpan> spans = new LinkedHashMap<>();
        for (ChunkPos column : memberColumns) {
            spans.put(column, decorate(column, minCubeY, maxCubeY));
        }
        return spans;
    }

    private DecoratedCubeSpan decorate(ChunkPos column, int minCubeY, int maxCubeY) {
        // A span of cubes 3 to 5 gives a window of 2 to 6, clamped to the cube coordinate limits.
        int windowMin = Math.max(CubePos.MIN_CUBE_COORDINATE, minCubeY - VERTICAL_HALO);
        int windowMax = Math.min(CubePos.MAX_CUBE_COORDINATE, maxCubeY + VERTICAL_HALO);
        // The span keeps what lands in its own cubes; the halo and the other window columns are context.
        Predicate<BlockPos> inSpan = pos -> pos.getX() >> 4 == column.x() && pos.getZ() >> 4 == column.z()
                && pos.getY() >> 4 >= minCubeY && pos.getY() >> 4 <= maxCubeY;
        // Indexed by cubeY minus windowMin, so in a window of 2 to 6, cube 4 sits at index 2.
        boolean[] decorates = new boolean[windowMax - windowMin + 1];
        Layer seaLayer = null;
        for (int cubeY = windowMin; cubeY <= windowMax; cubeY++) {
            for (int index : generator.layerIndicesForCube(CubePos.of(column.x(), cubeY, column.z()))) {
                Layer layer = generator.layers().get(index);
                if (layer.rules().decoration()) {
                    decorates[cubeY - windowMin] = true;
                    // The lowest decorating layer found in the window supplies the sea level.
                    seaLayer = seaLayer == null ? layer : seaLayer;
                }
            }
        }
        // Without a decorating layer no feature runs, so the sea level is never read.
        int seaLevel = seaLayer == null ? minCubeY << 4 : seaLayer.settings().value().seaLevel() + seaLayer.shift();
        // One random is shared by the region and by every feature placement. placeColumnFeatures
        // reseeds it per origin column and per feature.
        WorldgenRandom random = new WorldgenRandom(worldSeed);
        CubeWorldGenRegion region = new CubeWorldGenRegion(column, minCubeY, maxCubeY, windowMin, windowMax,
                terrain, worldSeed, registries, containerFactory, seaLevel, random, level);
        // With no decorating layer in the window, the sections come out as pristine terrain.
        if (seaLayer != null) {
            placeFeatures(region, random, column, windowMin, decorates);
        }
        Int2ObjectMap<LevelChunkSection> sections = new Int2ObjectOpenHashMap<>();
        Int2ObjectMap<LevelChunkSection> windowSections = new Int2ObjectOpenHashMap<>();
        Int2ObjectMap<short[]> postProcessing = new Int2ObjectOpenHashMap<>();
        for (int cubeY = windowMin; cubeY <= windowMax; cubeY++) {
            // windowSections holds every window cube, including the halo. sections and
            // postProcessing cover only the span, and postProcessing only where the region reports
            // positions.
            windowSections.put(cubeY, region.section(cubeY));
            if (cubeY >= minCubeY && cubeY <= maxCubeY) {
                sections.put(cubeY, region.section(cubeY));
                short[] positions = region.postProcessing(cubeY);
                if (positions != null) {
                    postProcessing.put(cubeY, positions);
                }
            }
        }
        // Block entities, their NBT, ticks and entities are cut down to the span. Swallowed writes
        // and the section copy count are passed through whole.
        return new DecoratedCubeSpan(column, minCubeY, maxCubeY, sections, windowSections,
                inSpan(region.placedBlockEntities(), inSpan), inSpan(region.placedBlockEntityNbts(), inSpan),
                region.scheduledBlockTicks().stream().filter(tick -> inSpan.test(tick.pos())).toList(),
                region.scheduledFluidTicks().stream().filter(tick -> inSpan.test(tick.pos())).toList(),
                region.freshEntities().stream().filter(entity -> inSpan.test(entity.blockPosition())).toList(),
                postProcessing, region.swallowedWrites(), region.sectionCopies());
    }

    /**
     * Places the features of every origin column within {@link CubeWorldGenRegion#FEATURE_ORIGIN_RADIUS} of
     * the member column, so that those started beside or below reach into its span.
     */
    private void placeFeatures(CubeWorldGenRegion region, WorldgenRandom random, ChunkPos column,
                               int windowMin, boolean[] decorates) {
        long started = Mc3Profiling.begin();
        int radius = CubeWorldGenRegion.FEATURE_ORIGIN_RADIUS;
        long placed = 0;
        // A radius of r visits (2r+1)^2 origin columns, including the member column itself.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                placed += placeColumnFeatures(region, random, new ChunkPos(column.x() + dx, column.z() + dz),
                        windowMin, decorates);
            }
        }
        // placed counts the features whose place call returned true.
        Mc3Profiling.record(Mc3Profiling.Metric.WORLDGEN_DECORATION, started, placed, column);
    }

    /**
     * Places the features of the biomes in the origin column's decorated cubes, once each, seeded as the
     * game seeds that chunk, with origins in the column and the decorated cubes of the window.
     */
    private long placeColumnFeatures(CubeWorldGenRegion region, WorldgenRandom random, ChunkPos source,
                                     int windowMin, boolean[] decorates) {
        // Section index cube is read as window cube windowMin + cube, matching the decorates
        // index.
        ChunkAccess chunk = region.getChunk(source.x(), source.z());
        // Each feature is kept once per origin column, in the order it is first seen bottom-up.
        // That order fixes the index it is seeded with.
        Set<PlacedFeature> features = new LinkedHashSet<>();
        for (int cube = 0; cube < decorates.length; cube++) {
            LevelChunkSection section = chunk.getSection(cube);
            // The 64 biome cells form a 4×4×4 grid with x in bits 0-1, y in bits 2-3 and z above,
            // so i=37 reads cell (1,1,2).
            for (int i = 0; decorates[cube] && i < 64; i++) {
                section.getNoiseBiome(i & 3, i >> 2 & 3, i >> 4).value().getGenerationSettings().features()
                        .forEach(feature -> features.add(feature.value()));
            }
        }
        // Seeded from the world seed and the origin chunk's minimum block X and Z.
        long decorationSeed = random.setDecorationSeed(worldSeed, source.getMinBlockX(), source.getMinBlockZ());
        // Every feature starts at the chunk's minimum corner at the bottom of the window, and its
        // modifiers then move it.
        BlockPos start = new BlockPos(source.getMinBlockX(), windowMin << 4, source.getMinBlockZ());
        int index = 0;
        long placed = 0;
        for (PlacedFeature feature : features) {
            // Each feature gets its running index with step 0.
            random.setFeatureSeed(decorationSeed, index++, 0);
            PlacementContext context = new PlacementContext(region, generator, Optional.of(feature));
            List<BlockPos> origins = List.of(start);
            for (PlacementModifier modifier : feature.placement()) {
                // Each modifier maps every current position to zero or more positions, and the
                // next modifier works on the result.
                origins = origins.stream().flatMap(pos -> positions(modifier, context, region, random, pos)).toList();
            }
            for (BlockPos origin : origins) {
                // The build-height test runs first, so an origin outside the region never reaches
                // the decorates lookup. Origins in cubes with no decorating layer are dropped.
                if (!region.isOutsideBuildHeight(origin) && decorates[(origin.getY() >> 4) - windowMin]
                        && feature.feature().value().place(region, generator, random, origin)) {
                    placed++;
                }
            }
        }
        return placed;
    }

    private static Stream<BlockPos> positions(PlacementModifier modifier, PlacementContext context,
                                              CubeWorldGenRegion region, RandomSource random, BlockPos pos) {
        if (modifier instanceof HeightmapPlacement) {
            // The height comes from the region's heightmap of the modifier's type. A height not
            // above the region's minimum Y yields no position.
            int y = region.getHeight(((HeightmapPlacementAccessor) (Object) modifier).mc3$heightmap(),
                    pos.getX(), pos.getZ());
            return y > region.getMinY() ? Stream.of(new BlockPos(pos.getX(), y, pos.getZ())) : Stream.empty();
        }
        if (modifier instanceof PlacementFilter) {
            // A filter keeps or drops the position according to its invoked shouldPlace.
            return ((PlacementFilterInvoker) (Object) modifier).mc3$shouldPlace(context, random, pos)
                    ? Stream.of(pos) : Stream.empty();
        }
        return modifier.getPositions(context, random, pos);
    }

    /**
     * Keeps the entries whose position passes the predicate, in their original order.
     */
    private static <T> Map<BlockPos, T> inSpan(Map<BlockPos, T> placed, Predicate<BlockPos> inSpan) {
        Map<BlockPos, T> kept = new LinkedHashMap<>();
        placed.forEach((pos, value) -> {
            if (inSpan.test(pos)) {
                kept.put(pos, value);
            }
        });
        return kept;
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

package dev.mc3.worldgen;

import dev.mc3.api.cube.CubePos;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.shorts.ShortList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.attribute.EnvironmentAttributeReader;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.LightChunk;
import net.minecraft.world.level.chunk.LightChunkGetter;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LayerLightEventListener;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.ticks.LevelTickAccess;
import net.minecraft.world.ticks.ProtoChunkTicks;
import net.minecraft.world.ticks.ScheduledTick;
import net.minecraft.world.ticks.TickPriority;

import org.jspecify.annotations.Nullable;

/**
 * A cube-native {@link WorldGenLevel} for feature decoration.
 *
 * <p>The region copies the terrain sections of a 5×5 window of column-chunks around the target
 * column, spanning the loaded cube window vertically. Writes land only inside that window; writes
 * outside it are recorded as {@link SwallowedWrite}s. A further ring of columns can be read but not
 * written. Ticks and entities inside the window are collected for the caller. Sky light is reported
 * as fully exposed. Calls that need a real level fail with {@code UnsupportedOperationException}
 * when the region was built without one.
 */
public final class CubeWorldGenRegion implements WorldGenLevel {

    /** Radius, in column-chunks, of the feature-origin window. */
    public static final int FEATURE_ORIGIN_RADIUS = 1;

    /**
     * The writable window reaches {@value #READ_RADIUS} column-chunks from the target column on
     * each side, giving a 5×5 window.
     */
    public static final int READ_RADIUS = 2;

    /**
     * Radius, in column-chunks from the target column, of the ring around the writable window whose
     * columns are readable but never writable.
     */
    public static final int READ_ONLY_RING_RADIUS = 8;

    /**
     * Produces the section backing a column-chunk at a requested cube-stack Y. The region copies
     * each section into its own columns, so generated terrain is never mutated through it.
     */
    @FunctionalInterface
    public interface TerrainSource {
        /**
         * Called once per window cube for every column of the window, lazily for read-only ring
         * columns, and again on every biome lookup with an unclamped cube Y. The result must never
         * be null, because its containers are dereferenced straight away.
         */
        LevelChunkSection section(int chunkX, int chunkZ, int cubeY);
    }

    /** An out-of-window block write swallowed by the cube region. */
    public record SwallowedWrite(BlockPos pos, BlockState state) {}

    private final ChunkPos targetColumn;
    private final int targetMinCubeY;
    private final int targetMaxCubeY;
    private final int windowMinCubeY;
    private final int windowMaxCubeY;
    /** Lowest block Y and block height of the loaded cube window. */
    private final int minY;
    private final int height;
    private final TerrainSource terrain;
    private final long seed;
    private final RegistryAccess registryAccess;
    private final PalettedContainerFactory containerFactory;
    private final int seaLevel;
    private final RandomSource random;
    private final @Nullable ServerLevel level;
    private final BiomeManager biomeManager;
    private final LevelLightEngine lightEngine;

    /** The columns of the writable window, keyed by packed column-chunk position. */
    private final Long2ObjectMap<ProtoChunk> columns = new Long2ObjectOpenHashMap<>();
    /**
     * Filled lazily by readOnlyRingColumn; a key is only ever added after isWithinReadOnlyRing
     * accepted that column.
     */
    private final Long2ObjectMap<ProtoChunk> readOnlyRing = new Long2ObjectOpenHashMap<>();
    /** Cache of empty columns handed out for column-chunks beyond the horizontal world boundary. */
    private final Long2ObjectMap<ProtoChunk> outsideWorldColumns = new Long2ObjectOpenHashMap<>();
    /**
     * Inclusive bounds of the writable window after clamping to the cube coordinate range, so at
     * the world edge the window can be narrower than 5×5.
     */
    private final int minWindowChunkX;
    private final int maxWindowChunkX;
    private final int minWindowChunkZ;
    private final int maxWindowChunkZ;

    /** Block writes that fell outside the writable window. */
    private final List<SwallowedWrite> swallowedWrites = new ArrayList<>();

    /** Ticks scheduled inside the window. */
    private final List<ScheduledTick<Block>> blockTicks = new ArrayList<>();
    private final List<ScheduledTick<Fluid>> fluidTicks = new ArrayList<>();
    private final List<Entity> freshEntities = new ArrayList<>();

    /**
     * Each accessor appends to the list that scheduledBlockTicks and scheduledFluidTicks snapshot.
     */
    private final LevelTickAccess<Block> blockTickAccess = new RegionTickAccess<>(blockTicks);
    private final LevelTickAccess<Fluid> fluidTickAccess = new RegionTickAccess<>(fluidTicks);

    /**
     * Counts every section copied, including the lazily built ring columns.
     */
    private long sectionCopies;
    private long subTickCount;
    private @Nullable Supplier<String> currentlyGenerating;

    /**
     * @param targetColumn       the target cube column the region exposes as its anchor
     * @param targetMinCubeY     the requested cube-stack span's low floor
     * @param targetMaxCubeY     the requested cube-stack span's high ceiling
     * @param windowMinCubeY     the loaded cube-stack bottom floor
     * @param windowMaxCubeY     the loaded cube-stack top ceiling
     * @param terrain            the terrain source for the window and its read-only ring
     * @param level              the real {@link ServerLevel}; {@code null} makes level-backed calls
     *                           throw
     */
    public CubeWorldGenRegion(
            ChunkPos targetColumn,
            int targetMinCubeY,
            int targetMaxCubeY,
            int windowMinCubeY,
            int windowMaxCubeY,
            TerrainSource terrain,
            long seed,
            RegistryAccess registryAccess,
            PalettedContainerFactory containerFactory,
            int seaLevel,
            RandomSource random,
            @Nullable ServerLevel level) {
        // The target span must be non-empty and lie within the loaded window, for example window
        // [-4, 3] with target [0, 0]. Otherwise minY, height and the section indexing below would
        // not cover the target.
        if (targetMinCubeY > targetMaxCubeY
                || windowMinCubeY > targetMinCubeY
                || windowMaxCubeY < targetMaxCubeY) {
            throw new IllegalArgumentException("Cube region window [" + windowMinCubeY + ", "
                    + windowMaxCubeY + "] must contain the target span ["
                    + targetMinCubeY + ", " + targetMaxCubeY + "]");
        }
        Objects.requireNonNull(targetColumn, "targetColumn");
        // Reject a target span or window that lies outside the world boundary.
        if (!CubePos.isInBounds(targetColumn.x(), targetMinCubeY, targetColumn.z())
                || !CubePos.isInBounds(targetColumn.x(), targetMaxCubeY, targetColumn.z())
                || !CubePos.isInBounds(targetColumn.x(), windowMinCubeY, targetColumn.z())
                || !CubePos.isInBounds(targetColumn.x(), windowMaxCubeY, targetColumn.z())) {
            throw new IllegalArgumentException("Cube region target/window lies outside the world boundary: "
                    + targetColumn + " target=[" + targetMinCubeY + ", " + targetMaxCubeY + "]"
                    + " window=[" + windowMinCubeY + ", " + windowMaxCubeY + "]");
        }
        this.targetColumn = targetColumn;
        this.targetMinCubeY = targetMinCubeY;
        this.targetMaxCubeY = targetMaxCubeY;
        this.windowMinCubeY = windowMinCubeY;
        this.windowMaxCubeY = windowMaxCubeY;
        // A cube is 16 blocks tall. For example, windowMinCubeY -4 and windowMaxCubeY 3 give minY
        // -64 and height 8 × 16 = 128.
        this.minY = windowMinCubeY << 4;
        this.height = (windowMaxCubeY - windowMinCubeY + 1) << 4;
        this.terrain = Objects.requireNonNull(terrain, "terrain");
        this.seed = seed;
        this.registryAccess = Objects.requireNonNull(registryAccess, "registryAccess");
        this.containerFactory = Objects.requireNonNull(containerFactory, "containerFactory");
        this.seaLevel = seaLevel;
        this.random = Objects.requireNonNull(random, "random");
        this.level = level;
        this.biomeManager = new BiomeManager(this, BiomeManager.obfuscateSeed(seed));
        this.lightEngine = new WorldgenLightEngine(new RegionLightChunkGetter());

        // Clamp to the cube coordinate range so that no column is built beyond the world edge. The
        // target column itself passed isInBounds, so it always stays inside these bounds.
        int minChunkX = Math.max(CubePos.MIN_CUBE_COORDINATE, targetColumn.x() - READ_RADIUS);
        int maxChunkX = Math.min(CubePos.MAX_CUBE_COORDINATE, targetColumn.x() + READ_RADIUS);
        int minChunkZ = Math.max(CubePos.MIN_CUBE_COORDINATE, targetColumn.z() - READ_RADIUS);
        int maxChunkZ = Math.min(CubePos.MAX_CUBE_COORDINATE, targetColumn.z() + READ_RADIUS);
        this.minWindowChunkX = minChunkX;
        this.maxWindowChunkX = maxChunkX;
        this.minWindowChunkZ = minChunkZ;
        this.maxWindowChunkZ = maxChunkZ;

        // Build every column of the window, clamped to the horizontal world boundary.
        for (int x = minChunkX; x <= maxChunkX; x++) {
            for (int z = minChunkZ; z <= maxChunkZ; z++) {
                ProtoChunk column = buildColumn(x, z);
                // The key is the same packing that ChunkPos.pack(x, z) produces, which is what
                // getChunk looks up.
                columns.put(column.getPos().pack(), column);
            }
        }
    }

    /**
     * Supplies no chunks for lighting; light queries are answered by {@link WorldgenLightEngine}
     * instead, while {@link #getChunk(int, int)} still exposes the window for feature decoration.
     */
    private final class RegionLightChunkGetter implements LightChunkGetter {
        @Override
        public @Nullable LightChunk getChunkForLighting(int chunkX, int chunkZ) {
            // No chunk is ever handed to the light engine, so it stores and propagates nothing for
            // this region.
            return null;
        }

        @Override
        public BlockGetter getLevel() {
            return CubeWorldGenRegion.this;
        }
    }

    /**
     * Light engine for the worldgen read surface: sky light is fully exposed, and raw brightness is
     * full light less the given darkening.
     */
    private static final class WorldgenLightEngine extends LevelLightEngine {
        private WorldgenLightEngine(LightChunkGetter chunkProvider) {
            // Both the block-light and sky-light engines are disabled, so every answer comes from
            // the overrides below or from the base class's empty layers.
            super(chunkProvider, false, false);
        }

        @Override
        public LayerLightEventListener getLayerListener(LightLayer layer) {
            if (layer == LightLayer.SKY) {
                // Sky light is answered by a listener that reports 15 everywhere, whatever blocks
                // are placed.
                return FullSkyLightListener.INSTANCE;
            }
            return super.getLayerListener(layer);
        }

        @Override
        public int getRawBrightness(BlockPos pos, int skyDampen) {
            // Block light plays no part here. For example, skyDampen 4 gives 11, and any skyDampen
            // of 15 or more gives 0 rather than a negative value.
            return Math.max(0, 15 - skyDampen);
        }
    }

    private enum FullSkyLightListener implements LayerLightEventListener {
        INSTANCE;

        @Override
        public @Nullable DataLayer getDataLayerData(SectionPos sectionPos) {
            // No stored light data exists, so callers must fall back to getLightValue.
            return null;
        }

        @Override
        public int getLightValue(BlockPos pos) {
            return 15;
        }

        @Override
        public void checkBlock(BlockPos pos) {}

        @Override
        public boolean hasLightWork() {
            return false;
        }

        @Override
        public int runLightUpdates() {
            return 0;
        }

        @Override
        public void updateSectionStatus(SectionPos sectionPos, boolean sectionEmpty) {}

        @Override
        public void setLightEnabled(ChunkPos chunkPos, boolean enabled) {}

        @Override
        public void propagateLightSources(ChunkPos chunkPos) {}
    }

    /** Collects ticks scheduled inside the window into a list; ticks outside it are dropped. */
    private final class RegionTickAccess<T> implements LevelTickAccess<T> {
        private final List<ScheduledTick<T>> sink;

        private RegionTickAccess(final List<ScheduledTick<T>> sink) {
            this.sink = sink;
        }

        @Override
        public void schedule(final ScheduledTick<T> tick) {
            // A tick outside the writable columns or the build height is dropped silently, and the
            // caller never sees it.
            if (CubeWorldGenRegion.this.isInsideWindow(tick.pos())) {
                sink.add(tick);
            }
        }

        @Override
        public boolean hasScheduledTick(final BlockPos pos, final T type) {
            // This is a linear scan, so its cost grows with the number of scheduled ticks. The
            // type is compared by identity (==), not equals.
            for (final ScheduledTick<T> tick : sink) {
                if (tick.pos().equals(pos) && tick.type() == type) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int count() {
            return sink.size();
        }

        @Override
        public boolean willTickThisTick(final BlockPos pos, final T type) {
            // Nothing ticks while the region exists.
            return false;
        }
    }

    /**
     * Copies the terrain sections of one column across the loaded cube window into an editable
     * {@link ProtoChunk} with {@code BIOMES} status.
     */
    private ProtoChunk buildColumn(int chunkX, int chunkZ) {
        // Section index i holds cube windowMinCubeY + i. Every index lookup below subtracts
        // windowMinCubeY to match this layout.
        int sectionCount = windowMaxCubeY - windowMinCubeY + 1;
        LevelChunkSection[] sections = new LevelChunkSection[sectionCount];
        for (int i = 0; i < sectionCount; i++) {
            LevelChunkSection source = terrain.section(chunkX, chunkZ, windowMinCubeY + i);
            // Copy-on-read isolation: the returned slab is this region's own container set.
            sections[i] = new LevelChunkSection(source.getStates().copy(), source.getBiomes().copy());
            sectionCopies++;
        }
        ProtoChunk column = new ProtoChunk(
                new ChunkPos(chunkX, chunkZ),
                UpgradeData.EMPTY,
                sections,
                new ProtoChunkTicks(),
                new ProtoChunkTicks(),
                new LayerHeightAccessor(minY, height),
                containerFactory,
                null);
        // The column is marked BIOMES so that feature code sees a column that already has its
        // terrain and biomes.
        column.setPersistedStatus(ChunkStatus.BIOMES);
        return column;
    }

    /** Number of terrain sections copied into this region's columns so far. */
    public long sectionCopies() {
        return sectionCopies;
    }

    /**
     * An empty column standing in for a column-chunk beyond the horizontal world boundary, cached
     * per position.
     */
    private ProtoChunk outsideWorldColumn(final int chunkX, final int chunkZ) {
        // Repeated reads of the same off-world column return the same instance, so reads of it
        // stay consistent.
        final long packed = ChunkPos.pack(chunkX, chunkZ);
        ProtoChunk column = outsideWorldColumns.get(packed);
        if (column != null) {
            return column;
        }

        final int sectionCount = windowMaxCubeY - windowMinCubeY + 1;
        LevelChunkSection[] sections = new LevelChunkSection[sectionCount];
        for (int i = 0; i < sectionCount; i++) {
            // Fresh sections from the factory read as empty, with nothing copied from the terrain
            // source.
            sections[i] = new LevelChunkSection(containerFactory);
        }
        column = new ProtoChunk(
                new ChunkPos(chunkX, chunkZ),
                UpgradeData.EMPTY,
                sections,
                new ProtoChunkTicks(),
                new ProtoChunkTicks(),
                new LayerHeightAccessor(minY, height),
                containerFactory,
                null);
        column.setPersistedStatus(ChunkStatus.BIOMES);
        outsideWorldColumns.put(packed, column);
        return column;
    }

    private static boolean isOutsideHorizontalWorldBounds(final int chunkX, final int chunkZ) {
        // The test is per axis, so a column is outside if either X or Z falls beyond the cube
        // coordinate range.
        return !CubePos.isCubeCoordinate(chunkX) || !CubePos.isCubeCoordinate(chunkZ);
    }

    private boolean inWritableWindowChunk(final int chunkX, final int chunkZ) {
        return chunkX >= minWindowChunkX && chunkX <= maxWindowChunkX
                && chunkZ >= minWindowChunkZ && chunkZ <= maxWindowChunkZ;
    }

    /** Whether the position lies in a writable window column and within the window's build height. */
    private boolean isInsideWindow(final BlockPos pos) {
        // blockToSectionCoord shifts right by 4 and rounds toward negative infinity. For example,
        // block X -1 lies in column -1 and block X 16 in column 1.
        return inWritableWindowChunk(
                        SectionPos.blockToSectionCoord(pos.getX()),
                        SectionPos.blockToSectionCoord(pos.getZ()))
                && !isOutsideBuildHeight(pos);
    }

    /** One window cube's section of the target column. */
    public LevelChunkSection section(final int cubeY) {
        if (cubeY < windowMinCubeY || cubeY > windowMaxCubeY) {
            throw new IllegalArgumentException("Cube " + cubeY + " is outside the window");
        }
        // The target column is always present, because the constructor built it.
        return targetColumnChunk().getSection(cubeY - windowMinCubeY);
    }

    private ProtoChunk targetColumnChunk() {
        return columns.get(targetColumn.pack());
    }

    /** The block entities placed in the target column. */
    public Map<BlockPos, BlockEntity> placedBlockEntities() {
        return targetColumnChunk().getBlockEntities();
    }

    /** The pending block-entity tags of the target column. */
    public Map<BlockPos, CompoundTag> placedBlockEntityNbts() {
        return targetColumnChunk().getBlockEntityNbts();
    }

    /** The packed post-processing positions of one window cube of the target column, or null if none. */
    public short @Nullable [] postProcessing(final int cubeY) {
        if (cubeY < windowMinCubeY || cubeY > windowMaxCubeY) {
            throw new IllegalArgumentException("Cube " + cubeY + " is outside the window");
        }
        // The post-processing array is indexed like the sections, so slot 0 belongs to
        // windowMinCubeY.
        final ShortList packed = targetColumnChunk().getPostProcessing()[cubeY - windowMinCubeY];
        if (packed == null || packed.isEmpty()) {
            return null;
        }
        // The positions are copied into a new array, so later marks do not change what the caller
        // received.
        short[] result = new short[packed.size()];
        for (int i = 0; i < packed.size(); i++) {
            result[i] = packed.getShort(i);
        }
        return result;
    }

    public List<ScheduledTick<Block>> scheduledBlockTicks() {
        // This returns a snapshot. Ticks scheduled after the call do not appear in it.
        return List.copyOf(blockTicks);
    }

    public List<ScheduledTick<Fluid>> scheduledFluidTicks() {
        return List.copyOf(fluidTicks);
    }

    public List<Entity> freshEntities() {
        return List.copyOf(freshEntities);
    }

    public void recordOutOfWindowWrite(final BlockPos pos, final BlockState state) {
        swallowedWrites.add(new SwallowedWrite(pos, state));
    }

    public List<SwallowedWrite> swallowedWrites() {
        return List.copyOf(swallowedWrites);
    }

    // ---- WorldGenLevel ----

    @Override
    public @Nullable ChunkAccess getChunk(
            int chunkX, int chunkZ, ChunkStatus targetStatus, boolean loadOrGenerate) {
        // The boundary test comes first, so off-world columns never reach the window map or the
        // ring.
        if (isOutsideHorizontalWorldBounds(chunkX, chunkZ)) {
            return outsideWorldColumn(chunkX, chunkZ);
        }
        ChunkAccess column = columns.get(ChunkPos.pack(chunkX, chunkZ));
        // Unlike getChunk(int, int), this overload returns null beyond the ring instead of
        // throwing.
        if (column == null && isWithinReadOnlyRing(chunkX, chunkZ)) {
            column = readOnlyRingColumn(chunkX, chunkZ);
        }
        return column;
    }

    @Override
    public ChunkAccess getChunk(int chunkX, int chunkZ) {
        if (isOutsideHorizontalWorldBounds(chunkX, chunkZ)) {
            return outsideWorldColumn(chunkX, chunkZ);
        }
        // Columns of the read-only ring are readable context; anything beyond it is an error.
        ChunkAccess column = columns.get(ChunkPos.pack(chunkX, chunkZ));
        if (column != null) {
            return column;
        }
        if (!isWithinReadOnlyRing(chunkX, chunkZ)) {
            throw new IllegalStateException(
                    "Cube decoration read outside the 5x5 window and its read-only ring at "
                            + new ChunkPos(chunkX, chunkZ));
        }
        return readOnlyRingColumn(chunkX, chunkZ);
    }

    private boolean isWithinReadOnlyRing(final int chunkX, final int chunkZ) {
        // The ring uses the same horizontal bound check as the constructor, applied at the
        // window's lowest cube.
        if (!CubePos.isInBounds(chunkX, windowMinCubeY, chunkZ)) {
            return false;
        }
        // The distance is Chebyshev distance. For example, target (0, 0) and column (3, -5) give
        // distance 5, which lies in the ring, while distance ≤ 2 is the writable window.
        final int distance = Math.max(Math.abs(chunkX - targetColumn.x()), Math.abs(chunkZ - targetColumn.z()));
        return distance > READ_RADIUS && distance <= READ_ONLY_RING_RADIUS;
    }

    private ProtoChunk readOnlyRingColumn(final int chunkX, final int chunkZ) {
        final long key = ChunkPos.pack(chunkX, chunkZ);
        ProtoChunk column = readOnlyRing.get(key);
        // Ring columns are built on first read and then reused, so each one is copied only once.
        if (column == null) {
            column = buildColumn(chunkX, chunkZ);
            readOnlyRing.put(key, column);
        }
        return column;
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        // True beyond the world boundary, in the 5×5 window and in the read-only ring.
        return isOutsideHorizontalWorldBounds(chunkX, chunkZ)
                || inWritableWindowChunk(chunkX, chunkZ)
                || readOnlyRing.containsKey(ChunkPos.pack(chunkX, chunkZ))
                || isWithinReadOnlyRing(chunkX, chunkZ);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Positions outside the world read as void air before any chunk is touched.
        if (isOutsideWorldBounds(pos)) {
            // Void air is returned without touching any column, so an off-world read never
            // triggers the build of a ring column.
            return Blocks.VOID_AIR.defaultBlockState();
        }
        return getChunk(
                        SectionPos.blockToSectionCoord(pos.getX()),
                        SectionPos.blockToSectionCoord(pos.getZ()))
                .getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        if (isOutsideWorldBounds(pos)) {
            return Blocks.VOID_AIR.defaultBlockState().getFluidState();
        }
        return getChunk(
                        SectionPos.blockToSectionCoord(pos.getX()),
                        SectionPos.blockToSectionCoord(pos.getZ()))
                .getFluidState(pos);
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideWorldBounds(pos)) {
            return null;
        }
        ChunkAccess column =
                getChunk(
                        SectionPos.blockToSectionCoord(pos.getX()),
                        SectionPos.blockToSectionCoord(pos.getZ()));
        // The order is: a live block entity first, then a pending tag, then a fresh entity taken
        // from the block state.
        BlockEntity blockEntity = column.getBlockEntity(pos);
        if (blockEntity != null) {
            return blockEntity;
        }
        CompoundTag pendingNbt = column.getBlockEntityNbt(pos);
        BlockState state = column.getBlockState(pos);
        if (pendingNbt != null) {
            // A "DUMMY" placeholder gets a fresh block entity instead of loading the tag.
            if ("DUMMY".equals(pendingNbt.getStringOr("id", ""))) {
                if (!state.hasBlockEntity()) {
                    return null;
                }
                // hasBlockEntity holds only for EntityBlock blocks, and this cast relies on that.
                blockEntity = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
            } else {
                // If loading yields null, nothing is stored and null is returned.
                blockEntity = BlockEntity.loadStatic(pos, state, pendingNbt, registryAccess);
            }
        } else if (state.hasBlockEntity()) {
            blockEntity = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
        }
        if (blockEntity != null) {
            // The created entity is stored in the column, so later reads return the same instance.
            column.setBlockEntity(blockEntity);
            return blockEntity;
        }
        return null;
    }

    @Override
    public boolean isStateAtPosition(BlockPos pos, Predicate<BlockState> predicate) {
        return predicate.test(getBlockState(pos));
    }

    public boolean isFluidAtPosition(BlockPos pos, Predicate<FluidState> predicate) {
        return predicate.test(getFluidState(pos));
    }

    @Override
    public boolean ensureCanWrite(BlockPos pos) {
        // Both the column and the build height must be inside the window. A write that fails only
        // on height is still swallowed or rejected by setBlock.
        return isInsideWindow(pos);
    }

    /**
     * Writes inside the 5×5 window land in its columns; writes outside the world return false, and
     * writes outside the window are recorded in {@link #swallowedWrites} and return false.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, @Block.UpdateFlags int flags, int recursionLeft) {
        // Off-world writes are rejected before the window check, so they never appear among the
        // swallowed writes.
        if (isOutsideWorldBounds(pos)) {
            return false;
        }
        if (!inWritableWindowChunk(
                SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()))) {
            // The position is frozen because callers often pass a mutable position that they keep
            // moving.
            swallowedWrites.add(new SwallowedWrite(pos.immutable(), state));
            return false;
        }
        ChunkAccess column = getChunk(pos);
        // setBlockState returns the replaced state, or null when nothing was replaced.
        BlockState previous = column.setBlockState(pos, state, flags);
        // Block entities are parked as "DUMMY" tags and created on first read.
        if (state.hasBlockEntity()) {
            // Only a placeholder is stored here. getBlockEntity later turns it into a real block
            // entity at x, y and z.
            CompoundTag dummy = new CompoundTag();
            dummy.putInt("x", pos.getX());
            dummy.putInt("y", pos.getY());
            dummy.putInt("z", pos.getZ());
            dummy.putString("id", "DUMMY");
            column.setBlockEntityNbt(dummy);
        } else if (previous != null && previous.hasBlockEntity()) {
            // When a state with a block entity is replaced by one without, the old entity goes, so
            // no stale entity is left behind.
            column.removeBlockEntity(pos);
        }
        // Queue post-processing unless the write keeps the known shape.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0) {
            BlockPos postPos = state.getPostProcessPos(this, pos);
            // postPos can fall outside the writable window. The mark then lands in a read-only
            // ring column, and beyond the ring getChunk throws.
            if (postPos != null && !isOutsideWorldBounds(postPos)) {
                getChunk(
                                SectionPos.blockToSectionCoord(postPos.getX()),
                                SectionPos.blockToSectionCoord(postPos.getZ()))
                        .markPosForPostProcessing(postPos);
            }
        }
        // A write counts as a success whenever the column reported a replaced state.
        return previous != null;
    }

    /** Outside the window's build height or the horizontal world boundary. */
    private boolean isOutsideWorldBounds(final BlockPos pos) {
        return isOutsideBuildHeight(pos)
                || !CubePos.isBlockCoordinate(pos.getX())
                || !CubePos.isBlockCoordinate(pos.getZ());
    }

    // ---- block removal and entity spawns ----

    /** Clears the block to air without drops or effects. */
    @Override
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity entity, int recursionLeft) {
        // drop and entity are ignored, and neighbours are never notified, because only the column
        // is written.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, recursionLeft);
    }

    /** Clears the block to air with flags 67. */
    @Override
    public boolean removeBlock(BlockPos pos, boolean ignored) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 67);
    }

    /** Keeps spawns inside the window and drops the rest; always reports success. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        // Entities are kept only inside the writable window and the build height. An entity
        // outside is dropped, yet the call still returns true.
        if (isInsideWindow(entity.blockPosition())) {
            freshEntities.add(entity);
        }
        return true;
    }

    // ---- height and biome queries ----

    @Override
    public int getHeight(Heightmap.Types types, int x, int z) {
        // Off-world coordinates report the window floor as their height.
        if (!CubePos.isBlockCoordinate(x) || !CubePos.isBlockCoordinate(z)) {
            return minY;
        }
        // x & 15 is the position within the column. For example, block X -17 lies in column -2 at
        // local X 15. The +1 turns the chunk's highest-block Y into the first Y above it.
        return getChunk(
                        SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z))
                        .getHeight(types, x & 15, z & 15)
                + 1;
    }

    /** Clamps the horizontal quart coordinates to the world boundary before sampling the terrain. */
    @Override
    public Holder<Biome> getUncachedNoiseBiome(int biomeX, int biomeY, int biomeZ) {
        // A quart is 4 blocks, so the clamp keeps X and Z within blocks -30,000,000 to 29,999,999.
        final int minQuart = -7500000;
        final int maxQuart = 7499999;
        int clampedBiomeX = Math.max(minQuart, Math.min(maxQuart, biomeX));
        int clampedBiomeZ = Math.max(minQuart, Math.min(maxQuart, biomeZ));
        // >> 2 turns quarts into a column or cube, and & 3 picks the quart inside it. For example,
        // biomeX -5 gives column -2 and local quart 3. biomeY is not clamped.
        return terrain
                .section(clampedBiomeX >> 2, clampedBiomeZ >> 2, biomeY >> 2)
                .getNoiseBiome(clampedBiomeX & 3, biomeY & 3, clampedBiomeZ & 3);
    }

    @Override
    public BiomeManager getBiomeManager() {
        return biomeManager;
    }

    @Override
    public int getMinY() {
        return minY;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getSeaLevel() {
        return seaLevel;
    }

    @Override
    public long getSeed() {
        return seed;
    }

    @Override
    public void setCurrentlyGenerating(@Nullable Supplier<String> supplier) {
        // The supplier is only stored here and is exposed through currentlyGenerating().
        this.currentlyGenerating = supplier;
    }

    public @Nullable Supplier<String> currentlyGenerating() {
        return currentlyGenerating;
    }

    @Override
    public ServerLevel getLevel() {
        if (level == null) {
            throw new UnsupportedOperationException(
                    "Cube decoration region has no ServerLevel");
        }
        return level;
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        if (level == null) {
            throw new UnsupportedOperationException(
                    "Cube decoration region has no ServerLevel");
        }
        return level.getCurrentDifficultyAt(pos);
    }

    @Override
    public LevelData getLevelData() {
        if (level == null) {
            throw new UnsupportedOperationException(
                    "Cube decoration region has no ServerLevel");
        }
        return level.getLevelData();
    }

    /** The level's server, or null without a level instead of throwing. */
    @Override
    public @Nullable MinecraftServer getServer() {
        // Callers must handle null here, whereas every other level-backed call throws instead.
        return level == null ? null : level.getServer();
    }

    @Override
    public ChunkSource getChunkSource() {
        if (level == null) {
            throw new UnsupportedOperationException(
                    "Cube decoration region has no ServerLevel");
        }
        return level.getChunkSource();
    }

    /** The region's single worldgen random. */
    public RandomSource getRandom() {
        return random;
    }

    /** Reseeds the worldgen random with the given marker. */
    public void reseedRandom(long marker) {
        // The same random serves all decoration in the region, so reseeding affects every later
        // draw.
        random.setSeed(marker);
    }

    // ---- ticks ----

    @Override
    public <T> ScheduledTick<T> createTick(
            BlockPos pos, T type, int delay, TickPriority priority) {
        // Each created tick takes the next sub-tick value, which preserves creation order among
        // ticks with equal delay and priority.
        return new ScheduledTick<>(type, pos, delay, priority, nextSubTickCount());
    }

    @Override
    public <T> ScheduledTick<T> createTick(BlockPos pos, T type, int delay) {
        return new ScheduledTick<>(type, pos, delay, nextSubTickCount());
    }

    @Override
    public LevelTickAccess<Block> getBlockTicks() {
        return blockTickAccess;
    }

    @Override
    public LevelTickAccess<Fluid> getFluidTicks() {
        return fluidTickAccess;
    }

    @Override
    public long nextSubTickCount() {
        // Post-increment, so the first tick gets 0.
        return subTickCount++;
    }

    @Override
    public int getSkyDarken() {
        // No sky darkening during decoration.
        return 0;
    }

    /** The region's light engine, with fully exposed sky light. */
    @Override
    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    @Override
    public WorldBorder getWorldBorder() {
        if (level == null) {
            throw new UnsupportedOperationException(
                    "Cube decoration region has no ServerLevel");
        }
        return level.getWorldBorder();
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Override
    public FeatureFlagSet enabledFeatures() {
        if (level == null) {
            throw new UnsupportedOperationException(
                    "Cube decoration region has no ServerLevel");
        }
        return level.enabledFeatures();
    }

    @Override
    public DimensionType dimensionType() {
        if (level == null) {
            throw new UnsupportedOperationException(
                    "Cube decoration region has no ServerLevel");
        }
        return level.dimensionType();
    }

    @Override
    public EnvironmentAttributeReader environmentAttributes() {
        if (level == null) {
            throw new UnsupportedOperationException(
                    "Cube decoration region has no ServerLevel");
        }
        return level.environmentAttributes();
    }

    /** No players are visible to decoration. */
    @Override
    public @Nullable Player getNearestPlayer(double x, double y, double z, double maxDistance, @Nullable Predicate<Entity> predicate) {
        return null;
    }

    /** No entities are visible to decoration. */
    @Override
    public <T extends Entity> List<T> getEntities(final EntityTypeTest<Entity, T> entityTypeTest, final AABB bb, final Predicate<? super T> selector) {
        return List.of();
    }

    @Override
    public List<Entity> getEntities(final @Nullable Entity exclude, final AABB bb, final @Nullable Predicate<? super Entity> selector) {
        return List.of();
    }

    @Override
    public List<Player> players() {
        return List.of();
    }

    // ---- client effects and events: no-ops ----

    @Override
    public void playSound(@Nullable Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
    }

    @Override
    public void addParticle(final ParticleOptions particle, final double x, final double y, final double z, final double xd, final double yd, final double zd) {
    }

    @Override
    public void levelEvent(@Nullable Entity source, int type, BlockPos pos, int data) {
    }

    @Override
    public void gameEvent(final Holder<GameEvent> event, final Vec3 emitterPos, final GameEvent.Context emitter) {
    }
}

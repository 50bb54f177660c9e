package dev.mc3.server;

import dev.mc3.Mc3;
import dev.mc3.api.cube.CubePos;
import dev.mc3.lighting.cube.CubeGenerationLight;
import dev.mc3.profile.Mc3Profiling;
import dev.mc3.server.storage.StoredBlockEntity;
import dev.mc3.server.storage.StoredTick;
import dev.mc3.worldgen.CubeDecorationKernel;
import dev.mc3.worldgen.CubeWorldGenRegion;
import dev.mc3.worldgen.DecorationStrategy;
import dev.mc3.worldgen.LayeredChunkGenerator;
import dev.mc3.worldgen.LayeredChunkGenerator.GeneratedFullCube;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.shorts.ShortArrayList;
import it.unimi.dsi.fastutil.shorts.ShortList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.ticks.ScheduledTick;

import org.jetbrains.annotations.Nullable;

/**
 * The per-cube backend's full-generation assembly: turns a decoration pass's
 * harvest into the {@link LayeredChunkGenerator.GeneratedFullCube} a
 * per-section {@code FULL} prime installs. Pristine terrain comes through
 * {@link LayeredChunkGenerator#fillCubeBatchThroughCarvers}, block decoration
 * runs as a memoised {@link CubeDecorationKernel} pass over an anchor group of
 * columns, and sky and block light are derived per cube.
 *
 * <p>Stateless apart from a one-time warning flag: {@link #generate} takes a
 * fully-wired {@link Inputs} snapshot and returns a finished payload.
 */
final class PerCubeFullAssembly {
    /**
     * Set once per process on the first dropped-entity warning and never reset.
     */
    private static final AtomicBoolean WARNED_DROPPED_ENTITIES = new AtomicBoolean();

    private PerCubeFullAssembly() {
    }

    /**
     * Neighbour cubes still in lifecycle memory, by cube position — the
     * per-cube path's block-light border source.
     */
    @FunctionalInterface
    interface ResidentSource {
        /**
         * @return the resident neighbour cube at {@code position}, when still
         *     in lifecycle memory
         */
        Optional<ResidentCube> resident(CubePos position);
    }

    /**
     * Everything a generation pulls from the enclosing backend.
     *
     * @param level the world the scheduler serves, or null
     * @param generator the layered generator serving the world's worldgen
     * @param randomState the dimension's noise randomness
     * @param carverStructures the structure manager the carvers paint from
     * @param biomeZoomSeed the deterministic biome-blend seed
     * @param worldSeed the server's world seed
     * @param containerFactory the paletted-container factory build-time
     *     sections are created with
     * @param registries the dynamic-registry access NBT harvests serialise with
     * @param structureManagers the structure manager factory the decoration
     *     kernel uses
     * @param residents neighbours still in lifecycle memory, the
     *     full-generation block-light border source
     * @param skylit whether the world's dimension holds sky (none → derivation
     *     skipped)
     * @param gameTime the live game-time supplier the stored ticks are offset by
     */
    record Inputs(@Nullable ServerLevel level, LayeredChunkGenerator generator, RandomState randomState,
                  StructureManager carverStructures, long biomeZoomSeed, long worldSeed,
                  PalettedContainerFactory containerFactory, RegistryAccess registries,
                  CubeDecorationKernel.StructureManagerFactory structureManagers,
                  ResidentSource residents, boolean skylit, LongSupplier gameTime,
                  PristineTerrainCache terrainCache, DecorationGroupStash decorationGroups,
                  DecorationStrategy decorationStrategy) {
        /**
         * Only level may be null; the primitive fields need no check.
         */
        Inputs {
            Objects.requireNonNull(generator, "generator");
            Objects.requireNonNull(randomState, "randomState");
            Objects.requireNonNull(carverStructures, "carverStructures");
            Objects.requireNonNull(containerFactory, "containerFactory");
            Objects.requireNonNull(registries, "registries");
            Objects.requireNonNull(structureManagers, "structureManagers");
            Objects.requireNonNull(residents, "residents");
            Objects.requireNonNull(gameTime, "gameTime");
            Objects.requireNonNull(terrainCache, "terrainCache");
            Objects.requireNonNull(decorationGroups, "decorationGroups");
            Objects.requireNonNull(decorationStrategy, "decorationStrategy");
        }
    }

    /**
     * Assembles the full payload for one owning cube.
     *
     * @param inputs the generator snapshot of this generation
     * @param position the owning cube being made {@code FULL}
     * @return the installable payload
     */
    static LayeredChunkGenerator.GeneratedFullCube generate(Inputs inputs, CubePos position) {
        Objects.requireNonNull(position, "position");
        long startedNanos = Mc3Profiling.begin();
        CubeWorldGenRegion.TerrainSource terrain = memorisedTerrain(inputs);
        List<Integer> layers = inputs.generator().layerIndicesForCube(position);
        // Sky light is derived before the layer check, so empty-layer gap cubes get it too.
        byte[] skyLight = skyLight(inputs, terrain, position);
        if (layers.isEmpty()) {
            GeneratedFullCube result = gapFullCube(inputs, position, terrain, skyLight);
            Mc3Profiling.record(Mc3Profiling.Metric.WORLDGEN_FULL_CUBE, startedNanos, 1L, null);
            return result;
        }
        CubeDecorationKernel kernel = kernel(inputs, terrain);
        ChunkPos column = new ChunkPos(position.x(), position.z());
        CubeDecorationKernel.DecoratedCubeSpan span = decorateSpan(inputs, kernel, position, column);
        GeneratedFullCube result = assembleFullCube(
                inputs, position, memberSpan(span, position), skyLight, layers);
        Mc3Profiling.record(Mc3Profiling.Metric.WORLDGEN_FULL_CUBE, startedNanos, 1L, null);
        return result;
    }

    /**
     * Group assembly: the whole anchor group decorates as one decoration pass
     * (the {@link DecorationStrategy#BATCH_GROUP} contract), and every
     * in-bounds member cube of the group's cube span gets its own assembled
     * share. Sky light stays per member.
     *
     * @param inputs the generator snapshot of this generation
     * @param anyMember any member cube of the group to build
     * @return member cube → its assembled full-cube share
     */
    static Map<CubePos, GeneratedFullCube> generateGroup(Inputs inputs, CubePos anyMember) {
        Objects.requireNonNull(anyMember, "anyMember");
        long startedNanos = Mc3Profiling.begin();
        DecorationStrategy strategy = inputs.decorationStrategy();
        // Group assembly relies on one pass covering the whole 3x3 group, which only BATCH_GROUP
        // provides.
        if (strategy != DecorationStrategy.BATCH_GROUP) {
            throw new IllegalStateException("generateGroup requires the BATCH_GROUP decoration strategy, not "
                    + strategy);
        }
        int minCubeY = strategy.decorationMinCubeY(anyMember.y());
        int maxCubeY = strategy.decorationMaxCubeY(anyMember.y());
        ChunkPos anchor = DecorationStrategy.tileAnchor(new ChunkPos(anyMember.x(), anyMember.z()));
        List<ChunkPos> groupColumns = tileColumns(anchor);
        CubeWorldGenRegion.TerrainSource terrain = memorisedTerrain(inputs);
        CubeDecorationKernel kernel = kernel(inputs, terrain);
        Map<ChunkPos, CubeDecorationKernel.DecoratedCubeSpan> spans
                = decorationPass(inputs, kernel, anchor, groupColumns, minCubeY, maxCubeY);
        Map<CubePos, GeneratedFullCube> results = new LinkedHashMap<>();
        // Y is the outer loop and columns the inner loop, so the map iterates bottom-up, one row
        // of columns per cube Y.
        for (int ownerY = minCubeY; ownerY <= maxCubeY; ownerY++) {
            for (ChunkPos member : groupColumns) {
                // Out-of-bounds members are skipped, so a group near the world limits returns
                // fewer than 9 cubes per Y.
                if (!CubePos.isInBounds(member.x(), ownerY, member.z())) {
                    continue;
                }
                CubePos position = CubePos.of(member.x(), ownerY, member.z());
                List<Integer> layers = inputs.generator().layerIndicesForCube(position);
                byte[] skyLight = skyLight(inputs, terrain, position);
                if (layers.isEmpty()) {
                    results.put(position, gapFullCube(inputs, position, terrain, skyLight));
                    continue;
                }
                // Every in-bounds member with layers must have a span from the pass; a missing one
                // fails the whole group.
                CubeDecorationKernel.DecoratedCubeSpan memberSpan = Objects.requireNonNull(
                        spans.get(member), "Group decoration missed member column " + member);
                results.put(position, assembleFullCube(
                        inputs, position, memberSpan(memberSpan, position), skyLight, layers));
            }
        }
        // This is recorded once for the whole group, with the count of cubes actually assembled.
        Mc3Profiling.record(Mc3Profiling.Metric.WORLDGEN_FULL_CUBE, startedNanos, results.size(), null);
        return results;
    }

    /**
     * A per-assembly pristine-terrain memo over the global section cache: one
     * cube position asked twice is looked up once.
     */
    private static CubeWorldGenRegion.TerrainSource memorisedTerrain(Inputs inputs) {
        // A fresh map per assembly, without locks. One cube asked for by both the sky derivation
        // and the decoration kernel is fetched from the shared terrain cache only once.
        Long2ObjectOpenHashMap<LevelChunkSection> sections = new Long2ObjectOpenHashMap<>();
        // The key is packed as (x, sectionY, z), while TerrainSource takes (chunkX, chunkZ,
        // sectionY); keep the argument order straight.
        return (chunkX, chunkZ, sectionY) -> sections.computeIfAbsent(
                PerCubeFullAssembly.pack(chunkX, sectionY, chunkZ),
                key -> pristineSection(inputs, chunkX, chunkZ, sectionY));
    }

    /**
     * Derives this cube's sky light from the terrain band above it.
     *
     * @return the light slab, or {@code null} for a skyless world
     */
    private static byte @Nullable [] skyLight(Inputs inputs, CubeWorldGenRegion.TerrainSource terrain,
                                              CubePos position) {
        if (!inputs.skylit()) {
            return null;
        }
        long startedNanos = Mc3Profiling.begin();
        // bandIndex counts cubes upward from this cube: band 0 is this cube's own section, band 1
        // the cube above. An empty result throws instead of returning partial light.
        byte[] skyLight = CubeGenerationLight.deriveSkyLight(position,
                bandIndex -> terrain.section(position.x(), position.z(),
                        position.y() + bandIndex)).orElseThrow(() -> new IllegalStateException(
                "Sky exposure band is incomplete for " + position + "; retrying"));
        Mc3Profiling.record(Mc3Profiling.Metric.WORLDGEN_SKY_DERIVE, startedNanos, 1L, null);
        return skyLight;
    }

    /**
     * The empty-layer gap cube's payload: the generator's empty gap section
     * with the given sky light, empty block light and no decoration.
     */
    private static GeneratedFullCube gapFullCube(Inputs inputs, CubePos position,
                                                 CubeWorldGenRegion.TerrainSource terrain,
                                                 byte @Nullable [] skyLight) {
        LevelChunkSection section = inputs.generator().emptyFullGap(position, inputs.randomState()).section();
        // Layer index -1 marks a cube with no generator layer. Gap cubes carry no post-processing,
        // block entities or ticks.
        return new GeneratedFullCube(position, -1, section, ShortList.of(), skyLight,
                CubeGenerationLight.emptyBlockLight(), List.of(), List.of(), List.of(), ChunkStatus.FULL);
    }

    /**
     * The member share of a span: the span itself when it covers exactly the
     * member's cube, otherwise a copy narrowed to the member's cube Y whose
     * block entities, ticks and entities keep only that cube's entries.
     */
    private static CubeDecorationKernel.DecoratedCubeSpan memberSpan(
            CubeDecorationKernel.DecoratedCubeSpan span, CubePos position) {
        // A span covering only this cube is returned as is. A multi-cube span is narrowed so that
        // each member stores only its own harvest.
        if (span.minCubeY() == position.y() && span.maxCubeY() == position.y()) {
            return span;
        }
        int ownerY = position.y();
        // Sections, window sections, post-processing, swallowed writes and section copies stay
        // span-wide. They are read by cube Y, so narrowing them is not needed.
        return new CubeDecorationKernel.DecoratedCubeSpan(span.column(), ownerY, ownerY,
                span.sections(), span.windowSections(),
                filterPerCube(span.blockEntities(), ownerY),
                filterPerCube(span.blockEntityNbts(), ownerY),
                span.blockTicks().stream().filter(tick -> tick.pos().getY() >> 4 == ownerY).toList(),
                span.fluidTicks().stream().filter(tick -> tick.pos().getY() >> 4 == ownerY).toList(),
                span.entities().stream().filter(entity -> entity.blockPosition().getY() >> 4 == ownerY).toList(),
                span.postProcessing(), span.swallowedWrites(), span.sectionCopies());
    }

    private static <T> Map<BlockPos, T> filterPerCube(Map<BlockPos, T> spanWide, int ownerY) {
        // An empty map is returned without copying.
        if (spanWide.isEmpty()) {
            return spanWide;
        }
        // LinkedHashMap keeps the span's iteration order in the filtered copy.
        Map<BlockPos, T> filtered = new LinkedHashMap<>();
        spanWide.forEach((pos, value) -> {
            if (pos.getY() >> 4 == ownerY) {
                filtered.put(pos, value);
            }
        });
        return filtered;
    }

    /**
     * Assembles one member cube's payload from an already-decorated span:
     * block-light solve and harvest finalisation into the store encoding.
     */
    private static GeneratedFullCube assembleFullCube(Inputs inputs, CubePos position,
                                                      CubeDecorationKernel.DecoratedCubeSpan span,
                                                      byte @Nullable [] skyLight,
                                                      List<Integer> layers) {
        // Writes outside the decoration window are only reported here; the cube is still assembled
        // without them. The list is non-empty here, so getFirst cannot fail.
        if (!span.swallowedWrites().isEmpty()) {
            Mc3.LOGGER.warn("Per-cube decoration of {} dropped {} out-of-window writes (first at {}): a feature"
                            + " outreached its vertical origin halo", position, span.swallowedWrites().size(),
                    span.swallowedWrites().getFirst().pos());
        }
        // Sections are keyed by cube Y, and the span must contain the target cube.
        LevelChunkSection section = Objects.requireNonNull(span.sections().get(position.y()),
                "Decoration pass did not harvest its target cube " + position);
        long blockSolveStarted = Mc3Profiling.begin();
        byte[] blockLight = CubeGenerationLight.solveBlockLight(
                position, section, neighbourLight(inputs, position));
        Mc3Profiling.record(Mc3Profiling.Metric.WORLDGEN_BLOCK_SOLVE, blockSolveStarted, 1L, null);
        // Game time is read once, so every block and fluid tick of this cube gets the same base.
        long worldTime = inputs.gameTime().getAsLong();
        long payloadStarted = Mc3Profiling.begin();
        // Callers only pass non-empty layers; the first index is the one recorded.
        GeneratedFullCube result = new GeneratedFullCube(position, layers.getFirst(), section,
                postProcessing(span.postProcessing().get(position.y())),
                skyLight, blockLight, blockEntities(span, inputs.registries()),
                storedTicks(span.blockTicks(), worldTime, BuiltInRegistries.BLOCK::getKey),
                storedTicks(span.fluidTicks(), worldTime, BuiltInRegistries.FLUID::getKey),
                ChunkStatus.FULL);
        Mc3Profiling.record(Mc3Profiling.Metric.WORLDGEN_PAYLOAD_BUILD, payloadStarted, 1L, null);
        return result;
    }

    /**
     * A decoration kernel over the layered generator and the given terrain
     * source.
     */
    private static CubeDecorationKernel kernel(Inputs inputs, CubeWorldGenRegion.TerrainSource terrain) {
        return new CubeDecorationKernel(inputs.generator(), inputs.registries(), terrain,
                inputs.structureManagers(), inputs.randomState(), inputs.worldSeed(),
                inputs.containerFactory(), inputs.level());
    }

    /**
     * One pristine noise-filled, carved section, memoised in the terrain cache
     * together with the rest of its cube batch.
     */
    private static LevelChunkSection pristineSection(Inputs inputs, int chunkX, int chunkZ, int sectionY) {
        return inputs.terrainCache().sectionBatch(
                pack(chunkX, sectionY, chunkZ), terrainBatchKeys(chunkX, sectionY, chunkZ),
                () -> inputs.generator().fillCubeBatchThroughCarvers(Blender.empty(),
                        inputs.randomState(), inputs.carverStructures(),
                        CubePos.of(chunkX, sectionY, chunkZ), inputs.biomeZoomSeed(), inputs.worldSeed())
                        .thenApply(noiseCubes -> {
                            // The sections are kept in the order the generator returns its noise
                            // cubes, and the cache takes them with terrainBatchKeys.
                            List<LevelChunkSection> sections = new ArrayList<>(noiseCubes.size());
                            for (LayeredChunkGenerator.GeneratedNoiseCube noiseCube : noiseCubes) {
                                sections.add(noiseCube.section());
                            }
                            return sections;
                        }));
    }

    /**
     * The keys ({@link #pack}) of the 24 cubes starting at the bottom cube Y
     * of the terrain batch holding {@code sectionY}.
     */
    private static long[] terrainBatchKeys(int chunkX, int sectionY, int chunkZ) {
        // The batch key list covers BATCH_CUBES cubes from the batch's bottom cube Y. Any sectionY
        // inside one batch yields the same key list.
        int batchMinCubeY = LayeredChunkGenerator.terrainBatchMinCubeY(sectionY);
        long[] keys = new long[LayeredChunkGenerator.BATCH_CUBES];
        for (int index = 0; index < keys.length; index++) {
            keys[index] = pack(chunkX, batchMinCubeY + index, chunkZ);
        }
        return keys;
    }

    /**
     * Builds the neighbour light source for the block-light solve: each face
     * neighbour resolves to its cube's block-light snapshot only while the
     * backend still holds it resident, otherwise {@code null}.
     */
    private static CubeGenerationLight.NeighbourLight neighbourLight(Inputs inputs, CubePos position) {
        // A face yields null when the neighbour lies outside the world or is no longer resident.
        // The solve then has no light from that side.
        return face -> neighbourPosition(position, face)
                .flatMap(inputs.residents()::resident)
                .map(ResidentCube::blockLightSnapshot)
                .orElse(null);
    }

    /**
     * The in-world position across a face, or empty when the offset leaves
     * the world.
     */
    static Optional<CubePos> neighbourPosition(CubePos position, Direction face) {
        return position.tryOffset(face.getStepX(), face.getStepY(), face.getStepZ());
    }

    /**
     * The cube's recorded post-processing positions, re-expressed cube-local.
     */
    private static ShortList postProcessing(short @Nullable [] recordedPositions) {
        // Both null and empty give the immutable empty list.
        if (recordedPositions == null || recordedPositions.length == 0) {
            return ShortList.of();
        }
        ShortList positions = new ShortArrayList(recordedPositions.length);
        for (short packed : recordedPositions) {
            positions.add(DeferredLayerSlices.cubeLocalPostProcessing(packed));
        }
        return positions;
    }

    /**
     * The block state a block-entity NBT's BlockPos lands on, read back from
     * the span's window sections.
     *
     * @return the state, or {@code null} when the position falls outside the
     *     window
     */
    private static @Nullable BlockState blockStateAt(CubeDecorationKernel.DecoratedCubeSpan span, BlockPos pos) {
        // Window sections are keyed by cube Y. & 15 yields the in-cube coordinate even for
        // negative values: x = -1 gives 15.
        LevelChunkSection section = span.windowSections().get(pos.getY() >> 4);
        if (section == null) {
            return null;
        }
        return section.getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    /**
     * Finalises the cube's block-entity harvest in its store encoding:
     * NBT entries with a registered block-entity type are stored as they are;
     * otherwise a live block entity at the position wins, then a fresh block
     * entity of the block state at the position; anything left is dropped
     * with a warning. Live block entities without a recognised NBT entry are
     * saved as well. The result is sorted by cube-local position. Harvested
     * entities cannot be stored and are dropped with a one-time warning.
     *
     * @return the position-sorted store payload
     */
    static List<StoredBlockEntity> blockEntities(CubeDecorationKernel.DecoratedCubeSpan span,
                                                 HolderLookup.Provider registries) {
        List<StoredBlockEntity> entities = new ArrayList<>();
        span.blockEntityNbts().forEach((pos, nbt) -> {
            // An entry without "id" falls through to the recovery branches below.
            String rawId = nbt.getStringOr("id", "");
            Identifier typeId = Identifier.tryParse(rawId);
            if (typeId != null && BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(typeId)) {
                // The copy keeps the span's own NBT unchanged. Type and position are stored
                // separately (typeId, packLocal), so the id, coordinates and keepPacked keys are
                // removed from the payload.
                CompoundTag storedNbt = nbt.copy();
                storedNbt.remove("id");
                storedNbt.remove("x");
                storedNbt.remove("y");
                storedNbt.remove("z");
                storedNbt.remove("keepPacked");
                entities.add(new StoredBlockEntity(packLocal(pos), typeId, storedNbt));
                return;
            }
            // The branch order sets precedence: registered NBT, then the live entity, then a fresh
            // entity built from the block state. Anything else is dropped.
            if (span.blockEntities().containsKey(pos)) {
                // The live block entity at this position is saved below.
                return;
            }
            BlockState state = blockStateAt(span, pos);
            if (state != null && state.getBlock() instanceof EntityBlock entityBlock) {
                // newBlockEntity may return null for a state with no block entity, and that case
                // falls through to the warning.
                BlockEntity fresh = entityBlock.newBlockEntity(pos, state);
                if (fresh != null) {
                    entities.add(CubeBlockEntities.save(packLocal(pos), fresh, registries));
                    return;
                }
            }
            Mc3.LOGGER.warn("Per-cube decoration dropped block-entity NBT at {} with unknown type id \"{}\"",
                    pos, rawId);
        });
        // This repeats the registered-type test from the first loop, so the two loops never store
        // one position twice.
        span.blockEntities().forEach((pos, blockEntity) -> {
            // Positions whose NBT carries a registered type were already stored above.
            CompoundTag nbt = span.blockEntityNbts().get(pos);
            if (nbt != null) {
                Identifier typeId = Identifier.tryParse(nbt.getStringOr("id", ""));
                if (typeId != null && BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(typeId)) {
                    return;
                }
            }
            entities.add(CubeBlockEntities.save(packLocal(pos), blockEntity, registries));
        });
        // Packed local positions can have the high bit set. Comparing them unsigned keeps 0x8000
        // after 0x7FFF instead of before 0.
        entities.sort(Comparator.comparingInt(entity -> Short.toUnsignedInt(entity.localPosition())));
        // Entities are always dropped; the flag only limits the warning.
        int droppedEntities = span.entities().size();
        // compareAndSet lets exactly one thread in the process log, even under concurrent
        // assemblies.
        if (droppedEntities > 0 && WARNED_DROPPED_ENTITIES.compareAndSet(false, true)) {
            // One warn per process is enough.
            Mc3.LOGGER.warn("Per-cube decoration harvested {} entities that cube storage cannot persist;"
                            + " they are dropped (further drops are suppressed)", droppedEntities);
        }
        // The result is immutable.
        return List.copyOf(entities);
    }

    /**
     * Re-expresses decoration-time scheduled ticks in the store encoding:
     * cube-local positions, trigger times offset by {@code worldTime}.
     */
    private static <T> List<StoredTick> storedTicks(List<ScheduledTick<T>> ticks, long worldTime,
                                                    Function<T, Identifier> typeId) {
        if (ticks.isEmpty()) {
            return List.of();
        }
        List<StoredTick> stored = new ArrayList<>(ticks.size());
        for (ScheduledTick<T> tick : ticks) {
            // An unregistered tick type fails the whole assembly rather than losing the tick.
            stored.add(StoredTick.of(Objects.requireNonNull(typeId.apply(tick.type()),
                            "Unregistered decoration tick type"),
                    tick.pos().getX() & 15, tick.pos().getY() & 15, tick.pos().getZ() & 15,
                    worldTime + tick.triggerTick(), tick.priority(), tick.subTickOrder()));
        }
        return List.copyOf(stored);
    }

    private static short packLocal(BlockPos pos) {
        return CubePos.packLocal(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    /**
     * Runs the column's anchor-group decoration pass through the group stash
     * and extracts the column's span.
     *
     * @param inputs the generator snapshot
     * @param kernel the decoration kernel for the generation
     * @param position the owning cube being made {@code FULL}
     * @param column the consumer column being assembled
     * @return the consumer column's harvested span
     */
    static CubeDecorationKernel.DecoratedCubeSpan decorateSpan(Inputs inputs, CubeDecorationKernel kernel,
                                                               CubePos position, ChunkPos column) {
        DecorationStrategy strategy = inputs.decorationStrategy();
        int minCubeY = strategy.decorationMinCubeY(position.y());
        int maxCubeY = strategy.decorationMaxCubeY(position.y());
        ChunkPos anchor = DecorationStrategy.tileAnchor(column);
        Map<ChunkPos, CubeDecorationKernel.DecoratedCubeSpan> members = decorationPass(
                inputs, kernel, anchor, tileColumns(anchor), minCubeY, maxCubeY);
        // The stash is keyed by anchor and group min Y, so every column of one group reuses one
        // pass.
        return Objects.requireNonNull(members.get(column), "Group decoration missed member column " + column);
    }

    /**
     * @return the anchor column's 3x3 decoration-group member set
     */
    private static List<ChunkPos> tileColumns(ChunkPos anchor) {
        // The order is dx outer, dz inner: (-1,-1), (-1,0), (-1,1), then (0,-1), and so on.
        List<ChunkPos> columns = new ArrayList<>(9);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                columns.add(new ChunkPos(anchor.x() + dx, anchor.z() + dz));
            }
        }
        return columns;
    }

    /**
     * The stash-wrapped decoration pass behind {@link #decorateSpan} and
     * {@link #generateGroup}: one memoised span map per (anchor column, group
     * min Y).
     */
    private static Map<ChunkPos, CubeDecorationKernel.DecoratedCubeSpan> decorationPass(
            Inputs inputs, CubeDecorationKernel kernel, ChunkPos anchor,
            List<ChunkPos> memberColumns, int minCubeY, int maxCubeY) {
        long startedNanos = Mc3Profiling.begin();
        Map<ChunkPos, CubeDecorationKernel.DecoratedCubeSpan> members = inputs.decorationGroups()
                .passes(new DecorationGroupStash.GroupKey(anchor, minCubeY),
                        () -> kernel.decorateGroup(anchor, memberColumns, minCubeY, maxCubeY));
        Mc3Profiling.record(Mc3Profiling.Metric.WORLDGEN_DECORATION_PASS,
                startedNanos, memberColumns.size(), null);
        return members;
    }

    /**
     * The backend-owned stash of decorated anchor-group spans, memoised one
     * decoration pass per (anchor column, group min Y), so the member columns
     * of a group assemble from one shared pass instead of each re-running the
     * group decoration. The whole map is cleared after a fixed number of
     * lookups to bound its size.
     */
    static final class DecorationGroupStash {
        /** Half the number of lookups after which the stash is cleared. */
        private static final int MAX_ENTRIES = 64;

        /**
         * @param anchor the group's anchor column
         * @param groupMinCubeY the group's own bottom cube Y
         */
        record GroupKey(ChunkPos anchor, int groupMinCubeY) {

        }

        private final ConcurrentHashMap<GroupKey, Map<ChunkPos, CubeDecorationKernel.DecoratedCubeSpan>> passes
                = new ConcurrentHashMap<>();
        /**
         * Lookups since the last clear; this is reset to zero on each clear.
         */
        private final AtomicInteger sweepSize = new AtomicInteger();

        /**
         * Returns the pass's consumer-column → span map, computing it once per
         * key while it stays in the stash.
         *
         * @param key the anchor group
         * @param pass the decoration pass, run on a miss
         * @return the per-column spans
         */
        Map<ChunkPos, CubeDecorationKernel.DecoratedCubeSpan> passes(GroupKey key,
                                                                     Supplier<Map<ChunkPos, CubeDecorationKernel.DecoratedCubeSpan>> pass) {
            // ConcurrentHashMap runs the pass at most once per key while it is present. Concurrent
            // callers for the same key wait for that result. The pass must not look up or change
            // this stash, since computeIfAbsent does not allow the mapping function to touch the
            // same map.
            Map<ChunkPos, CubeDecorationKernel.DecoratedCubeSpan> cached = passes.computeIfAbsent(key, ignored -> pass.get());
            // sweepSize counts lookups, not entries. The 129th lookup since the last clear
            // (counter 129 > 2 * 64) empties the whole map, so at most 128 lookups happen between
            // clears whatever the key mix.
            if (sweepSize.incrementAndGet() > 2 * MAX_ENTRIES) {
                // Drop everything to bound memory, then re-fetch the current key.
                sweepSize.set(0);
                passes.clear();
                // The current key was just removed by the clear, so this second computeIfAbsent
                // runs the pass again. It leaves the key present for the lookups that follow.
                cached = passes.computeIfAbsent(key, ignored -> pass.get());
            }
            return cached;
        }

        /**
         * @return the number of memoised passes currently held
         */
        int size() {
            return passes.size();
        }
    }

    /**
     * The argument order is x, y, z, matching SectionPos.asLong; callers pass chunkX, sectionY,
     * chunkZ.
     */
    static long pack(int chunkX, int sectionY, int chunkZ) {
        return SectionPos.asLong(chunkX, sectionY, chunkZ);
    }
}

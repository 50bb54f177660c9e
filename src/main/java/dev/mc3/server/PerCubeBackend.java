/*
 * Generates the cubes a cubic level's players need, keeps them in memory and streams them to those
 * players, all driven by the per-tick call. Each tick drains finished generations into the
 * resident map. It then moves every player's View, sends forget payloads for sent cubes that left
 * it and data payloads for resident pending cubes, and queues a generation unit for each missing
 * one. After that it evicts residents no view holds and starts queued units, urgent first, on one
 * of two shared pools. Jobs run on a snapshot of the inputs and report back only through the done
 * queue, which the next tick drains.
 */
package dev.mc3.server;

import dev.mc3.Mc3;
import dev.mc3.Mc3Config;
import dev.mc3.WorldgenExecutors;
import dev.mc3.api.cube.CubePos;
import dev.mc3.network.CubeDataPayload;
import dev.mc3.network.ForgetCubesPayload;
import dev.mc3.profile.Mc3Profiling;
import dev.mc3.profile.Mc3Profiling.Metric;
import dev.mc3.worldgen.DecorationStrategy;
import dev.mc3.worldgen.LayeredChunkGenerator;
import dev.mc3.worldgen.LayeredChunkGenerator.GeneratedFullCube;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.PalettedContainerFactory;

/** Generates the cubes of a cubic level around its players, keeps them resident and streams them. */
public final class PerCubeBackend {
    /**
     * One backend per level, created lazily by get and dropped by stop.
     */
    private static final Map<ServerLevel, PerCubeBackend> BACKENDS = new ConcurrentHashMap<>();
    /**
     * Both pools are shared by every level. The urgent pool takes units queued for a cube within
     * one cube of a player, and the background pool takes the rest.
     */
    private static final ExecutorService BACKGROUND = WorldgenExecutors.fixedExecutor("MC3 worldgen ",
            WorldgenExecutors.BACKGROUND_PRIORITY,
            WorldgenExecutors.backgroundPoolSize(Runtime.getRuntime().availableProcessors()));
    private static final ExecutorService URGENT = WorldgenExecutors.fixedExecutor("MC3 urgent worldgen ",
            WorldgenExecutors.URGENT_PRIORITY, WorldgenExecutors.urgentPoolSize());

    private final ServerLevel level;
    /**
     * Concurrent because generation jobs read it through the lookup built in inputs while tick
     * writes and evicts.
     */
    private final Map<CubePos, ResidentCube> residents = new ConcurrentHashMap<>();
    private final Map<UUID, View> views = new HashMap<>();
    /**
     * Maps each generation unit to its urgent flag. It is rebuilt every tick, and insertion order
     * records which unit was first seen.
     */
    private final Map<CubePos, Boolean> queued = new LinkedHashMap<>();
    /**
     * Units started and not yet drained from done. A unit here is not queued again.
     */
    private final Set<CubePos> active = new HashSet<>();
    /**
     * Each entry pairs a unit with its generated cubes, or with an empty map when the job failed.
     */
    private final ConcurrentLinkedQueue<Map.Entry<CubePos, Map<CubePos, GeneratedFullCube>>> done
            = new ConcurrentLinkedQueue<>();
    /**
     * Rebuilt when the configured decoration strategy changes. Running jobs keep the instance they
     * captured.
     */
    private PerCubeFullAssembly.Inputs inputs;
    /**
     * Running total of cubes drained from done, shown on the debug overlay.
     */
    long generated;

    private PerCubeBackend(ServerLevel level) {
        this.level = level;
    }

    /** The level's backend, or null when the level is not cubic. */
    static PerCubeBackend get(ServerLevel level) {
        // For a cubic level the first call creates the backend, and later calls return the same
        // one.
        return level.getChunkSource().getGenerator() instanceof LayeredChunkGenerator
                ? BACKENDS.computeIfAbsent(level, PerCubeBackend::new) : null;
    }

    /** Runs one server tick of the level's backend, if it is cubic. */
    public static void tick(ServerLevel level) {
        PerCubeBackend backend = get(level);
        if (backend != null) {
            backend.tick();
        }
    }

    /** Forgets the backends of a stopped server. */
    public static void stop(MinecraftServer server) {
        BACKENDS.keySet().removeIf(level -> level.getServer() == server);
    }

    private void tick() {
        Mc3Config config = Mc3Config.get();
        DecorationStrategy strategy = config.decorationStrategy();
        // A rebuild also brings a fresh PristineTerrainCache and DecorationGroupStash, so cached
        // terrain is not carried across a strategy change.
        if (inputs == null || inputs.decorationStrategy() != strategy) {
            inputs = inputs(strategy);
        }
        // Draining first lets cubes finished since the last tick be sent in this one.
        for (Map.Entry<CubePos, Map<CubePos, GeneratedFullCube>> result; (result = done.poll()) != null; ) {
            active.remove(result.getKey());
            // Under batch one unit yields every cube of its group, and put replaces any resident
            // already stored at a position.
            result.getValue().forEach((position, cube) -> residents.put(position, new ResidentCube(cube)));
            generated += result.getValue().size();
        }
        int serverView = level.getServer().getPlayerList().getViewDistance();
        List<ServerPlayer> players = level.players();
        // Views of players who are no longer in the level are dropped, and so stop keeping
        // residents.
        views.keySet().removeIf(id -> players.stream().noneMatch(player -> player.getUUID().equals(id)));
        // The queue is refilled from this tick's pending cubes, so units no view still needs drop
        // out.
        queued.clear();
        for (ServerPlayer player : players) {
            // A requested 12 on a server at 10 gives 10, and a requested 1 gives 2.
            int horizontal = Math.clamp(player.requestedViewDistance(), 2, serverView);
            // A negative configured vertical distance follows the horizontal one.
            int vertical = config.verticalViewDistance < 0 ? horizontal : config.verticalViewDistance;
            View view = views.computeIfAbsent(player.getUUID(), id -> new View());
            CubePos centre = CubePos.ofBlock(player.getBlockX(), player.getBlockY(), player.getBlockZ());
            List<CubePos> left = view.update(centre, horizontal, vertical);
            if (!left.isEmpty()) {
                long started = Mc3Profiling.begin();
                ServerPlayNetworking.send(player, new ForgetCubesPayload(left));
                Mc3Profiling.record(Metric.SERVER_FORGET_BATCH, started, left.size(), null);
            }
            List<CubePos> pending = view.pending();
            List<CubeDataPayload> batch = new ArrayList<>();
            for (CubePos position : pending) {
                ResidentCube resident = residents.get(position);
                if (resident == null) {
                    // Urgent means a Chebyshev distance of at most 1. With the centre at (0,4,0),
                    // the position (1,5,-1) is urgent and (2,4,0) is not.
                    boolean urgent = Math.max(Math.abs(position.x() - centre.x()), Math.max(
                            Math.abs(position.y() - centre.y()), Math.abs(position.z() - centre.z()))) <= 1;
                    CubePos unit = unit(strategy, position);
                    // Once the queue reaches its cap, later units are skipped this tick, for this
                    // player and every later one. Merge marks a unit urgent if any cube that maps
                    // to it is urgent.
                    if (!active.contains(unit) && queued.size() < config.maxQueuedLayerGenerations) {
                        queued.merge(unit, urgent, Boolean::logicalOr);
                    }
                } else if (batch.size() < config.maxCubeUpdatesPerTick) {
                    GeneratedFullCube cube = resident.cube();
                    batch.add(new CubeDataPayload(position, cube.section(), cube.skyLight(), cube.blockLight()));
                }
            }
            // Counts every pending cube left unsent this tick, including the ones not yet
            // generated.
            Mc3Profiling.count(Metric.SERVER_PENDING_SEND_HIGH_WATER, pending.size() - batch.size(), null);
            if (!batch.isEmpty()) {
                long started = Mc3Profiling.begin();
                batch.forEach(payload -> {
                    ServerPlayNetworking.send(player, payload);
                    // A cube counts as sent only once its payload has gone out, so a cube over the
                    // cap stays pending.
                    view.sent.add(payload.position());
                });
                Mc3Profiling.record(Metric.SERVER_SEND_BATCH, started, batch.size(), null);
                if (config.debugCubeTraffic) {
                    Mc3.LOGGER.info("[MC3] sent {} cubes to {}, {} pending", batch.size(), player.getUUID(),
                            pending.size() - batch.size());
                }
            }
        }
        // A resident cube that no view holds is evicted. If it is needed again, it is missing from
        // residents and gets queued anew.
        residents.keySet().removeIf(position -> views.values().stream().noneMatch(view -> view.holds(position)));
        List<Map.Entry<CubePos, Boolean>> order = new ArrayList<>(queued.entrySet());
        // Urgent units sort first. List.sort is stable, so units of equal urgency keep the order
        // they were queued in.
        order.sort(Map.Entry.comparingByValue(Comparator.reverseOrder()));
        // With 4 starts per tick, 16 active allowed and 14 active, this gives 2. If active already
        // exceeds the limit, the value is negative and nothing starts.
        int starts = Math.min(config.maxLayerGenerationStartsPerTick, config.maxActiveLayerGenerations - active.size());
        for (int i = 0; i < Math.min(starts, order.size()); i++) {
            start(order.get(i).getKey(), order.get(i).getValue());
        }
    }

    /**
     * The unit moves from queued to active before its job is submitted, so later ticks do not
     * queue it again.
     */
    private void start(CubePos unit, boolean urgent) {
        queued.remove(unit);
        active.add(unit);
        // Captured so that a rebuild of inputs in a later tick leaves this job untouched.
        PerCubeFullAssembly.Inputs snapshot = inputs;
        CompletableFuture.supplyAsync(() -> snapshot.decorationStrategy() == DecorationStrategy.BATCH_GROUP
                        ? PerCubeFullAssembly.generateGroup(snapshot, unit)
                        : Map.of(unit, PerCubeFullAssembly.generate(snapshot, unit)), urgent ? URGENT : BACKGROUND)
                .whenComplete((cubes, failure) -> {
                    if (failure != null) {
                        Mc3.LOGGER.warn("Generation of {} failed", unit, failure);
                    }
                    // A failure still posts an entry, with no cubes, so the unit leaves active. A
                    // cube that is still pending is queued again on the next tick.
                    done.add(Map.entry(unit, failure == null ? cubes : Map.of()));
                });
    }

    /** The cube that stands for its generation: the group's anchor cube under batch, else the cube itself. */
    private static CubePos unit(DecorationStrategy strategy, CubePos position) {
        if (strategy != DecorationStrategy.BATCH_GROUP) {
            return position;
        }
        // Under batch the position (4,7,-2) has tile anchor (4,-2) and band bottom 6, giving the
        // unit (4,6,-2), which all 27 cubes of that group share.
        ChunkPos anchor = DecorationStrategy.tileAnchor(new ChunkPos(position.x(), position.z()));
        return CubePos.of(anchor.x(), strategy.decorationMinCubeY(position.y()), anchor.z());
    }

    private PerCubeFullAssembly.Inputs inputs(DecorationStrategy strategy) {
        // The resident lookup lets generation read cubes already in memory. Every call creates a
        // new terrain cache and group stash.
        return new PerCubeFullAssembly.Inputs(level, (LayeredChunkGenerator) level.getChunkSource().getGenerator(),
                level.getChunkSource().randomState(), level.structureManager(),
                BiomeManager.obfuscateSeed(level.getSeed()), level.getSeed(),
                PalettedContainerFactory.create(level.registryAccess()), level.registryAccess(),
                region -> level.structureManager(), position -> Optional.ofNullable(residents.get(position)),
                level.dimensionType().hasSkyLight(), level::getGameTime,
                new PristineTerrainCache(PristineTerrainCache.DEFAULT_MAX_ENTRIES),
                new PerCubeFullAssembly.DecorationGroupStash(), strategy);
    }

    View view(UUID playerId) {
        return views.get(playerId);
    }

    int queued() {
        return queued.size();
    }

    int active() {
        return active.size();
    }

    int resident() {
        return residents.size();
    }

    /** A player's view: the cubes around its cube, nearest first, and those sent to it. */
    static final class View {
        /**
         * Positions whose payload has been sent and which have not been forgotten since.
         */
        final Set<CubePos> sent = new HashSet<>();
        /**
         * The cubes of the current view, sorted nearest first.
         */
        private List<CubePos> cubes = List.of();
        private CubePos centre;
        private int horizontal;
        private int vertical;
        /**
         * Cumulative count of cubes that left the view after being sent.
         */
        int forgotten;

        /** Moves the view; returns the sent cubes that left it. */
        List<CubePos> update(CubePos centre, int horizontal, int vertical) {
            // An unchanged centre and unchanged distances skip recomputing the view. The first
            // call always recomputes, because centre starts out null.
            if (centre.equals(this.centre) && horizontal == this.horizontal && vertical == this.vertical) {
                return List.of();
            }
            long started = Mc3Profiling.begin();
            List<CubePos> next = CubeTrackingView.cubes(centre, horizontal, vertical);
            // Orders cubes by squared distance from the centre. An offset of (1,1,0) scores 2 and
            // comes before (2,0,0), which scores 4.
            next.sort(Comparator.comparingLong(cube -> square(cube.x() - centre.x())
                    + square(cube.y() - centre.y()) + square(cube.z() - centre.z())));
            // Counted before the fields change, so holds still answers for the old view.
            long entering = next.stream().filter(cube -> !holds(cube)).count();
            this.centre = centre;
            this.horizontal = horizontal;
            this.vertical = vertical;
            cubes = next;
            // Computed after the fields change, so holds answers for the new view.
            List<CubePos> left = sent.stream().filter(cube -> !holds(cube)).toList();
            left.forEach(sent::remove);
            forgotten += left.size();
            Mc3Profiling.record(Metric.SERVER_VIEW_DIFF, started, entering + left.size(), null);
            return left;
        }

        boolean holds(CubePos cube) {
            // Before the first update nothing is held.
            return centre != null && CubeTrackingView.contains(centre, horizontal, vertical, cube);
        }

        List<CubePos> pending() {
            // Keeps the nearest-first order of cubes, which tick relies on for sending and
            // queuing.
            return cubes.stream().filter(cube -> !sent.contains(cube)).toList();
        }

        int size() {
            return cubes.size();
        }

        private static long square(long value) {
            return value * value;
        }
    }
}

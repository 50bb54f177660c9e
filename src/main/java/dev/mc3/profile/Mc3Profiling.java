/*
 * Gathers durations and unit counts for a fixed set of named metrics inside one profiling session
 * held in an atomic reference. Callers pair begin, which returns zero when no session exists, with
 * record, which measures elapsed nanoseconds and hands them to the active session; count adds
 * units with no duration. A session keeps one lock-free adder or max accumulator per metric
 * ordinal, plus a bounded heap of the slowest events that reach each metric's threshold. stop
 * detaches the session and returns its snapshot, while snapshot reads the live session; both
 * convert nanoseconds to milliseconds and list slow events slowest first.
 */
package dev.mc3.profile;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.LongAccumulator;
import java.util.concurrent.atomic.LongAdder;

/**
 * Bounded instrumentation for MC3's own hot paths. Recording does nothing while no
 * session is active.
 */
public final class Mc3Profiling {
    /**
     * Cap shared by all metrics in one session, not a per-metric limit.
     */
    private static final int MAX_SLOW_EVENTS = 100;
    // Slow-event details are truncated to this many characters in snapshots.
    private static final int MAX_DETAIL_CHARS = 240;
    /**
     * Null while profiling is off; start installs a session and stop removes it, both atomically.
     */
    private static final AtomicReference<Session> ACTIVE = new AtomicReference<>();

    /**
     * Each constant carries a dotted id used in snapshots, the name of what its unit counts
     * measure, and a slow threshold in milliseconds; its ordinal is the index into every
     * per-metric array of a session.
     */
    public enum Metric {
        CLIENT_TICK("client.tick", "ticks", 25),
        CLIENT_TICK_GAP("client.tick_gap", "gaps", 100),
        CLIENT_CUBE_APPLY("client.cube_apply", "payload_bytes", 16),
        CLIENT_CUBE_LIGHT("client.cube_light", "payload_bytes", 16),
        CLIENT_CUBE_FORGET("client.cube_forget", "cubes", 16),
        CLIENT_SHELL("client.shell_lookup_or_create", "cubes", 4),
        CLIENT_SECTION_READ("client.section_read", "cubes", 4),
        CLIENT_BLOCK_ENTITIES("client.block_entities", "entities", 4),
        CLIENT_HEIGHTMAPS("client.heightmaps", "cubes", 4),
        CLIENT_LIGHT_SOURCES("client.light_sources", "columns", 4),
        CLIENT_TINT_INVALIDATION("client.tint_invalidation", "columns", 4),
        CLIENT_SECTION_NOTIFY("client.section_notify", "sections", 4),
        CLIENT_LIGHT_TASK("client.light_task", "updates", 4),
        CLIENT_RENDER_DIRTY("client.render_dirty", "sections", 4),
        CLIENT_COMPAT("client.compat", "hooks", 4),
        CLIENT_RENDER_RECENTER("client.render_recenter", "nodes_remapped", 16),

        SERVER_VIEW_DIFF("server.view_diff", "cube_changes", 25),
        SERVER_SEND_BATCH("server.send_batch", "cubes", 25),
        SERVER_FORGET_BATCH("server.forget_batch", "cubes", 16),
        SERVER_PAYLOAD_BUILD("server.payload_build", "payload_bytes", 4),
        SERVER_NATURAL_SPAWN_POSITION("server.natural_spawn_position", "attempts", 4),
        SERVER_NATURAL_SPAWN_RESIDENT_Y("server.natural_spawn_resident_y", "cube_candidates", 0),
        SERVER_PENDING_SEND_HIGH_WATER("server.pending_send_high_water", "queued_cubes", 0),
        SERVER_PENDING_FORGET_HIGH_WATER("server.pending_forget_high_water", "queued_cubes", 0),

        LIGHT_DIRECT_SKY_QUERY("light.direct_sky_query", "queries", 4),
        LIGHT_DIRECT_SKY_BUILD("light.direct_sky_build", "sections", 4),
        LIGHT_DIRECT_SKY_INVALIDATE("light.direct_sky_invalidate", "columns", 4),
        LIGHT_SKY_SOURCE_FILL("light.sky_source_fill", "sections", 16),
        LIGHT_SKY_SOURCE_DESCENT("light.sky_source_descent", "sections", 4),

        WORLDGEN_NOISE("worldgen.noise", "sections", 50),
        WORLDGEN_LAYER_NOISE("worldgen.layer_noise", "sections", 25),
        WORLDGEN_SURFACE("worldgen.surface", "layers", 25),
        WORLDGEN_CARVERS("worldgen.carvers", "layers", 25),
        WORLDGEN_TERRAIN_BATCH("worldgen.terrain_batch", "batches", 50),
        WORLDGEN_NOISE_FILL("worldgen.noise_fill", "batches", 50),
        WORLDGEN_SURFACE_FILL("worldgen.surface_fill", "batches", 50),
        WORLDGEN_BATCH_HARVEST("worldgen.batch_harvest", "cubes", 50),
        WORLDGEN_DECORATION_PASS("worldgen.decoration_pass", "passes", 50),
        WORLDGEN_SKY_DERIVE("worldgen.sky_derive", "cubes", 50),
        WORLDGEN_BLOCK_SOLVE("worldgen.block_solve", "cubes", 50),
        WORLDGEN_PAYLOAD_BUILD("worldgen.payload_build", "cubes", 50),
        WORLDGEN_FULL_CUBE("worldgen.full_cube", "cubes", 100),
        WORLDGEN_HEIGHTMAP_PRIME("worldgen.heightmap_prime", "states_inspected", 25),
        WORLDGEN_STRUCTURE_GENERATION("worldgen.structure_generation", "starts", 25),
        WORLDGEN_STRUCTURE_PLACEMENT("worldgen.structure_placement", "starts", 25),
        WORLDGEN_DECORATION("worldgen.decoration", "features", 50),
        WORLDGEN_ORIGINAL_MOBS("worldgen.original_mobs", "layers", 25),
        WORLDGEN_DEFERRED_DEMAND("worldgen.deferred_demand", "bands", 0),
        WORLDGEN_DEFERRED_QUEUE("worldgen.deferred_queue", "jobs", 0),
        WORLDGEN_DEFERRED_ACTIVE("worldgen.deferred_active", "jobs", 0),
        WORLDGEN_DEFERRED_STAGE("worldgen.deferred_stage", "callbacks", 16),
        WORLDGEN_DEFERRED_JOB("worldgen.deferred_job", "bands", 100),
        WORLDGEN_GENERATED_SECTIONS("worldgen.generated_sections", "sections", 0);

        private final String id;
        private final String unit;
        private final long slowNanos;

        // A slow threshold of zero disables slow-event sampling for the metric.
        Metric(final String id, final String unit, final long slowMillis) {
            this.id = id;
            this.unit = unit;
            // Kept in nanoseconds so record compares it directly with measured durations; for
            // example, 25 becomes 25,000,000.
            this.slowNanos = slowMillis * 1_000_000L;
        }

        public String id() {
            return id;
        }

        public String unit() {
            return unit;
        }
    }

    /**
     * Per-metric totals in a snapshot: times are in milliseconds, the over fields count records at
     * or above 16, 50 and 100 ms, and maxUnits is the largest unit count passed in a single
     * record.
     */
    public record MetricStats(
        String id,
        String unit,
        long count,
        long units,
        long maxUnits,
        double totalMillis,
        double averageMillis,
        double maxMillis,
        long over16Millis,
        long over50Millis,
        long over100Millis
    ) {
    }

    /**
     * offsetMillis is the time since the session started at which the event was recorded; detail
     * is already cut to its bounded string form.
     */
    public record SlowEvent(
        String metric,
        double durationMillis,
        long units,
        long offsetMillis,
        String thread,
        String detail
    ) {
    }

    public record Snapshot(String startedAt, long durationMillis, List<MetricStats> metrics, List<SlowEvent> slowestEvents) {
        /**
         * Linear search by id; returns 0 for a metric the snapshot left out, which happens when it
         * was never recorded.
         */
        public long units(final Metric metric) {
            for (final MetricStats stats : metrics) {
                if (stats.id().equals(metric.id())) return stats.units();
            }
            return 0L;
        }
    }

    private Mc3Profiling() {
    }

    /**
     * Returns false and leaves the running session in place when one is already active; the new
     * Session is still constructed in that case and then dropped.
     */
    public static boolean start() {
        return ACTIVE.compareAndSet(null, new Session());
    }

    /**
     * Detaching first means recordings that read the reference afterwards are dropped; returns
     * null when nothing was running.
     */
    public static Snapshot stop() {
        final Session session = ACTIVE.getAndSet(null);
        return session == null ? null : session.snapshot();
    }

    /**
     * Reads the live session without stopping it, so counters can keep moving while the snapshot
     * is assembled and figures for different metrics need not come from the same instant.
     */
    public static Snapshot snapshot() {
        final Session session = ACTIVE.get();
        return session == null ? null : session.snapshot();
    }

    public static boolean isActive() {
        return ACTIVE.get() != null;
    }

    /**
     * Zero serves as the marker that profiling was off, which record checks before timing
     * anything.
     */
    public static long begin() {
        return ACTIVE.get() == null ? 0L : System.nanoTime();
    }

    /**
     * Records one unit with no detail.
     */
    public static long record(final Metric metric, final long startedNanos) {
        return record(metric, startedNanos, 1L, null);
    }

    public static long record(final Metric metric, final long startedNanos, final long units,
                              final Object detail) {
        // A zero start means begin saw no session, so nothing is timed even if a session has
        // started since; the caller then gets 0.
        if (startedNanos == 0L) return 0L;
        // Clamped so a negative elapsed time is recorded as zero.
        final long durationNanos = Math.max(0L, System.nanoTime() - startedNanos);
        recordDuration(metric, durationNanos, units, detail);
        return durationNanos;
    }

    public static void recordDuration(final Metric metric, final long durationNanos,
                                      final long units, final Object detail) {
        final Session session = ACTIVE.get();
        // The duration is clamped again here because callers may pass a precomputed value
        // directly.
        if (session != null) session.record(metric, Math.max(0L, durationNanos), units, detail);
    }

    /**
     * Uses a zero duration, so the call raises count and units but no time bucket, and it never
     * becomes a slow event because sampling needs a positive threshold.
     */
    public static void count(final Metric metric, final long units, final Object detail) {
        final Session session = ACTIVE.get();
        if (session != null) session.record(metric, 0L, units, detail);
    }

    /**
     * Form kept in the heap: the duration stays in raw nanoseconds for ordering, and the detail is
     * left unformatted until a snapshot converts it.
     */
    private record SlowEventNanos(String metric, long durationNanos, long units, long offsetMillis,
                                  String thread, Object detail) {
    }

    /**
     * State of one profiling run; recording threads update it concurrently while snapshots read
     * it, and every per-metric array is indexed by Metric ordinal.
     */
    private static final class Session {
        private final Instant startedAt = Instant.now();
        private final long startedNanos = System.nanoTime();
        /**
         * LongAdder lets many threads add with little contention; totals are only summed when a
         * snapshot is taken.
         */
        private final LongAdder[] counts = adders();
        private final LongAdder[] units = adders();
        private final LongAdder[] totalNanos = adders();
        private final LongAdder[] over16Millis = adders();
        private final LongAdder[] over50Millis = adders();
        private final LongAdder[] over100Millis = adders();
        /**
         * Max accumulators start at zero, so a metric recorded only through count reports a
         * maximum duration of 0.
         */
        private final LongAccumulator[] maxUnits = accumulators();
        private final LongAccumulator[] maxNanos = accumulators();
        /**
         * Min-heap on duration: the head is the fastest retained event, which addSlowEvent
         * compares against and evicts; it is guarded by this session's monitor.
         */
        private final PriorityQueue<SlowEventNanos> slowest = new PriorityQueue<>(
            Comparator.comparingLong(SlowEventNanos::durationNanos)
        );

        /**
         * Lock-free apart from the slow-event path. Example: a 60 ms CLIENT_TICK record raises the
         * 16 and 50 ms buckets but not the 100 ms one, and since 60 is at least 25 it is offered
         * to the slow heap.
         */
        private void record(final Metric metric, final long durationNanos, final long unitCount, final Object detail) {
            final int index = metric.ordinal();
            counts[index].increment();
            units[index].add(unitCount);
            maxUnits[index].accumulate(unitCount);
            totalNanos[index].add(durationNanos);
            maxNanos[index].accumulate(durationNanos);
            // Buckets are cumulative, so a 120 ms record lands in all three.
            if (durationNanos >= 16_000_000L) over16Millis[index].increment();
            if (durationNanos >= 50_000_000L) over50Millis[index].increment();
            if (durationNanos >= 100_000_000L) over100Millis[index].increment();
            // A zero threshold skips sampling, and only events that pass here take the lock.
            if (metric.slowNanos > 0L && durationNanos >= metric.slowNanos) {
                addSlowEvent(new SlowEventNanos(
                    metric.id,
                    durationNanos,
                    unitCount,
                    Math.max(0L, (System.nanoTime() - startedNanos) / 1_000_000L),
                    Thread.currentThread().getName(),
                    detail
                ));
            }
        }

        // Keeps the slowest events; the queue head is the fastest one retained.
        private synchronized void addSlowEvent(final SlowEventNanos event) {
            // Below capacity every event is kept; at capacity an event that only ties the head is
            // rejected.
            if (slowest.size() < MAX_SLOW_EVENTS) {
                slowest.add(event);
            } else if (event.durationNanos() > slowest.element().durationNanos()) {
                // Dropping the head before inserting keeps the size at MAX_SLOW_EVENTS.
                slowest.remove();
                slowest.add(event);
            }
        }

        private Snapshot snapshot() {
            final List<MetricStats> stats = new ArrayList<>();
            for (final Metric metric : Metric.values()) {
                final int index = metric.ordinal();
                final long count = counts[index].sum();
                final long unitCount = units[index].sum();
                // Metrics never recorded are left out of the list, and Snapshot.units reports 0
                // for them.
                if (count == 0L && unitCount == 0L) continue;
                // The average divides total time by count, so zero-duration records made through
                // count pull it down.
                final long total = totalNanos[index].sum();
                stats.add(new MetricStats(
                    metric.id,
                    metric.unit,
                    count,
                    unitCount,
                    maxUnits[index].get(),
                    millis(total),
                    count == 0L ? 0.0 : millis(total) / count,
                    millis(maxNanos[index].get()),
                    over16Millis[index].sum(),
                    over50Millis[index].sum(),
                    over100Millis[index].sum()
                ));
            }
            final List<SlowEventNanos> recorded;
            // Copies and sorts under the same lock addSlowEvent uses, so the heap is not read in
            // the middle of an update; the result is slowest first.
            synchronized (this) {
                recorded = slowest.stream()
                    .sorted(Comparator.comparingLong(SlowEventNanos::durationNanos).reversed())
                    .toList();
            }
            // Details are turned into strings only here, outside the lock, so a slow toString does
            // not hold up recording threads.
            final List<SlowEvent> events = recorded.stream()
                    .map(event -> new SlowEvent(
                        event.metric(),
                        millis(event.durationNanos()),
                        event.units(),
                        event.offsetMillis(),
                        event.thread(),
                        boundedDetail(event.detail())
                    ))
                    .toList();
            // The duration is milliseconds since the session started, clamped at zero, and both
            // lists are returned as unmodifiable copies.
            return new Snapshot(
                    startedAt.toString(),
                    Math.max(0L, (System.nanoTime() - startedNanos) / 1_000_000L),
                    List.copyOf(stats),
                    List.copyOf(events));
        }

        /**
         * Sized from Metric.values(), so a newly added constant gets its own slot automatically.
         */
        private static LongAdder[] adders() {
            final LongAdder[] result = new LongAdder[Metric.values().length];
            for (int i = 0; i < result.length; i++) result[i] = new LongAdder();
            return result;
        }

        private static LongAccumulator[] accumulators() {
            final LongAccumulator[] result = new LongAccumulator[Metric.values().length];
            for (int i = 0; i < result.length; i++) {
                // Long::max with identity 0, so a maximum never reports below zero.
                result[i] = new LongAccumulator(Long::max, 0L);
            }
            return result;
        }
    }

    /**
     * Converts a profiling detail to a string of at most {@link #MAX_DETAIL_CHARS} characters,
     * followed by an ellipsis when truncated.
     */
    private static String boundedDetail(final Object detail) {
        // A null detail becomes an empty string.
        if (detail == null) return "";
        final String text;
        try {
            text = detail.toString();
        } catch (final RuntimeException e) {
            // A throwing toString is reported by class name and exception text instead of failing
            // the whole snapshot.
            return detail.getClass().getName() + " (toString failed: " + e + ")";
        }
        // Example: a 300-character detail becomes its first 240 characters plus three dots, 243
        // characters in total.
        return text.length() <= MAX_DETAIL_CHARS
            ? text
            : text.substring(0, MAX_DETAIL_CHARS) + "...";
    }

    /**
     * Example: 25,000,000 ns becomes 25.0 ms.
     */
    private static double millis(final long nanos) {
        return nanos / 1_000_000.0;
    }
}

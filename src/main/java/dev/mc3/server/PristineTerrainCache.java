package dev.mc3.server;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Bounded memo of <em>pristine</em> {@link LevelChunkSection} results, keyed by the packed cube
 * position. Concurrent lookups of one key share a single in-flight {@link CompletableFuture}, so a
 * section is composed only once while its entry is retained.
 *
 * <p>A composition that fails or is cancelled is removed from the cache again, so a later lookup
 * starts a fresh one instead of rethrowing a cached failure.
 *
 * <h2>Striped locking</h2>
 * Sections are bucketed into up to {@code 16} independent stripes, each with its own lock and LRU
 * order, so unrelated lookups do not serialize on a single lock. Eviction happens per stripe, which
 * makes the global bound approximate.
 */
final class PristineTerrainCache {
    /** Default total retained sections. */
    static final int DEFAULT_MAX_ENTRIES = 1 << 18; // 262,144

    /**
     * Lock-stripe ceiling. The effective stripe count is the largest power of two not exceeding
     * {@code min(MAX_STRIPES, maxEntries / 4096)}, at least 1, so every stripe of a multi-stripe cache
     * holds at least 4096 sections and small caps use a single stripe.
     */
    private static final int MAX_STRIPES = 16;

    private final int maxEntries;
    private final int maxEntriesPerStripe;
    private final int stripeMask;
    private final Stripe[] stripes;
    private final AtomicInteger computedCount = new AtomicInteger();

    /**
     * Rejects zero and negative caps before they reach the stripe math, where a zero cap would
     * give a zero per-stripe bound.
     */
    PristineTerrainCache(int maxEntries) {
        if (maxEntries < 1) {
            throw new IllegalArgumentException("maxEntries must be positive");
        }
        this.maxEntries = maxEntries;
        // Largest power-of-two stripe count not exceeding max(1, maxEntries/4096), capped at
        // MAX_STRIPES. highestOneBit gives that power floor; for small caps it degrades to 1.
        int budget = Math.max(1, maxEntries / 4096);
        // highestOneBit rounds the budget down to a power of two, e.g. 262,144 / 4096 = 64 gives
        // 64, then 16 after the cap, so 16,384 per stripe; 10,000 gives budget 2, so 2 stripes of
        // 5,000; 100 gives budget 1, so one stripe.
        int stripeCount = Integer.highestOneBit(budget);
        stripeCount = Math.min(MAX_STRIPES, Math.max(1, stripeCount));
        this.maxEntriesPerStripe = Math.max(1, maxEntries / stripeCount);
        // stripeCount is always a power of two, so this mask selects a stripe uniformly from the
        // low bits of the mixed key.
        this.stripeMask = stripeCount - 1;
        this.stripes = new Stripe[stripeCount];
        for (int i = 0; i < stripeCount; i++) {
            stripes[i] = new Stripe();
        }
    }

    /**
     * Return the pristine section for {@code key}, composing it via {@code starter} on a miss.
     * {@code starter} runs under the stripe lock and must return a non-null future for this key.
     */
    LevelChunkSection section(long key, Supplier<CompletableFuture<LevelChunkSection>> starter) {
        Objects.requireNonNull(starter, "starter");
        Stripe stripe = stripe(key);
        CompletableFuture<LevelChunkSection> future;
        stripe.lock.lock();
        try {
            // A hit moves the entry to the tail, so the head of each stripe is always its least
            // recently used entry.
            future = stripe.sections.getAndMoveToLast(key);
            if (future == null) {
                // Counts every miss, including one whose starter then throws; in that case nothing
                // is stored.
                computedCount.incrementAndGet();
                // The starter runs while the stripe lock is held, so every lookup in this stripe
                // waits for it to return; it must only start the composition, not wait for it.
                future = Objects.requireNonNull(starter.get(), "starter returned null");
                stripe.sections.putAndMoveToLast(key, future);
                // The new entry is at the tail and the per-stripe bound is at least 1, so eviction
                // never removes the entry just inserted.
                evictWithinStripe(stripe);
            }
        } finally {
            stripe.lock.unlock();
        }
        // Awaited outside the lock, so a slow composition never blocks other keys in the stripe.
        return await(stripe, key, future, null, null);
    }

    /**
     * Batch-wide lookup: if {@code packedKey} is already present, its entry is awaited directly. On a
     * miss, {@code batchStarter} is invoked once and every batch row is registered under its own key
     * unless that key is already present. {@code packedKey} must be present in {@code batchKeys}.
     */
    LevelChunkSection sectionBatch(long packedKey, long[] batchKeys,
            Supplier<CompletableFuture<List<LevelChunkSection>>> batchStarter) {
        Objects.requireNonNull(batchKeys, "batchKeys");
        Objects.requireNonNull(batchStarter, "batchStarter");
        Stripe requestedStripe = stripe(packedKey);
        CompletableFuture<LevelChunkSection> requested;
        List<CompletableFuture<LevelChunkSection>> batch = null;

        // On a miss, start the shared composition for the whole Y batch under the requested key's
        // lock and split it into one future per row; the rows are registered in their stripes below.
        requestedStripe.lock.lock();
        try {
            // Only the requested key is checked here; other rows may already be cached and are
            // skipped during registration below.
            requested = requestedStripe.sections.getAndMoveToLast(packedKey);
            if (requested == null) {
                CompletableFuture<List<LevelChunkSection>> batchFuture =
                        Objects.requireNonNull(batchStarter.get(), "batchStarter returned null");
                batch = new ArrayList<>(batchKeys.length);
                for (int i = 0; i < batchKeys.length; i++) {
                    final int index = i;
                    // Each row's future assumes the batch result list is in the same order as
                    // batchKeys; a shorter list completes that row's future exceptionally.
                    CompletableFuture<LevelChunkSection> slot = batchFuture.thenApply(results -> results.get(index));
                    batch.add(slot);
                    if (batchKeys[i] == packedKey) requested = slot;
                }
                // Throws after the batch has been started but before any row is registered.
                Objects.requireNonNull(requested, "batchKeys must contain packedKey");
            }
        } finally {
            requestedStripe.lock.unlock();
        }

        // Rows are registered one stripe lock at a time, never nested, so two batches locking
        // stripes in different orders cannot deadlock.
        if (batch != null) {
            for (int i = 0; i < batchKeys.length; i++) {
                Stripe stripe = stripe(batchKeys[i]);
                stripe.lock.lock();
                try {
                    // A row cached by another lookup in the meantime keeps its existing future;
                    // this batch's future for that row is dropped.
                    if (stripe.sections.getAndMoveToLast(batchKeys[i]) == null) {
                        stripe.sections.putAndMoveToLast(batchKeys[i], batch.get(i));
                        // Counts only rows actually registered, whereas section counts once per
                        // miss.
                        computedCount.incrementAndGet();
                        evictWithinStripe(stripe);
                    }
                } finally {
                    stripe.lock.unlock();
                }
            }
        }
        return await(requestedStripe, packedKey, requested, batch, batchKeys);
    }

    /**
     * Wait for the originating composition and rethrow its failure, but do not leave that failure
     * behind as a cached entry.
     */
    private LevelChunkSection await(Stripe requestedStripe, long requestedKey,
            CompletableFuture<LevelChunkSection> requested,
            List<CompletableFuture<LevelChunkSection>> batch,
            long[] batchKeys) {
        try {
            // join reports failure as CompletionException or, for a cancelled future,
            // CancellationException.
            return requested.join();
        } catch (CompletionException | CancellationException failure) {
            if (batch != null) {
                for (int i = 0; i < batchKeys.length; i++) {
                    Stripe stripe = stripe(batchKeys[i]);
                    stripe.lock.lock();
                    try {
                        // Two-argument remove deletes the entry only while it still maps to this
                        // future, so an entry from a newer composition survives. Every waiter on a
                        // failed batch runs this, and repeats are harmless.
                        stripe.sections.remove(batchKeys[i], batch.get(i));
                    } finally {
                        stripe.lock.unlock();
                    }
                }
            } else {
                requestedStripe.lock.lock();
                try {
                    requestedStripe.sections.remove(requestedKey, requested);
                } finally {
                    requestedStripe.lock.unlock();
                }
            }
            // The same failure is rethrown to each waiter; only the cache entry is cleared.
            throw failure;
        }
    }

    /** Caller holds the stripe's lock. */
    private void evictWithinStripe(Stripe stripe) {
        while (stripe.sections.size() > maxEntriesPerStripe) {
            // Evicting an in-flight future only drops the cache reference; callers already holding
            // it still complete.
            stripe.sections.removeFirst();
        }
    }

    private Stripe stripe(long key) {
        return stripes[(int) (mix(key) & stripeMask)];
    }

    /** Splitmix-style multiply-xor: spread the packed bits across the small-integer stripe mask. */
    private static long mix(long key) {
        // The golden-ratio multiply spreads low key bits upward, and the xor folds high bits back
        // into the low bits the stripe mask reads.
        long h = key * 0x9E3779B97F4A7C15L;
        return h ^ (h >>> 32);
    }

    int computedCount() {
        return computedCount.get();
    }

    int maxEntries() {
        return maxEntries;
    }

    /** Current cached section count across all stripes. */
    int size() {
        // Stripes are locked one after another, so the total is not an atomic snapshot under
        // concurrent use.
        int total = 0;
        for (Stripe stripe : stripes) {
            stripe.lock.lock();
            try {
                total += stripe.sections.size();
            } finally {
                stripe.lock.unlock();
            }
        }
        return total;
    }

    /** One independent LRU window with its own lock. */
    private static final class Stripe {
        final ReentrantLock lock = new ReentrantLock();
        final Long2ObjectLinkedOpenHashMap<CompletableFuture<LevelChunkSection>> sections =
                new Long2ObjectLinkedOpenHashMap<>(256);
    }
}

/*
 * Runs surface-layer tasks on a fixed pool of daemon, minimum-priority threads, guarded by a fair
 * semaphore with one permit per thread. supplyBounded takes a permit on the calling thread and
 * returns it when the task ends, is skipped, or fails to submit. Surplus callers wait in arrival
 * order.
 */
package dev.mc3.worldgen;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

/** Shared bounded pool for surface-layer tasks; submission blocks until a permit is free. */
final class SurfaceLayerDispatcher {
    /**
     * Half the processors, clamped to 2..8: 12 give 6, 2 give 2, 32 give 8.
     */
    static final int DEFAULT_PERMITS =
            Math.max(2, Math.min(8, Runtime.getRuntime().availableProcessors() / 2));
    static final SurfaceLayerDispatcher SHARED = new SurfaceLayerDispatcher(DEFAULT_PERMITS);

    private final Semaphore admission;
    private final ExecutorService workers;
    private final int permitCount;

    SurfaceLayerDispatcher(int permits) {
        if (permits < 1) throw new IllegalArgumentException("permits must be positive");
        this.permitCount = permits;
        this.admission = new Semaphore(permits, true);
        AtomicInteger sequence = new AtomicInteger();
        ThreadFactory factory = runnable -> {
            Thread thread = new Thread(runnable,
                    "mc3-layer-surface-" + sequence.incrementAndGet());
            thread.setDaemon(true);
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        };
        this.workers = Executors.newFixedThreadPool(permits, factory);
    }

    int availablePermits() {
        return admission.availablePermits();
    }

    int permitBudget() {
        return permitCount;
    }

    <T> CompletableFuture<T> supplyBounded(Supplier<T> task) {
        admission.acquireUninterruptibly();
        // Lets the pool wrapper see whether the task body ran, so the permit is released exactly
        // once: by the task's finally, or by the wrapper when an already completed future skips
        // its task.
        AtomicBoolean started = new AtomicBoolean();
        try {
            return CompletableFuture.supplyAsync(() -> {
                started.set(true);
                try {
                    return task.get();
                } finally {
                    admission.release();
                }
            }, queued -> workers.execute(() -> {
                queued.run();
                // A future completed or cancelled while queued skips its task; its permit is freed here.
                if (!started.get()) admission.release();
            }));
        } catch (Throwable submissionFailure) {
            // If the hand-off to the pool throws, no task will run to free this permit.
            admission.release();
            throw submissionFailure;
        }
    }
}

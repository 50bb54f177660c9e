package dev.mc3;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Shared worker construction for MC3's separated background and urgent pools. */
public final class WorldgenExecutors {

	/** Java thread priority for background work. */
	public static final int BACKGROUND_PRIORITY = Thread.MIN_PRIORITY;

	/** Java thread priority for urgent work. */
	public static final int URGENT_PRIORITY = Thread.NORM_PRIORITY;

	static final String WORKERS_PROPERTY = "mc3.worldgen.backgroundWorkers";

	private WorldgenExecutors() {
	}

	/** Creates a fixed-size pool of named daemon threads running at the given priority. */
	public static ExecutorService fixedExecutor(String workerPrefix, int priority, int poolSize) {
		AtomicInteger sequence = new AtomicInteger();
		ThreadFactory factory = runnable -> {
			// Numbering starts at 1 per pool: prefix "bg-" gives bg-1, bg-2 and so on.
			Thread thread = new Thread(runnable, workerPrefix + sequence.incrementAndGet());
			// Daemon threads keep queued work from holding the JVM open at shutdown.
			thread.setDaemon(true);
			thread.setPriority(priority);
			return thread;
		};
		// A fixed pool queues tasks without bound; poolSize only limits concurrency.
		return Executors.newFixedThreadPool(poolSize, factory);
	}

	/**
	 * Background pool size: twice the processor count plus eight, optionally overridden by the
	 * {@link #WORKERS_PROPERTY} system property. An override is clamped to [1, that size]; an
	 * unparsable one is ignored.
	 */
	public static int backgroundPoolSize(int availableProcessors) {
		// Example: 8 processors give 24 workers.
		int legacySize = availableProcessors * 2 + 8;
		String override = System.getProperty(WORKERS_PROPERTY);
		if (override == null) {
			return legacySize;
		}
		try {
			// With 8 processors, " 100 " becomes 24 and "0" becomes 1; surrounding whitespace is
			// accepted.
			return Math.clamp(Integer.parseInt(override.trim()), 1, legacySize);
		} catch (NumberFormatException ignored) {
			return legacySize;
		}
	}

	/** Fixed urgent pool size, independent of the processor count. */
	public static int urgentPoolSize() {
		return 4;
	}
}

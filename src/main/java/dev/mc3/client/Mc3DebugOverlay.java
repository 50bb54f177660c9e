/*
 * Builds MC3's F3 lines: a client cube-count line, the overlay legend when the cube-state overlay
 * is on, and integrated-server status lines, then splices them in before the "Debug charts:"
 * footer or at the top. Server lines are captured by a task run on the server thread and published
 * through a volatile list, which the client thread only reads.
 */
package dev.mc3.client;

import dev.mc3.api.cube.CubePos;
import dev.mc3.server.CubeTrackingView;
import dev.mc3.server.Mc3DebugStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/**
 * Adds MC3's client view and the integrated server's status to the ordinary F3 overlay.
 * Server capture is scheduled on the integrated-server thread, so the client never performs a
 * blocking cross-thread read.
 */
public final class Mc3DebugOverlay {

	/**
	 * Minimum gap between capture starts; together with the in-flight flag, at most one capture is
	 * queued at a time.
	 */
	private static final long SERVER_CAPTURE_INTERVAL_MILLIS = 250L;

	/**
	 * Written by the server-thread task and read each frame by the client, so both shared fields
	 * are volatile.
	 */
	private static volatile List<String> serverLines = List.of();
	private static volatile boolean serverCaptureInFlight;
	private static long lastServerCaptureMillis;
	/**
	 * Cache key and result for expectedCubeCount, so countContained runs only when the centre cube
	 * or a radius changes.
	 */
	private static @Nullable ViewKey expectedViewKey;
	private static int expectedViewCount;

	private Mc3DebugOverlay() {
	}

	public static void appendLines(Minecraft minecraft, List<String> lines) {
		ClientLevel level = minecraft.level;
		if (level == null || minecraft.player == null || !CubicClientState.isCubic(level)) {
			serverLines = List.of();
			// Clearing the key forces a recount when a cubic level is entered again.
			expectedViewKey = null;
			return;
		}

		List<String> mc3Lines = new ArrayList<>();
		mc3Lines.add(clientLine(minecraft, level));
		if (Mc3CubeStateOverlay.isEnabled()) {
			String legend = CubeLoadState.legendLine();
			if (legend != null) {
				mc3Lines.add(legend);
			}
		}

		refreshServerLines(minecraft, level);
		mc3Lines.addAll(serverLines);

		// With no footer line, the MC3 lines go at index 0 instead.
		int footerIndex = -1;
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).startsWith("Debug charts:")) {
				footerIndex = i;
				break;
			}
		}
		if (footerIndex >= 0) {
			lines.addAll(footerIndex, mc3Lines);
		} else {
			lines.addAll(0, mc3Lines);
		}
	}

	private static String clientLine(Minecraft minecraft, ClientLevel level) {
		return String.format(Locale.ROOT, "[MC3] cubes %d/%d (%d mirrored, +%d pending) | render %d light, %d relight queued",
				ClientCubeCache.knownSectionCount(), expectedCubeCount(minecraft, level),
				ClientCubeCache.mirroredSectionCount(), ClientCubeCache.pendingMirrorCount(),
				ClientCubeCache.pendingLightUpdateCount(), ClientCubeCache.pendingTopologyRelightCount());
	}

	private static int expectedCubeCount(Minecraft minecraft, ClientLevel level) {
		CubePos centre = CubePos.ofBlock(minecraft.player.getBlockX(), minecraft.player.getBlockY(), minecraft.player.getBlockZ());
		int horizontal = minecraft.options.getEffectiveRenderDistance();
		int vertical = CubicClientState.effectiveVerticalViewDistance(level, horizontal);
		ViewKey key = new ViewKey(centre, horizontal, vertical);
		if (!key.equals(expectedViewKey)) {
			expectedViewKey = key;
			expectedViewCount = CubeTrackingView.countContained(centre, horizontal, vertical);
		}
		return expectedViewCount;
	}

	private static void refreshServerLines(Minecraft minecraft, ClientLevel level) {
		IntegratedServer server = minecraft.getSingleplayerServer();
		if (server == null) {
			serverLines = List.of();
			return;
		}

		long now = Util.getMillis();
		// For example, at 60 frames per second about 15 frames in a row reuse the same captured
		// lines.
		if (serverCaptureInFlight || now - lastServerCaptureMillis < SERVER_CAPTURE_INTERVAL_MILLIS) {
			return;
		}

		ServerLevel serverLevel = server.getLevel(level.dimension());
		if (serverLevel == null) {
			serverLines = List.of();
			return;
		}

		// Stamped when the task is scheduled, so the interval runs from capture start, not
		// completion.
		lastServerCaptureMillis = now;
		UUID playerId = minecraft.player.getUUID();
		serverCaptureInFlight = true;
		server.execute(() -> {
			try {
				serverLines = Mc3DebugStatus.overlayLines(serverLevel, playerId);
			} catch (RuntimeException failure) {
				serverLines = List.of();
			} finally {
				serverCaptureInFlight = false;
			}
		});
	}

	/**
	 * Record equality over all three components is what the cache comparison relies on.
	 */
	private record ViewKey(CubePos centre, int horizontalRadius, int verticalRadius) {
	}
}

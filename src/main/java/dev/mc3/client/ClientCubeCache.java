package dev.mc3.client;

import dev.mc3.api.cube.CubePos;

import net.minecraft.client.multiplayer.ClientLevel;

/** The client's view of the cubes the server sent. */
public final class ClientCubeCache {
	private ClientCubeCache() {
	}

	public static boolean isCubeKnown(CubePos cube) {
		throw new UnsupportedOperationException();
	}

	public static boolean isTopologyRelightPending(CubePos cube) {
		throw new UnsupportedOperationException();
	}

	public static boolean isRenderGateQueued(CubePos cube) {
		throw new UnsupportedOperationException();
	}

	public static boolean isCubeMirrored(CubePos cube) {
		throw new UnsupportedOperationException();
	}

	public static int knownSectionCount() {
		throw new UnsupportedOperationException();
	}

	public static int mirroredSectionCount() {
		throw new UnsupportedOperationException();
	}

	public static int pendingMirrorCount() {
		throw new UnsupportedOperationException();
	}

	public static int pendingLightUpdateCount() {
		throw new UnsupportedOperationException();
	}

	public static int pendingTopologyRelightCount() {
		throw new UnsupportedOperationException();
	}

	public static void installFrameSlice(ClientLevel level) {
		throw new UnsupportedOperationException();
	}

	public static void runTopologyRelightFrame(ClientLevel level) {
		throw new UnsupportedOperationException();
	}
}

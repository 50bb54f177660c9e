package dev.mc3.client;

import dev.mc3.Mc3Config;

import net.minecraft.client.multiplayer.ClientLevel;

/** Whether the client's level is an MC³ world, and its vertical view. */
public final class CubicClientState {
	private CubicClientState() {
	}

	/** Whether the client holds MC³ cubes for {@code level}. */
	public static boolean isCubic(ClientLevel level) {
		return ClientCubeCache.holds(level);
	}

	/** The configured vertical view distance in cubes, or the horizontal distance when it is {@code -1}. */
	public static int effectiveVerticalViewDistance(ClientLevel level, int horizontal) {
		int configured = Mc3Config.get().verticalViewDistance;
		return configured == -1 ? horizontal : configured;
	}
}

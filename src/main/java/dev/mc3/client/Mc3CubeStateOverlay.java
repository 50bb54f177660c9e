package dev.mc3.client;

import dev.mc3.Mc3Config;
import dev.mc3.api.cube.CubePos;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.phys.AABB;

/**
 * Emits the cube-state overlay's gizmos: one translucent, colour-coded cuboid per cube around the
 * local player, covering the horizontal render distance by the effective vertical view distance,
 * centred on the player's current cube.
 */
public final class Mc3CubeStateOverlay {

	private Mc3CubeStateOverlay() {
	}

	/** Whether the overlay is enabled in the config. */
	public static boolean isEnabled() {
		return Mc3Config.get().debugCubeStateOverlay;
	}

	/**
	 * Emits one translucent cuboid gizmo per visible cube, coloured per {@link CubeLoadState}. Does
	 * nothing if the overlay is disabled, the level isn't cubic, or there is no level or player.
	 *
	 * @param frustum the frame's active frustum, used to cull cubes outside the camera's view
	 */
	public static void emitGizmos(Frustum frustum) {
		// A null frustum means nothing can be culled, so nothing is drawn.
		if (frustum == null || !isEnabled()) {
			return;
		}

		Minecraft minecraft = Minecraft.getInstance();
		ClientLevel level = minecraft.level;
		if (level == null || minecraft.player == null || !CubicClientState.isCubic(level)) {
			return;
		}

		int horizontalRadiusChunks = minecraft.options.getEffectiveRenderDistance();
		int verticalRadiusChunks = CubicClientState.effectiveVerticalViewDistance(level, horizontalRadiusChunks);
		CubePos centre = CubePos.ofBlock(minecraft.player.getBlockX(), minecraft.player.getBlockY(), minecraft.player.getBlockZ());

		// Clamping keeps positions within legal cube coordinates; near the limit the box is simply
		// truncated.
		int xMin = Math.max(CubePos.MIN_CUBE_COORDINATE, centre.x() - horizontalRadiusChunks);
		int xMax = Math.min(CubePos.MAX_CUBE_COORDINATE, centre.x() + horizontalRadiusChunks);
		int yMin = Math.max(CubePos.MIN_CUBE_COORDINATE, centre.y() - verticalRadiusChunks);
		int yMax = Math.min(CubePos.MAX_CUBE_COORDINATE, centre.y() + verticalRadiusChunks);
		int zMin = Math.max(CubePos.MIN_CUBE_COORDINATE, centre.z() - horizontalRadiusChunks);
		int zMax = Math.min(CubePos.MAX_CUBE_COORDINATE, centre.z() + horizontalRadiusChunks);

		// Cost per frame is (2h+1)²(2v+1) classifications; h=12 and v=8 give 25·25·17 = 10625.
		for (int cx = xMin; cx <= xMax; cx++) {
			for (int cy = yMin; cy <= yMax; cy++) {
				for (int cz = zMin; cz <= zMax; cz++) {
					CubeLoadState state = classify(CubePos.of(cx, cy, cz));
					// The visibility flag is checked before the frustum, so hidden states skip
					// building an AABB.
					if (!state.shown()) {
						continue;
					}
					AABB bounds = cubeBounds(cx, cy, cz);
					if (!frustum.isVisible(bounds)) {
						continue;
					}
					Gizmos.cuboid(bounds, state.configuredStyle());
				}
			}
		}
	}

	/**
	 * Classifies {@code cube}'s local load state, skipping the other three lookups if the cube
	 * isn't even known.
	 */
	private static CubeLoadState classify(CubePos cube) {
		boolean known = ClientCubeCache.isCubeKnown(cube);
		// Short-circuiting skips three cache lookups for unknown cubes; of() returns NOT_STARTED
		// regardless.
		return CubeLoadState.of(
				known,
				known && ClientCubeCache.isTopologyRelightPending(cube),
				known && ClientCubeCache.isRenderGateQueued(cube),
				known && ClientCubeCache.isCubeMirrored(cube));
	}

	/** World-space AABB of one 16x16x16 cube. */
	private static AABB cubeBounds(int cx, int cy, int cz) {
		// Shifting by 4 multiplies by 16 and holds for negatives: cx = -1 spans x -16 to 0.
		int x = cx << 4;
		int y = cy << 4;
		int z = cz << 4;
		return new AABB(x, y, z, x + 16, y + 16, z + 16);
	}
}

package dev.mc3.client;

import dev.mc3.api.cube.CubePos;
import dev.mc3.lighting.cube.CubeGenerationLight;
import dev.mc3.network.CubeDataPayload;
import dev.mc3.profile.Mc3Profiling;
import dev.mc3.profile.Mc3Profiling.Metric;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainerFactory;

import org.jspecify.annotations.Nullable;

/** The client's view of the cubes the server sent. */
public final class ClientCubeCache {
	private static final int MIRROR_SLICE = 64;
	private static final int RELIGHT_SLICE = 32;

	private static final Map<CubePos, CubeDataPayload> KNOWN = new HashMap<>();
	private static final Set<CubePos> PENDING = new LinkedHashSet<>();
	private static final Set<CubePos> MIRRORED = new HashSet<>();
	private static final Set<CubePos> GATED = new HashSet<>();
	private static final Set<CubePos> RELIGHT = new LinkedHashSet<>();
	private static ClientLevel owner;

	private ClientCubeCache() {
	}

	/** Whether the cache holds cubes received for {@code level}. */
	public static boolean holds(ClientLevel level) {
		return level != null && level == owner;
	}

	/** Makes a received cube known and mirror-pending; a new level starts empty. */
	public static void receive(ClientLevel level, CubeDataPayload cube) {
		if (level != owner) {
			reset(level);
		}
		drop(cube.position());
		KNOWN.put(cube.position(), cube);
		PENDING.add(cube.position());
	}

	/** Drops forgotten cubes from every set and empties their mirrored sections. */
	public static void forget(List<CubePos> cubes) {
		long started = Mc3Profiling.begin();
		for (CubePos cube : cubes) {
			KNOWN.remove(cube);
			if (drop(cube)) {
				mirror(cube, null);
			}
		}
		Mc3Profiling.record(Metric.CLIENT_CUBE_FORGET, started, cubes.size(), null);
	}

	/** The block at {@code pos} of a cube mirrored into {@code level}, or {@code null} when none is. */
	public static @Nullable BlockState mirroredBlockState(ClientLevel level, BlockPos pos) {
		CubePos cube = CubePos.ofBlock(pos.getX(), pos.getY(), pos.getZ());
		return level == owner && MIRRORED.contains(cube)
				? KNOWN.get(cube).section().getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15) : null;
	}

	public static boolean isCubeKnown(CubePos cube) {
		return KNOWN.containsKey(cube);
	}

	public static boolean isTopologyRelightPending(CubePos cube) {
		return RELIGHT.contains(cube);
	}

	public static boolean isRenderGateQueued(CubePos cube) {
		return GATED.contains(cube);
	}

	public static boolean isCubeMirrored(CubePos cube) {
		return MIRRORED.contains(cube);
	}

	public static int knownSectionCount() {
		return KNOWN.size();
	}

	public static int mirroredSectionCount() {
		return MIRRORED.size();
	}

	public static int pendingMirrorCount() {
		return PENDING.size();
	}

	public static int pendingLightUpdateCount() {
		return GATED.size();
	}

	public static int pendingTopologyRelightCount() {
		return RELIGHT.size();
	}

	/** Mirrors a slice of pending cubes into {@code level} behind the render gate, queueing relights where faces meet. */
	public static void installFrameSlice(ClientLevel level) {
		if (level != owner) {
			reset(null);
			return;
		}
		long started = Mc3Profiling.begin();
		int installed = 0;
		for (Iterator<CubePos> it = PENDING.iterator(); it.hasNext() && installed < MIRROR_SLICE; installed++) {
			CubePos cube = it.next();
			it.remove();
			mirror(cube, KNOWN.get(cube));
			MIRRORED.add(cube);
			GATED.add(cube);
			for (Direction face : Direction.values()) {
				mirroredNeighbour(cube, face).ifPresent(neighbour -> {
					RELIGHT.add(cube);
					RELIGHT.add(neighbour);
				});
			}
		}
		Mc3Profiling.record(Metric.CLIENT_SECTION_NOTIFY, started, installed, null);
	}

	/** Opens the render gate of cubes with no relight left, then relights a slice of cubes from their neighbours' light. */
	public static void runTopologyRelightFrame(ClientLevel level) {
		if (level != owner) {
			return;
		}
		long started = Mc3Profiling.begin();
		GATED.removeIf(cube -> !RELIGHT.contains(cube));
		int relit = 0;
		for (Iterator<CubePos> it = RELIGHT.iterator(); it.hasNext() && relit < RELIGHT_SLICE; relit++) {
			CubePos cube = it.next();
			it.remove();
			CubeDataPayload data = KNOWN.get(cube);
			byte[] blockLight = CubeGenerationLight.solveBlockLight(cube, data.section(),
					face -> mirroredNeighbour(cube, face).map(neighbour -> KNOWN.get(neighbour).blockLight()).orElse(null));
			KNOWN.put(cube, new CubeDataPayload(cube, data.section(), data.skyLight(), blockLight));
			light(cube, LightLayer.BLOCK, blockLight);
			level.setSectionDirtyWithNeighbors(cube.x(), cube.y(), cube.z());
		}
		Mc3Profiling.record(Metric.CLIENT_LIGHT_TASK, started, relit, null);
	}

	private static Optional<CubePos> mirroredNeighbour(CubePos cube, Direction face) {
		return cube.tryOffset(face.getStepX(), face.getStepY(), face.getStepZ()).filter(MIRRORED::contains);
	}

	// Puts the cube's section into the owner level when it lies within its height and its light into the level's
	// light engine, or empties both for a forgotten cube (no data), and marks the section for re-render.
	private static void mirror(CubePos cube, @Nullable CubeDataPayload data) {
		int y = cube.y() << 4;
		if (!owner.isOutsideBuildHeight(y)) {
			owner.getChunk(cube.x(), cube.z()).getSections()[owner.getSectionIndex(y)] = data != null ? data.section()
					: new LevelChunkSection(PalettedContainerFactory.create(owner.registryAccess()));
		}
		light(cube, LightLayer.SKY, data != null ? data.skyLight() : null);
		light(cube, LightLayer.BLOCK, data != null ? data.blockLight() : null);
		owner.setSectionDirtyWithNeighbors(cube.x(), cube.y(), cube.z());
	}

	private static void light(CubePos cube, LightLayer layer, byte @Nullable [] light) {
		owner.getLightEngine().queueSectionData(layer, SectionPos.of(cube.x(), cube.y(), cube.z()), light == null ? null : new DataLayer(light));
	}

	private static boolean drop(CubePos cube) {
		PENDING.remove(cube);
		GATED.remove(cube);
		RELIGHT.remove(cube);
		return MIRRORED.remove(cube);
	}

	private static void reset(ClientLevel level) {
		owner = level;
		KNOWN.clear();
		PENDING.clear();
		MIRRORED.clear();
		GATED.clear();
		RELIGHT.clear();
	}
}

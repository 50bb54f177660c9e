/*
 * Drives a client against an integrated server from start to finish. Cubes streamed from the
 * server are mirrored into the client level, relit, drawn by the debug state overlay and reported
 * in the F3 text. When the player moves away they are dropped again, and their blocks and light go
 * with them. A second test opens the Mod Menu settings screen and checks that its rows write
 * mc3.json. Both tests change the shared Mc3Config instance, then put the values back and save in
 * finally blocks.
 */
package dev.mc3.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.mc3.Mc3Config;
import dev.mc3.api.cube.CubePos;
import dev.mc3.server.CubeTrackingView;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.data.registries.VanillaRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class Mc3ClientTest {
	static {
		// Mods must be initialised before the instance fields below read Mc3Config and build the
		// client.
		KnotClient.initializeMods();
	}

	/**
	 * A box this large holds every loaded cube, so overlay(ALL) counts every gizmo that is drawn.
	 */
	private static final AABB ALL = new AABB(-1e7, -1e7, -1e7, 1e7, 1e7, 1e7);
	private final Mc3Config config = Mc3Config.get();
	private final Minecraft minecraft = new Minecraft();

	private Map<CubeLoadState, Long> overlay(AABB frustum) {
		// Renders one frame through the given frustum and counts gizmos by state. It maps each
		// gizmo back to the CubeLoadState whose configured style it carries, and orElseThrow fails
		// the test on a style that no state uses.
		return minecraft.levelRenderer.renderLevel(new Frustum(frustum)).stream().collect(Collectors.groupingBy(gizmo -> Arrays.stream(
				CubeLoadState.values()).filter(state -> state.configuredStyle().equals(gizmo.style())).findFirst().orElseThrow(), Collectors.counting()));
	}

	private AbstractWidget settingsRow(String prefix) {
		ModMenuApi api = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).getFirst();
		minecraft.setScreen(api.getModConfigScreenFactory().create(null));
		List<AbstractWidget> rows = ((OptionsList) minecraft.screen.children().getFirst()).children();
		// The row count is pinned, so adding or removing a setting means changing this number.
		assertEquals(17, rows.size());
		return rows.stream().filter(row -> row.getMessage().getString().startsWith(prefix)).findFirst().orElseThrow();
	}

	@Test
	void serverFedCubesAreMirroredRelitAndShown() throws Exception {
		new Mc3Client().onInitializeClient(); // other test classes may have replaced the receivers
		try {
			config.verticalViewDistance = 1;
			config.debugCubeStateOverlay = true;
			IntegratedServer server = new IntegratedServer(Identifier.fromNamespaceAndPath("mc3", "overworld"), 7L);
			server.getPlayerList().setViewDistance(2);
			minecraft.options.renderDistance().set(2);
			minecraft.joinSingleplayer(server);
			BlockPos ground = minecraft.player.blockPosition().below();
			CubePos centre = CubePos.ofBlock(ground.getX(), minecraft.player.getBlockY(), ground.getZ());
			// The view is every cube within 2 horizontally and 1 vertically of the player's cube,
			// matching the render distance and verticalViewDistance set above.
			int view = CubeTrackingView.countContained(centre, 2, 1);
			// The client lags: the whole view is queued before its first frame.
			for (int tick = 0; minecraft.packetProcessor().queuedCount() < view; tick++) {
				assertTrue(tick < 6000);
				server.tickServer(() -> true);
				Thread.sleep(1);
			}

			EnumSet<CubeLoadState> seen = EnumSet.noneOf(CubeLoadState.class);
			Map<CubeLoadState, Long> states = Map.of();
			for (int frame = 0; frame < 10; frame++) {
				minecraft.runTick();
				states = overlay(ALL);
				// On every frame, each overlay count of pending cubes must equal the cache's own
				// counter for that state.
				assertEquals(ClientCubeCache.pendingMirrorCount(), states.getOrDefault(CubeLoadState.MIRROR_PENDING, 0L));
				assertEquals(ClientCubeCache.pendingTopologyRelightCount(), states.getOrDefault(CubeLoadState.RELIGHT_PENDING, 0L));
				seen.addAll(states.keySet());
			}
			assertTrue(seen.containsAll(EnumSet.of(CubeLoadState.MIRROR_PENDING, CubeLoadState.RELIGHT_PENDING)), seen.toString());
			// After ten frames every cube in view is mirrored and no other state is drawn.
			assertEquals(Map.of(CubeLoadState.MIRRORED, (long) view), states);
			assertFalse(minecraft.level.getBlockState(ground).isAir());
			int x = centre.x() << 4;
			int z = centre.z() << 4;
			// A box one column wide holds the centre cube plus one above and one below: 2 * 1 + 1
			// = 3 cubes.
			assertEquals(Map.of(CubeLoadState.MIRRORED, 3L), overlay(new AABB(x, -1e7, z, x + 16, 1e7, z + 16)));
			config.debugCubeStateOverlayStates.showMirrored = false;
			// With every cube mirrored, hiding the mirrored state leaves nothing drawn.
			assertEquals(Map.of(), overlay(ALL));

			// The lines from this first call are discarded; the lines checked come after one more
			// server tick.
			minecraft.getDebugOverlay().getGameInformation();
			server.tickServer(() -> true);
			String f3 = String.join("\n", minecraft.getDebugOverlay().getGameInformation());
			// The pattern expects view/view cubes, all mirrored, none pending and no light queued.
			// Then it wants the overlay line, at least one more [MC3] line, and finally the Debug
			// charts line.
			assertTrue(f3.matches(("(?s).*\n\\[MC3] cubes %d/%d \\(%d mirrored, \\+0 pending\\) \\| render 0 light, 0 relight queued"
					+ "\n\\[MC3] cube overlay: [^\n]*(\n\\[MC3][^\n]*)+\nDebug charts:[^\n]*").formatted(view, view, view)), f3);

			// Up into the second layer (512..895): its cubes lie beyond the client level's column height.
			minecraft.player.setPos(ground.getX(), ground.getY() + 576, ground.getZ());
			// Waits until the old centre cube is forgotten, a full view is mirrored again and no
			// topology relight is left.
			for (int tick = 0; ClientCubeCache.isCubeKnown(centre) || ClientCubeCache.mirroredSectionCount() < view
					|| ClientCubeCache.pendingTopologyRelightCount() > 0; tick++) {
				assertTrue(tick < 6000);
				minecraft.runTick();
				server.tickServer(() -> true);
				Thread.sleep(1);
			}
			assertFalse(ClientCubeCache.isCubeMirrored(centre));
			assertTrue(minecraft.level.getBlockState(ground).isAir());
			// The player rose 576 blocks, which is 576 / 16 = 36 cubes.
			CubePos high = CubePos.of(centre.x(), centre.y() + 36, centre.z());
			BlockPos glowstone = null;
			for (int blockX = x - 32; blockX < x + 48; blockX++) {
				// The scan covers three cube layers and 80 blocks, five cubes, on each horizontal
				// axis. That is wider than the view's radius of 2, so it also reaches cubes
				// outside the view.
				for (int blockY = (high.y() - 1) << 4; blockY < (high.y() + 2) << 4; blockY++) {
					for (int blockZ = z - 32; blockZ < z + 48; blockZ++) {
						BlockPos pos = new BlockPos(blockX, blockY, blockZ);
						BlockState state = minecraft.level.getBlockState(pos);
						// Every block of a mirrored cube reads from it, air included.
						assertEquals(CubeTrackingView.contains(high, 2, 1, CubePos.ofBlock(blockX, blockY, blockZ)), !state.is(Blocks.VOID_AIR));
						glowstone = state.is(Blocks.GLOWSTONE) ? pos : glowstone;
					}
				}
			}
			// The glowstone lies above y 319, so its light is read from a cube the client holds
			// beyond the level's column.
			assertTrue(glowstone.getY() > 319);
			assertEquals(15, minecraft.level.getBrightness(LightLayer.BLOCK, glowstone));
			// Block light drops by one per block, from 15 at the emitter to 14 just above it.
			assertEquals(14, minecraft.level.getBrightness(LightLayer.BLOCK, glowstone.above()));
			assertEquals(15, minecraft.level.getBrightness(LightLayer.SKY, glowstone.above()));

			// Moving 160 blocks, 10 cubes, east puts the high cube outside the radius of 2.
			minecraft.player.setPos(ground.getX() + 160, ground.getY() + 576, ground.getZ());
			for (int tick = 0; ClientCubeCache.isCubeKnown(high); tick++) {
				assertTrue(tick < 6000);
				minecraft.runTick();
				server.tickServer(() -> true);
			}
			assertTrue(minecraft.level.getBlockState(glowstone).isAir());
			// Once the cube is forgotten, its block and sky light read 0.
			assertEquals(0, minecraft.level.getBrightness(LightLayer.BLOCK, glowstone.above()));
			assertEquals(0, minecraft.level.getBrightness(LightLayer.SKY, glowstone.above()));
			// After a fresh level is created and updated, the cubic state and the cache's known
			// sections no longer carry over.
			ClientLevel next = new ClientLevel(minecraft.level.dimension(), minecraft.level.dimensionType(), server.registryAccess(), null);
			next.update();
			assertFalse(CubicClientState.isCubic(next));
			assertEquals(0, ClientCubeCache.knownSectionCount());
		} finally {
			// Puts back the values the test changed and saves, so mc3.json matches them for later
			// tests.
			config.verticalViewDistance = -1;
			config.debugCubeStateOverlay = false;
			config.debugCubeStateOverlayStates.showMirrored = true;
			Mc3Config.save();
		}
	}

	@Test
	void modMenuOpensTheSettingsAndTheStrategyButtonSaves() throws Exception {
		try {
			config.decorationStrategy = "halo";
			// The row shows only the low 24 bits, #123456; the top byte, 0x4D, is not part of the
			// label.
			config.debugCubeStateOverlayStates.fillMirrored = 0x4D123456;
			settingsRow("MC³ Mirrored colour: #123456");
			// A click at the slider's midpoint sets 33 and saves right away.
			click(settingsRow("MC³ Generation Starts / Tick: 48 / tick"), 0.5);
			assertTrue(savedConfig().contains("\"maxLayerGenerationStartsPerTick\": 33,"));
			AbstractWidget strategy = settingsRow("Decoration Strategy: Halo");
			assertTrue(strategy.active);
			// Clicking the active Halo button moves it on to Batch and saves.
			click(strategy, 0.5);
			String saved = savedConfig();
			assertTrue(saved.contains("\"decorationStrategy\": \"batch\""));
			// With a level of a plain dimension type (min y -64, height 384) the strategy button
			// is greyed. A click then changes neither the file nor the config.
			minecraft.level = new ClientLevel(Level.OVERWORLD, new DimensionType(true, -64, 384), VanillaRegistries.createLookup(), null);
			AbstractWidget greyed = settingsRow("Decoration Strategy: Batch");
			assertFalse(greyed.active);
			click(greyed, 0.5);
			assertEquals(saved, savedConfig());
			assertEquals("batch", config.decorationStrategy);
		} finally {
			config.decorationStrategy = "halo";
			config.maxLayerGenerationStartsPerTick = 48;
			config.debugCubeStateOverlayStates.fillMirrored = 0x4D2ECC40;
			Mc3Config.save();
		}
	}

	private static void click(AbstractWidget row, double fraction) {
		// Clicks at the given fraction of the row's width, with y 0 and button 0.
		row.mouseClicked(row.getX() + row.getWidth() * fraction, 0, 0);
	}

	private static String savedConfig() throws Exception {
		return Files.readString(FabricLoader.getInstance().getConfigDir().resolve("mc3.json"));
	}
}

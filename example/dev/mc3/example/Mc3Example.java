/*
 * Starts an integrated server on the "mc3" overworld and joins a client to it, then advances both
 * together for a set number of ticks. After the loop it prints the last F3 lines and renders one
 * frame to count overlay cuboids by load state. Next it opens the Mod Menu screen, clicks the
 * decoration strategy row and closes the screen. The server is stopped before mc3.json is read and
 * printed.
 */
package dev.mc3.example;

import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.mc3.Mc3Config;
import dev.mc3.client.CubeLoadState;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

/**
 * Plays the host for MC³: starts an integrated server on the mod's shipped world and a client
 * joined to it, runs them, then opens the settings screen, clicks its strategy button and closes it.
 * Started through {@code KnotClient}, which has already called the mod's entrypoints.
 */
public final class Mc3Example {
	private static final int VIEW_DISTANCE = 4;

	public static void main(String[] args) throws Exception {
		// The tick count comes from the first argument and defaults to 200, which is about ten
		// seconds at the 50 ms pause per tick.
		int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 200;
		// The overlay is switched on before any frame is rendered, so the later render can return
		// cuboids.
		Mc3Config.get().debugCubeStateOverlay = true;
		IntegratedServer server = new IntegratedServer(Identifier.fromNamespaceAndPath("mc3", "overworld"), 1L);
		server.getPlayerList().setViewDistance(VIEW_DISTANCE);
		Minecraft minecraft = new Minecraft();
		minecraft.joinSingleplayer(server);
		System.out.println("Spawn: " + server.getRespawnData().globalPos().pos().toShortString());

		List<String> f3 = List.of();
		for (int tick = 0; tick < ticks; tick++) {
			// The server steps before the client, so the client tick can handle what that server
			// tick sent.
			server.tickServer(() -> true);
			minecraft.runTick();
			// Each tick overwrites the list, so only the last tick's lines are printed.
			f3 = minecraft.getDebugOverlay().getGameInformation();
			Thread.sleep(50L);
		}
		System.out.println("F3 after " + ticks + " ticks:");
		f3.forEach(line -> System.out.println("  " + line));

		// The frustum spans ±1e7 blocks on each axis, so no loaded cube is culled from the count.
		List<Gizmos.Cuboid> cuboids = minecraft.levelRenderer.renderLevel(new Frustum(new AABB(-1e7, -1e7, -1e7, 1e7, 1e7, 1e7)));
		System.out.println("Overlay cuboids per state:");
		for (CubeLoadState state : CubeLoadState.values()) {
			// Cuboids are matched to a state only by equal style, so states that share a style
			// count the same cuboids.
			long count = cuboids.stream().filter(cuboid -> cuboid.style().equals(state.configuredStyle())).count();
			System.out.println("  " + state.label() + ": " + count);
		}

		// getFirst throws when no "modmenu" entrypoint is registered.
		ModMenuApi modMenu = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).getFirst();
		minecraft.setScreen(modMenu.getModConfigScreenFactory().create(null));
		OptionsList list = (OptionsList) minecraft.screen.children().getFirst();
		for (AbstractWidget row : list.children()) {
			if (row.getMessage().getString().startsWith("Decoration Strategy")) {
				System.out.println("Decoration strategy before: " + Mc3Config.get().decorationStrategy());
				// Clicks one pixel inside the row's left edge, which advances the strategy; the
				// before and after lines show the change.
				row.mouseClicked(row.getX() + 1, 0, 0);
				System.out.println("Decoration strategy after:  " + Mc3Config.get().decorationStrategy());
			}
		}
		minecraft.screen.onClose();
		// Stopping the server runs the stop hook, which also writes the profile snapshot.
		server.stopServer();
		System.out.println("config/mc3.json:");
		System.out.println(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("mc3.json")));
	}
}

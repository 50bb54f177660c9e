/*
 * Sets the mod up at start: config first, then the layered chunk generator codec and the cube
 * payload types, then optional profiling. writeProfile is the matching end of profiling and is
 * called when the server stops.
 */
package dev.mc3;

import com.google.gson.GsonBuilder;

import dev.mc3.network.CubePayloads;
import dev.mc3.profile.Mc3Profiling;
import dev.mc3.worldgen.LayeredChunkGenerator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** MC³'s common entrypoint. */
public final class Mc3 implements ModInitializer {

	public static final String MOD_ID = "mc3";

	public static final Logger LOGGER = LoggerFactory.getLogger("MC3");

	@Override
	public void onInitialize() {
		Mc3Config.load();
		Registry.register(BuiltInRegistries.CHUNK_GENERATOR, Identifier.fromNamespaceAndPath(MOD_ID, "layered"),
				LayeredChunkGenerator.CODEC);
		CubePayloads.register();
		// Boolean.getBoolean reads the JVM system property, so profiling runs only when started
		// with -Dmc3.profile=true.
		if (Boolean.getBoolean("mc3.profile")) {
			Mc3Profiling.start();
		}
	}

	/** Ends the profiling session, if one runs, writing its snapshot to {@code mc3-profile.json}. */
	public static void writeProfile() {
		// stop gives null when no session was started, so writeProfile does nothing without the
		// property.
		Mc3Profiling.Snapshot snapshot = Mc3Profiling.stop();
		if (snapshot == null) {
			return;
		}
		String json = new GsonBuilder().setPrettyPrinting().create().toJson(snapshot);
		// The path is resolved against the working directory and made absolute so the log shows
		// exactly where it went.
		Path path = Path.of("mc3-profile.json").toAbsolutePath();
		try {
			Files.writeString(path, json);
			LOGGER.info("MC3 profile written to {}:\n{}", path, json);
		} catch (IOException e) {
			// A write failure is only logged, so the server stop that calls this still completes.
			LOGGER.warn("Failed to write {}", path, e);
		}
	}
}

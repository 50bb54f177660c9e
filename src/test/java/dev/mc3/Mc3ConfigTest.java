/*
 * Checks how Mc3Config.load treats the mc3.json file in the Fabric config directory when the file
 * is missing, carries a legacy flag, names an unknown mode or is not JSON. Each case writes the
 * file and then reloads it. capturingStderr swaps System.err so the test can read the warnings
 * that load prints. restoreDefaults deletes the file and reloads after every test, so the shared
 * config starts from defaults again.
 */
package dev.mc3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class Mc3ConfigTest {
	private final Path path = FabricLoader.getInstance().getConfigDir().resolve("mc3.json");

	@AfterEach
	void restoreDefaults() throws Exception {
		Files.deleteIfExists(path);
		Mc3Config.load();
	}

	@Test
	void missingFileIsWrittenWithTheDefaults() throws Exception {
		Files.deleteIfExists(path);
		Mc3Config.load();
		// Reading the file straight after load works only because load writes a missing file back
		// with the defaults.
		assertTrue(Files.readString(path).contains("\"generationMode\": \"per_cube\""));
		assertEquals(4096, Mc3Config.get().maxCubeUpdatesPerTick);
	}

	@Test
	void legacyFlagAndUnknownModeAndBrokenFile() throws Exception {
		// A file that sets only unifiedGeneration to false maps to the deferred band mode and logs
		// a hint about the newer key.
		String log = capturingStderr(() -> write("{\"unifiedGeneration\": false}"));
		assertEquals(Mc3Config.MODE_DEFERRED_BAND, Mc3Config.get().generationMode());
		assertTrue(log.contains("predates generationMode"), log);

		write("{\"generationMode\": \"sideways\", \"maxCubeUpdatesPerTick\": 7}");
		assertEquals(Mc3Config.MODE_PER_CUBE, Mc3Config.get().generationMode());

		// Loading {} first puts the defaults back, so the checks after the broken file hold
		// whether a failed read keeps the earlier values or resets them.
		write("{}");
		log = capturingStderr(() -> write("not json {"));
		assertEquals(Mc3Config.MODE_PER_CUBE, Mc3Config.get().generationMode());
		assertEquals(4096, Mc3Config.get().maxCubeUpdatesPerTick);
		assertTrue(log.contains("Failed to read"), log);
	}

	private void write(String json) {
		try {
			Files.writeString(path, json);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Mc3Config.load();
	}

	private static String capturingStderr(Runnable action) {
		PrintStream original = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Autoflush is on, so every printed line is already in the buffer when toString reads it.
		System.setErr(new PrintStream(captured, true));
		try {
			action.run();
		} finally {
			System.setErr(original);
		}
		return captured.toString();
	}
}

package dev.mc3;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.mc3.client.CubeStateColour;
import dev.mc3.worldgen.DecorationStrategy;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Tunable MC3 settings, persisted to {@code config/mc3.json}.
 *
 * <p>GSON serialises the public instance fields directly, so every setting has a default and a
 * config file missing a setting keeps that default. Field names double as the JSON keys.
 */
public final class Mc3Config {

	/**
	 * Pretty printing keeps the written file readable for hand edits; the same instance both reads
	 * and writes, so JSON keys always match field names.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	private static Path configPath() {
		return FabricLoader.getInstance().getConfigDir().resolve("mc3.json");
	}

	/** Vertical view distance; {@code -1} leaves it unset. */
	public int verticalViewDistance = -1;

	/** View distance used for Voxy level-of-detail rendering. */
	public int voxyViewDistance = 64;

	/** Enables debug logging of cube traffic. */
	public boolean debugCubeTraffic = false;

	/** Draws per-cube load-state gizmos around the local player. */
	public boolean debugCubeStateOverlay = false;

	/** Per-state visibility and fill colours for {@link #debugCubeStateOverlay}. */
	public CubeStateOverlaySettings debugCubeStateOverlayStates = new CubeStateOverlaySettings();

	/** Cap on cube updates processed per tick. */
	public int maxCubeUpdatesPerTick = 4096;

	/** Server cap on queued deferred layer generations. */
	public int maxQueuedLayerGenerations = 32768;

	/** Server cap on simultaneously executing layer generations. */
	public int maxActiveLayerGenerations = 48;

	/** Server cap on layer generations started per tick. */
	public int maxLayerGenerationStartsPerTick = 48;

	/** Suppresses full-column generation for halo positions. */
	public boolean suppressHaloColumnGeneration = true;

	/** Builds column sections only for the storage windows a layer's vertical band intersects. */
	public boolean windowedColumnSections = true;

	/** Restricts halo columns to the primary band. */
	public boolean haloColumnsPrimaryBandOnly = true;

	/** Elides sections that hold only the canonical air default. */
	public boolean elideCanonicalAirSections = true;

	/** Stubs the saves of columns covered by cubes. */
	public boolean stubCoveredColumnSaves = true;

	/** {@link #generationMode} value: one generation per cube. */
	public static final String MODE_PER_CUBE = "per_cube";

	/** {@link #generationMode} value: unified generation. */
	public static final String MODE_UNIFIED = "unified";

	/** {@link #generationMode} value: deferred column-band generation. */
	public static final String MODE_DEFERRED_BAND = "deferred_band";

	/**
	 * Column-band generation mode: {@value #MODE_PER_CUBE}, {@link #MODE_UNIFIED}, or
	 * {@link #MODE_DEFERRED_BAND}. Defaults to {@link #MODE_PER_CUBE}.
	 */
	public String generationMode = MODE_PER_CUBE;

	/**
	 * The pre-{@link #generationMode} boolean. Only consulted when a config file carries no
	 * {@link #generationMode}: {@code true} then maps to {@link #MODE_PER_CUBE}, {@code false} to
	 * {@link #MODE_DEFERRED_BAND}.
	 */
	@Deprecated
	public boolean unifiedGeneration = true;

	/**
	 * The effective column-band generation mode as one of the {@code MODE_*} values. Any unrecognised
	 * value falls back to {@link #MODE_PER_CUBE}.
	 */
	public String generationMode() {
		// Comparison is exact and case-sensitive: null, "Unified" or any other string yields
		// per_cube.
		if (MODE_UNIFIED.equals(generationMode) || MODE_DEFERRED_BAND.equals(generationMode)) {
			return generationMode;
		}
		return MODE_PER_CUBE;
	}

	/** Whether the deferred full-column band generation mode is active. */
	public boolean usesDeferredBands() {
		// Goes through the normalised accessor, so an unrecognised stored string counts as
		// per_cube here too.
		return MODE_DEFERRED_BAND.equals(generationMode());
	}

	/** Cross-cube decoration strategy name, parsed by {@link DecorationStrategy#parse}; defaults to {@code "halo"}. */
	public String decorationStrategy = "halo";

	/** The active {@link DecorationStrategy}, parsed from {@link #decorationStrategy}. */
	public DecorationStrategy decorationStrategy() {
		return DecorationStrategy.parse(decorationStrategy);
	}

	/**
	 * Replaced as a whole by load rather than updated field by field; callers of get() before load
	 * see the compiled-in defaults.
	 */
	private static Mc3Config instance = new Mc3Config();

	public static Mc3Config get() {
		return instance;
	}

	/** Reads {@code config/mc3.json}, writing out defaults if it does not yet exist. */
	public static synchronized void load() {
		Path path = configPath();
		// Anything that is not a regular file takes the save branch; a directory at this path
		// makes that write fail, which is only logged.
		if (Files.isRegularFile(path)) {
			try (Reader reader = Files.newBufferedReader(path)) {
				// Non-object JSON, such as an array, or an empty file makes getAsJsonObject throw;
				// the catch below then keeps the defaults.
				JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
				Mc3Config loaded = decode(json);
				if (loaded != null) {
					if (!json.has("generationMode")) {
						// The mode was derived from the legacy flag in decode; report it rather than map silently.
						Mc3.LOGGER.info(
								"Config {} predates generationMode: derived {} from the legacy unifiedGeneration flag"
										+ " (select the mode explicitly to override)",
								path,
								loaded.generationMode);
					}
					// Swapped in only after decoding succeeds, so a failed read never leaves a
					// half-applied config.
					instance = loaded;
				}
			} catch (IOException | RuntimeException e) {
				// The unreadable file is left on disk rather than overwritten with defaults, so
				// the user's edits survive to be corrected.
				Mc3.LOGGER.warn("Failed to read {}, using defaults", path, e);
			}
		} else {
			// First run writes the defaults so there is a file to edit.
			save();
		}
	}

	/**
	 * Parses config JSON into an instance. When the JSON carries no {@code generationMode}, the mode
	 * is derived from {@link #unifiedGeneration}: {@code true} gives {@link #MODE_PER_CUBE},
	 * {@code false} gives {@link #MODE_DEFERRED_BAND}.
	 */
	static Mc3Config decode(JsonObject json) {
		Mc3Config loaded = GSON.fromJson(json, Mc3Config.class);
		// Checks the JSON rather than the field, because GSON leaves the field at its per_cube
		// default when the key is absent, so the field alone cannot show absence.
		if (loaded != null && !json.has("generationMode")) {
			// Example: {"unifiedGeneration": false} gives deferred_band; {} keeps the flag's
			// default true and gives per_cube.
			loaded.generationMode = loaded.unifiedGeneration ? MODE_PER_CUBE : MODE_DEFERRED_BAND;
		}
		return loaded;
	}

	/** Writes the current settings to {@code config/mc3.json}. */
	public static synchronized void save() {
		Path path = configPath();
		try {
			// Creates the config directory on a fresh install; does nothing if it already exists.
			Files.createDirectories(path.getParent());
			try (Writer writer = Files.newBufferedWriter(path)) {
				// Writes both generationMode and the legacy flag; once generationMode is in the
				// file, later loads ignore the flag.
				GSON.toJson(instance, writer);
			}
		} catch (IOException e) {
			// A failed write is only logged; the in-memory settings stay in effect.
			Mc3.LOGGER.warn("Failed to write {}", path, e);
		}
	}

	/**
	 * Nested configuration for {@link #debugCubeStateOverlay}: a {@code show*} flag and a
	 * {@code fill*} ARGB colour per cube load state.
	 */
	public static final class CubeStateOverlaySettings {

		/** Whether to render cubes nothing is known about yet (NOT_STARTED). */
		public boolean showNotStarted = true;
		/** Whether to render known cubes that are not yet mirrored (MIRROR_PENDING). */
		public boolean showMirrorPending = true;
		/** Whether to render cubes waiting on the render gate (GATE_QUEUED). */
		public boolean showRenderWait = true;
		/** Whether to render mirrored cubes (MIRRORED). */
		public boolean showMirrored = true;
		/** Whether to render cubes with a relight pending (RELIGHT_PENDING). */
		public boolean showRelight = true;

		/** ARGB fill colour for NOT_STARTED (default: translucent grey). */
		public int fillNotStarted = CubeStateColour.GREY.fill();
		/** ARGB fill colour for MIRROR_PENDING (default: translucent yellow). */
		public int fillMirrorPending = CubeStateColour.YELLOW.fill();
		/** ARGB fill colour for GATE_QUEUED (default: translucent orange). */
		public int fillRenderWait = CubeStateColour.ORANGE.fill();
		/** ARGB fill colour for MIRRORED (default: translucent green). */
		public int fillMirrored = CubeStateColour.GREEN.fill();
		/** ARGB fill colour for RELIGHT_PENDING (default: translucent blue). */
		public int fillRelight = CubeStateColour.BLUE.fill();
	}
}

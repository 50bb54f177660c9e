package dev.mc3.client;

import dev.mc3.Mc3Config;

import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.util.ARGB;

/**
 * The client-side load state of one cube, as drawn by the cube-state overlay and listed in the
 * F3 legend.
 */
public enum CubeLoadState {
	/** Nothing is known about this cube yet. */
	NOT_STARTED(CubeStateColour.GREY.fill(), "not started"),
	/** The cube waits for the render gate before it can be drawn. */
	GATE_QUEUED(CubeStateColour.ORANGE.fill(), "render wait"),
	/** The cube is known but not yet mirrored. */
	MIRROR_PENDING(CubeStateColour.YELLOW.fill(), "mirror pending"),
	/** The cube is mirrored with no relight or render gate outstanding. */
	MIRRORED(CubeStateColour.GREEN.fill(), "mirrored"),
	/** A topology relight is pending for this cube. */
	RELIGHT_PENDING(CubeStateColour.BLUE.fill(), "relight");

	private static final String SEPARATOR = " | ";
	/** Outline stroke width of the overlay gizmos. */
	private static final float STROKE_WIDTH = 1.5f;

	/** Compiled-in translucent ARGB fill colour for this state. */
	private final int defaultFillColor;
	/** Human-readable name for this state, as shown in the F3 legend. */
	private final String label;

	/** The cached overlay {@link GizmoStyle} for this state, rebuilt only when the configured fill colour changes. */
	private GizmoStyle cachedStyle;
	/** The fill colour {@link #cachedStyle} was built for. */
	private int cachedStyleFill;

	CubeLoadState(final int defaultFillColor, final String label) {
		this.defaultFillColor = defaultFillColor;
		this.label = label;
		// Prebuilt from the default, so an unchanged configured colour reuses it on first use.
		this.cachedStyle = buildStyle(defaultFillColor);
		this.cachedStyleFill = defaultFillColor;
	}

	/** This state's compiled-in default fill colour; see {@link #configuredFillColor()} for the configured value. */
	public int defaultFillColor() {
		return this.defaultFillColor;
	}

	/** Human-readable name for this state, as shown in the F3 legend. */
	public String label() {
		return this.label;
	}

	/** Whether this state should be rendered at all; reads its {@code show*} flag from {@link Mc3Config}. */
	public boolean shown() {
		// An exhaustive switch with no default: adding a state without a case here fails to
		// compile.
		return switch (this) {
			case NOT_STARTED -> states().showNotStarted;
			case MIRROR_PENDING -> states().showMirrorPending;
			case GATE_QUEUED -> states().showRenderWait;
			case MIRRORED -> states().showMirrored;
			case RELIGHT_PENDING -> states().showRelight;
		};
	}

	/** This state's fill colour as currently configured, read fresh from {@link Mc3Config} on each call. */
	public int configuredFillColor() {
		return switch (this) {
			case NOT_STARTED -> states().fillNotStarted;
			case GATE_QUEUED -> states().fillRenderWait;
			case MIRROR_PENDING -> states().fillMirrorPending;
			case MIRRORED -> states().fillMirrored;
			case RELIGHT_PENDING -> states().fillRelight;
		};
	}

	/**
	 * The overlay {@link GizmoStyle} this state should be drawn with. Cached, and rebuilt only when
	 * {@link #configuredFillColor()} reports a different value than the cached style was built for.
	 */
	public GizmoStyle configuredStyle() {
		int fill = this.configuredFillColor();
		// Compares colour values, so reloading the config with the same colour keeps the cached
		// style.
		if (fill != this.cachedStyleFill || this.cachedStyle == null) {
			this.cachedStyle = buildStyle(fill);
			this.cachedStyleFill = fill;
		}
		return this.cachedStyle;
	}

	private static GizmoStyle buildStyle(int fillColor) {
		// Stroke is the fill with alpha forced opaque, so the outline stays visible under a faint
		// fill such as alpha 0x4D.
		return GizmoStyle.strokeAndFill(ARGB.opaque(fillColor), STROKE_WIDTH, fillColor);
	}

	private static Mc3Config.CubeStateOverlaySettings states() {
		return Mc3Config.get().debugCubeStateOverlayStates;
	}

	/**
	 * Derives a state from four raw facts. Precedence: unknown beats everything, then a pending
	 * relight, then a queued render gate, then mirrored; otherwise the mirror is pending.
	 *
	 * @param known whether anything is known about this cube
	 * @param relightPending whether a topology relight is pending
	 * @param renderGateQueued whether the cube waits for the render gate
	 * @param mirrored whether the cube is mirrored
	 */
	public static CubeLoadState of(boolean known, boolean relightPending, boolean renderGateQueued, boolean mirrored) {
		// Order sets precedence: known, relight pending and mirrored all true gives
		// RELIGHT_PENDING, not MIRRORED.
		if (!known) {
			return NOT_STARTED;
		}
		if (relightPending) {
			return RELIGHT_PENDING;
		}
		if (renderGateQueued) {
			return GATE_QUEUED;
		}
		if (mirrored) {
			return MIRRORED;
		}
		return MIRROR_PENDING;
	}

	/**
	 * Renders the overlay's state legend as a single line for the F3 screen, each state's label
	 * coloured with the chat colour nearest its configured fill colour. States toggled off are
	 * omitted; returns {@code null} if every state is toggled off.
	 */
	public static String legendLine() {
		StringBuilder legend = new StringBuilder("[MC3] cube overlay: ");
		boolean any = false;
		// Legend order follows declaration order, so GATE_QUEUED is listed before MIRROR_PENDING.
		for (CubeLoadState state : CubeLoadState.values()) {
			if (!state.shown()) {
				continue;
			}
			if (any) {
				legend.append(SEPARATOR);
			}
			legend.append(legendFragment(state));
			any = true;
		}
		// Null rather than a bare header, so the caller can skip the line.
		return any ? legend.toString() : null;
	}

	private static String legendFragment(CubeLoadState state) {
		// "§r" resets formatting so the separator and the following text are not coloured.
		return nearestColorCode(state.configuredFillColor()) + state.label + "§r";
	}

	/**
	 * Maps a colour (alpha ignored) to the nearest of Minecraft's 16 chat-formatting colour codes
	 * ({@code §0}-{@code §f}), by squared Euclidean distance in RGB space.
	 */
	public static String nearestColorCode(int argb) {
		String[] codes = {"§0", "§1", "§2", "§3", "§4", "§5", "§6", "§7", "§8", "§9", "§a", "§b", "§c", "§d", "§e", "§f"};
		int[] rgb = {
				0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
				0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
		};
		// Alpha is dropped, so translucent fills are matched on RGB alone.
		int colour = argb & 0xFFFFFF;
		int best = 0;
		long bestDistance = Long.MAX_VALUE;
		for (int i = 0; i < rgb.length; i++) {
			long distance = rgbDistance(colour, rgb[i]);
			// Strict less-than makes ties go to the lower-indexed code.
			if (distance < bestDistance) {
				bestDistance = distance;
				best = i;
			}
		}
		return codes[best];
	}

	private static long rgbDistance(int a, int b) {
		int dr = ((a >> 16) & 0xFF) - ((b >> 16) & 0xFF);
		int dg = ((a >> 8) & 0xFF) - ((b >> 8) & 0xFF);
		int db = (a & 0xFF) - (b & 0xFF);
		// Example: 0x3498DB against 0x5555FF gives (-33)² + 67² + (-36)² = 6874.
		return (long) dr * dr + (long) dg * dg + (long) db * db;
	}
}

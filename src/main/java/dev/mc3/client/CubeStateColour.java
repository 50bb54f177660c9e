package dev.mc3.client;

import net.minecraft.network.chat.Component;

/** A palette of named translucent fill colours for the cube-state overlay. */
public enum CubeStateColour {
	/** NOT_STARTED's default fill. */
	GREY("Grey", 0x4D9E9E9E),
	/** GATE_QUEUED's default fill. */
	ORANGE("Orange", 0x4DFF8800),
	/** MIRROR_PENDING's default fill. */
	YELLOW("Yellow", 0x4DFFD60A),
	/** MIRRORED's default fill. */
	GREEN("Green", 0x4D2ECC40),
	/** RELIGHT_PENDING's default fill. */
	BLUE("Blue", 0x4D3498DB),
	/**
	 * These three are no state's default; they are extra palette choices.
	 */
	PURPLE("Purple", 0x4DAA66CC),
	PINK("Pink", 0x4DCC79A7),
	VERMILLION("Vermillion", 0x4DE74C3C);

	private final String name;
	private final int fill;

	CubeStateColour(final String name, final int fill) {
		this.name = name;
		this.fill = fill;
	}

	/** Display name for this colour. */
	public Component label() {
		return Component.literal(this.name);
	}

	/** This colour's translucent fill, in ARGB. */
	public int fill() {
		return this.fill;
	}

	/** Looks a palette colour up by its exact ARGB fill value; {@code null} for an off-palette colour. */
	public static CubeStateColour ofFill(final int fill) {
		// Matching includes alpha: the same RGB with a different alpha returns null.
		for (CubeStateColour colour : CubeStateColour.values()) {
			if (colour.fill == fill) {
				return colour;
			}
		}
		return null;
	}
}

package dev.mc3.worldgen;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** How a layer maps world Y onto its generator's native noise band. */
public enum LayerVerticalMode implements StringRepresentable {
    /** The native band moved onto the layer, generating no more than the native height. */
    LEGACY_CLIPPED("legacy_clipped"),
    /** The native band moved onto the layer, generating its whole height. */
    TRANSLATED("translated"),
    /** World Y is generator Y. */
    ABSOLUTE("absolute");

    public static final Codec<LayerVerticalMode> CODEC = StringRepresentable.fromEnum(LayerVerticalMode::values);

    private final String name;

    LayerVerticalMode(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}

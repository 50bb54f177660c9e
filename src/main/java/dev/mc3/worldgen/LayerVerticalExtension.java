package dev.mc3.worldgen;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** What a layer generates above the end of its native noise band. */
public enum LayerVerticalExtension implements StringRepresentable {
    /** The noise is evaluated at every generator Y. */
    EVALUATE("evaluate"),
    /** The native band repeats upward. */
    REPEAT("repeat");

    public static final Codec<LayerVerticalExtension> CODEC = StringRepresentable.fromEnum(LayerVerticalExtension::values);

    private final String name;

    LayerVerticalExtension(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}

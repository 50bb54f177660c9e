// Stand-in for Minecraft.
package net.minecraft.world.level.dimension;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFixedCodec;

public record DimensionType(boolean hasSkyLight, int minY, int height) {
    public static final Codec<Holder<DimensionType>> CODEC = RegistryFixedCodec.create(Registries.DIMENSION_TYPE);
}

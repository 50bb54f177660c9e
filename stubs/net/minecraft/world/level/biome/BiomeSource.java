// Stand-in for Minecraft.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;

public abstract class BiomeSource {
    public static final Codec<BiomeSource> CODEC = BuiltInRegistries.BIOME_SOURCE.byNameCodec()
            .dispatch("type", BiomeSource::codec, Function.identity());

    protected abstract MapCodec<? extends BiomeSource> codec();

    /**
     * Minecraft's version also takes a climate sampler.
     */
    public abstract Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ);
}

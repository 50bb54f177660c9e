// Stand-in for Minecraft.
package net.minecraft.world.level.biome;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Holder;

public final class FixedBiomeSource extends BiomeSource {
    public static final MapCodec<FixedBiomeSource> CODEC = Biome.CODEC.fieldOf("biome")
            .xmap(FixedBiomeSource::new, source -> source.biome);

    private final Holder<Biome> biome;

    public FixedBiomeSource(Holder<Biome> biome) {
        this.biome = biome;
    }

    @Override
    protected MapCodec<FixedBiomeSource> codec() {
        return CODEC;
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        return biome;
    }
}

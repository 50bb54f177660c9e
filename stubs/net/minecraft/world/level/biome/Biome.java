// Stand-in for Minecraft.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFixedCodec;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.material.Fluids;

public final class Biome {
    public static final Codec<Holder<Biome>> CODEC = RegistryFixedCodec.create(Registries.BIOME);

    private final float temperature;
    private final BiomeGenerationSettings generationSettings;

    public Biome(float temperature, BiomeGenerationSettings generationSettings) {
        this.temperature = temperature;
        this.generationSettings = generationSettings;
    }

    public BiomeGenerationSettings getGenerationSettings() {
        return generationSettings;
    }

    /**
     * Minecraft also adjusts temperature by height and needs low block light and source water,
     * which this stub doesn't check.
     */
    public boolean shouldFreeze(LevelReader level, BlockPos pos) {
        return temperature < 0.15F && !level.isOutsideBuildHeight(pos) && level.getFluidState(pos).getType() == Fluids.WATER;
    }
}

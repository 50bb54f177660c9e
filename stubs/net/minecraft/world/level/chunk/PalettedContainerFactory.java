// Stand-in for Minecraft.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public record PalettedContainerFactory(Holder<Biome> defaultBiome) {
    public static PalettedContainerFactory create(RegistryAccess registries) {
        return new PalettedContainerFactory(registries.<Biome>lookupOrThrow(Registries.BIOME)
                .get(Identifier.withDefaultNamespace("plains")).orElseThrow());
    }

    public PalettedContainer<BlockState> createForBlockStates() {
        return new PalettedContainer<>(16, Blocks.AIR.defaultBlockState());
    }

    public PalettedContainer<Holder<Biome>> createForBiomes() {
        return new PalettedContainer<>(4, defaultBiome);
    }
}

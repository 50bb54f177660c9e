// Stand-in for Minecraft.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public final class LevelChunkSection {
    private final PalettedContainer<BlockState> states;
    private PalettedContainerRO<Holder<Biome>> biomes;

    public LevelChunkSection(PalettedContainer<BlockState> states, PalettedContainerRO<Holder<Biome>> biomes) {
        this.states = states;
        this.biomes = biomes;
    }

    public LevelChunkSection(PalettedContainerFactory factory) {
        this(factory.createForBlockStates(), factory.createForBiomes());
    }

    public PalettedContainer<BlockState> getStates() {
        return states;
    }

    public PalettedContainerRO<Holder<Biome>> getBiomes() {
        return biomes;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states.get(x, y, z);
    }

    public FluidState getFluidState(int x, int y, int z) {
        return states.get(x, y, z).getFluidState();
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        return states.getAndSet(x, y, z, state);
    }

    public Holder<Biome> getNoiseBiome(int x, int y, int z) {
        return biomes.get(x, y, z);
    }

    public void fillBiomesFromNoise(BiomeManager.NoiseBiomeSource source, int quartX, int quartY, int quartZ) {
        PalettedContainer<Holder<Biome>> filled = biomes.copy();
        for (int y = 0; y < 4; y++) {
            for (int z = 0; z < 4; z++) {
                for (int x = 0; x < 4; x++) {
                    filled.getAndSet(x, y, z, source.getNoiseBiome(quartX + x, quartY + y, quartZ + z));
                }
            }
        }
        biomes = filled;
    }

    public boolean hasOnlyAir() {
        for (int y = 0; y < 16; y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    if (!states.get(x, y, z).isAir()) return false;
                }
            }
        }
        return true;
    }

    /**
     * Minecraft begins a section with a short non-air block count; this stub writes none.
     */
    public void write(RegistryFriendlyByteBuf buffer) {
        Registry<Biome> biomeRegistry = buffer.registryAccess().lookupOrThrow(Registries.BIOME);
        states.write(buffer, state -> BuiltInRegistries.BLOCK.getId(state.getBlock()));
        biomes.copy().write(buffer, biome -> biomeRegistry.getId(biome.value()));
    }

    public void read(RegistryFriendlyByteBuf buffer) {
        Registry<Biome> biomeRegistry = buffer.registryAccess().lookupOrThrow(Registries.BIOME);
        // Block registry ids map to default states, unlike Minecraft's block-state ids, so
        // non-default states come back as their block's default.
        states.read(buffer, id -> BuiltInRegistries.BLOCK.byId(id).defaultBlockState());
        PalettedContainer<Holder<Biome>> read = biomes.copy();
        read.read(buffer, id -> biomeRegistry.wrapAsHolder(biomeRegistry.byId(id)));
        biomes = read;
    }
}

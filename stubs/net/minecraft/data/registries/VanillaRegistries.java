// Stand-in for Minecraft.
package net.minecraft.data.registries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseSettings;
import net.minecraft.world.level.levelgen.carver.CarverConfiguration;
import net.minecraft.world.level.levelgen.carver.ConfiguredWorldCarver;
import net.minecraft.world.level.levelgen.carver.WorldCarver;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.BlockColumnConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.DiskConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.SimpleBlockConfiguration;
import net.minecraft.world.level.levelgen.placement.CountPlacement;
import net.minecraft.world.level.levelgen.placement.HeightmapPlacement;
import net.minecraft.world.level.levelgen.placement.InSquarePlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.RarityFilter;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class VanillaRegistries {
    private VanillaRegistries() {
    }

    public static RegistryAccess createLookup() {
        // Only a small fixed set of registries is built here; Minecraft fills every registry from
        // its data bootstrap and returns a HolderLookup.Provider rather than a RegistryAccess.
        Registry<NoiseGeneratorSettings> noise = new Registry<>(Registries.NOISE_SETTINGS);
        Registry.register(noise, Identifier.withDefaultNamespace("overworld"), new NoiseGeneratorSettings(new NoiseSettings(-64, 384),
                Blocks.STONE.defaultBlockState(), Blocks.WATER.defaultBlockState(), DensityFunctions.yClampedGradient(-64, 201, 1.0, -1.0), 63));
        Registry.register(noise, Identifier.withDefaultNamespace("caves"), new NoiseGeneratorSettings(new NoiseSettings(-64, 192),
                Blocks.STONE.defaultBlockState(), Blocks.WATER.defaultBlockState(), DensityFunctions.yClampedGradient(-64, 73, 1.0, -1.0), 32));

        Holder<ConfiguredWorldCarver<?>> cave = Holder.direct(new ConfiguredWorldCarver<>(WorldCarver.CAVE, new CarverConfiguration(0.15F, -40, 40)));
        List<Holder<PlacedFeature>> features = List.of(
                surface(new ConfiguredFeature<>(Feature.BLOCK_COLUMN, new BlockColumnConfiguration(List.of(Blocks.OAK_FENCE.defaultBlockState(),
                        Blocks.OAK_FENCE.defaultBlockState(), Blocks.GLOWSTONE.defaultBlockState()))), CountPlacement.of(2)),
                surface(new ConfiguredFeature<>(Feature.SIMPLE_BLOCK, new SimpleBlockConfiguration(Blocks.CHEST.defaultBlockState(), false))),
                surface(new ConfiguredFeature<>(Feature.SIMPLE_BLOCK, new SimpleBlockConfiguration(Blocks.SAND.defaultBlockState(), true)),
                        RarityFilter.onAverageOnceEvery(2)),
                surface(new ConfiguredFeature<>(Feature.DISK, new DiskConfiguration(Blocks.SAND.defaultBlockState(), Blocks.GRASS_BLOCK, 3))));
        Registry<Biome> biomes = new Registry<>(Registries.BIOME);
        // Both biomes share one made-up feature list, not vanilla's plains and snowy plains
        // features.
        Registry.register(biomes, Identifier.withDefaultNamespace("plains"), new Biome(0.8F, new BiomeGenerationSettings(List.of(cave), features)));
        Registry.register(biomes, Identifier.withDefaultNamespace("snowy_plains"), new Biome(0.0F, new BiomeGenerationSettings(List.of(cave), features)));

        Registry<DimensionType> dimensionTypes = new Registry<>(Registries.DIMENSION_TYPE);
        Registry.register(dimensionTypes, Identifier.withDefaultNamespace("overworld"), new DimensionType(true, -64, 384));
        // The structure registry is left empty, whereas vanilla registers its structures.
        return new RegistryAccess.ImmutableRegistryAccess(List.of(noise, biomes, dimensionTypes, new Registry<Structure>(Registries.STRUCTURE)));
    }

    private static Holder<PlacedFeature> surface(ConfiguredFeature<?, ?> feature, PlacementModifier... modifiers) {
        List<PlacementModifier> placement = new ArrayList<>(List.of(modifiers));
        placement.addAll(List.of(InSquarePlacement.spread(), HeightmapPlacement.onHeightmap(Heightmap.Types.WORLD_SURFACE_WG)));
        return Holder.direct(new PlacedFeature(Holder.direct(feature), placement));
    }
}

// Stand-in for Minecraft.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.carver.ConfiguredWorldCarver;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public record BiomeGenerationSettings(List<Holder<ConfiguredWorldCarver<?>>> carvers, List<Holder<PlacedFeature>> features) {
}

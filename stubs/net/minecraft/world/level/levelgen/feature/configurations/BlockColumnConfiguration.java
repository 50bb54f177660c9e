// Stand-in for Minecraft.
package net.minecraft.world.level.levelgen.feature.configurations;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;

public record BlockColumnConfiguration(List<BlockState> layers) implements FeatureConfiguration {
}

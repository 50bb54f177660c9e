// Stand-in for Minecraft.
package net.minecraft.world.level.levelgen.feature.configurations;

import net.minecraft.world.level.block.state.BlockState;

public record SimpleBlockConfiguration(BlockState toPlace, boolean scheduleTick) implements FeatureConfiguration {
}

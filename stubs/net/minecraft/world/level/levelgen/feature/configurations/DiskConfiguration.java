// Stand-in for Minecraft.
package net.minecraft.world.level.levelgen.feature.configurations;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record DiskConfiguration(BlockState state, Block target, int radius) implements FeatureConfiguration {
}

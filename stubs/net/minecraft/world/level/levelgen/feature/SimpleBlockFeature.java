// Stand-in for Minecraft.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.SimpleBlockConfiguration;

/**
 * Requires a motion-blocking block below, where Minecraft asks the placed state whether it can
 * survive.
 */
public final class SimpleBlockFeature extends Feature<SimpleBlockConfiguration> {
    @Override
    public boolean place(SimpleBlockConfiguration config, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        if (!level.getBlockState(origin).isAir() || !level.getBlockState(origin.below()).blocksMotion()) return false;
        level.setBlock(origin, config.toPlace(), Block.UPDATE_CLIENTS);
        if (config.scheduleTick()) level.scheduleTick(origin, config.toPlace().getBlock(), 1);
        return true;
    }
}

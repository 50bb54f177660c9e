// Stand-in for Minecraft.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.BlockColumnConfiguration;

/**
 * Places one block per layer straight up, whereas Minecraft gives each layer a random height and a
 * direction.
 */
public final class BlockColumnFeature extends Feature<BlockColumnConfiguration> {
    @Override
    public boolean place(BlockColumnConfiguration config, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        int placed = 0;
        while (placed < config.layers().size() && level.getBlockState(origin.offset(0, placed, 0)).isAir()) {
            level.setBlock(origin.offset(0, placed, 0), config.layers().get(placed), Block.UPDATE_CLIENTS);
            placed++;
        }
        return placed > 0;
    }
}

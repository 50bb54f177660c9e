// Stand-in for Minecraft.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.DiskConfiguration;

/**
 * Uses a fixed radius on the single level below origin, whereas Minecraft samples the radius and
 * spans a half-height.
 */
public final class DiskFeature extends Feature<DiskConfiguration> {
    @Override
    public boolean place(DiskConfiguration config, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        boolean placed = false;
        int radius = config.radius();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                BlockPos pos = origin.offset(dx, -1, dz);
                if (dx * dx + dz * dz <= radius * radius && level.getBlockState(pos).is(config.target())) {
                    placed |= level.setBlock(pos, config.state(), Block.UPDATE_CLIENTS);
                }
            }
        }
        return placed;
    }
}

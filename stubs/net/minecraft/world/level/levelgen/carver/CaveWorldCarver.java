// Stand-in for Minecraft.
package net.minecraft.world.level.levelgen.carver;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Turns a fixed 24-step random walk of small balls into air, with no aquifer or carving mask,
 * unlike Minecraft's cave carver.
 */
public final class CaveWorldCarver extends WorldCarver<CarverConfiguration> {
    @Override
    public boolean carve(CarverConfiguration config, ChunkAccess chunk, RandomSource random, ChunkPos sourceChunk) {
        double x = sourceChunk.getMinBlockX() + random.nextInt(16);
        double y = config.minY() + random.nextInt(config.maxY() - config.minY() + 1);
        double z = sourceChunk.getMinBlockZ() + random.nextInt(16);
        boolean carved = false;
        for (int step = 0; step < 24; step++) {
            x += random.nextDouble() * 4 - 2;
            y += random.nextDouble() * 2 - 1;
            z += random.nextDouble() * 4 - 2;
            for (int dx = -2; dx <= 2; dx++) {
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        BlockPos pos = BlockPos.containing(x + dx, y + dy, z + dz);
                        if (dx * dx + dy * dy + dz * dz > 5 || pos.getX() >> 4 != chunk.getPos().x() || pos.getZ() >> 4 != chunk.getPos().z()
                                || chunk.isOutsideBuildHeight(pos) || !chunk.getBlockState(pos).blocksMotion()) continue;
                        chunk.setBlockState(pos, Blocks.AIR.defaultBlockState(), 0);
                        carved = true;
                    }
                }
            }
        }
        return carved;
    }
}

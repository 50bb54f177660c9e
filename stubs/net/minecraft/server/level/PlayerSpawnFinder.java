// Stand-in for Minecraft.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

public final class PlayerSpawnFinder {
    private PlayerSpawnFinder() {
    }

    public static BlockPos getSpawnPosInChunk(ServerLevel level, ChunkPos chunkPos) {
        LevelChunk chunk = level.getChunk(chunkPos.x(), chunkPos.z());
        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                int top = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                if (top < level.getMinY() || top >= level.getMaxY()) continue;
                BlockPos ground = new BlockPos(chunkPos.getMinBlockX() + x, top, chunkPos.getMinBlockZ() + z);
                BlockState state = chunk.getBlockState(ground);
                if (state.blocksMotion() && state.getFluidState().isEmpty()) return ground.above();
            }
        }
        return null;
    }
}

// Stand-in for Minecraft.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.BlockGetter;

public interface LightChunkGetter {
    LightChunk getChunkForLighting(int chunkX, int chunkZ);

    BlockGetter getLevel();
}

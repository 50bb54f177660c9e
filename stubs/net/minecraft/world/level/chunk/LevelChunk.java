// Stand-in for Minecraft.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(Level level, ProtoChunk protoChunk) {
        super(protoChunk.getPos(), level, null, protoChunk.getSections());
        blockEntities.putAll(protoChunk.getBlockEntities());
        pendingBlockEntities.putAll(protoChunk.getBlockEntityNbts());
    }
}

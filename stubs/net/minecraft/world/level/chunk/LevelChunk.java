// Stand-in for Minecraft.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ProtoChunk protoChunk) {
        super(protoChunk.getPos(), level, null, protoChunk.getSections());
        this.level = level;
        blockEntities.putAll(protoChunk.getBlockEntities());
        pendingBlockEntities.putAll(protoChunk.getBlockEntityNbts());
        setPersistedStatus(protoChunk.getPersistedStatus());
    }

    public Level getLevel() {
        return level;
    }
}

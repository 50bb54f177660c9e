// Stand-in for Minecraft.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.blending.BlendingData;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.ticks.ProtoChunkTicks;

/**
 * Upgrade data, both tick containers and blending data are dropped, where Minecraft keeps them.
 */
public class ProtoChunk extends ChunkAccess {
    public ProtoChunk(ChunkPos chunkPos, UpgradeData upgradeData, LevelChunkSection[] sections,
                      ProtoChunkTicks<Block> blockTicks, ProtoChunkTicks<Fluid> fluidTicks,
                      LevelHeightAccessor heightAccessor, PalettedContainerFactory containerFactory,
                      BlendingData blendingData) {
        super(chunkPos, heightAccessor, containerFactory, sections);
    }
}

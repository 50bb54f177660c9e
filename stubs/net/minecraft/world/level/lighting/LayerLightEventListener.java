// Stand-in for Minecraft.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.DataLayer;

public interface LayerLightEventListener {
    DataLayer getDataLayerData(SectionPos sectionPos);

    int getLightValue(BlockPos pos);

    void checkBlock(BlockPos pos);

    boolean hasLightWork();

    int runLightUpdates();

    void updateSectionStatus(SectionPos sectionPos, boolean sectionEmpty);

    void setLightEnabled(ChunkPos chunkPos, boolean enabled);

    void propagateLightSources(ChunkPos chunkPos);
}

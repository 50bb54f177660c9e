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

    enum DummyLightLayerEventListener implements LayerLightEventListener {
        INSTANCE;

        public DataLayer getDataLayerData(SectionPos sectionPos) { return null; }
        public int getLightValue(BlockPos pos) { return 0; }
        public void checkBlock(BlockPos pos) {}
        public boolean hasLightWork() { return false; }
        public int runLightUpdates() { return 0; }
        public void updateSectionStatus(SectionPos sectionPos, boolean sectionEmpty) {}
        public void setLightEnabled(ChunkPos chunkPos, boolean enabled) {}
        public void propagateLightSources(ChunkPos chunkPos) {}
    }
}

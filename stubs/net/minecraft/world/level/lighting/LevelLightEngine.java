// Stand-in for Minecraft.
package net.minecraft.world.level.lighting;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LightChunkGetter;

/**
 * Stores queued light sections per layer and reads them back without propagating light; the chunk
 * getter and both enable flags are ignored, unlike Minecraft.
 */
public class LevelLightEngine {
    private final Map<LightLayer, Long2ObjectMap<DataLayer>> sections = new EnumMap<>(LightLayer.class);

    public LevelLightEngine(LightChunkGetter chunkGetter, boolean blockLight, boolean skyLight) {
        for (LightLayer layer : LightLayer.values()) {
            sections.put(layer, new Long2ObjectOpenHashMap<>());
        }
    }

    public void queueSectionData(LightLayer layer, SectionPos pos, DataLayer data) {
        if (data == null) {
            sections.get(layer).remove(pos.asLong());
        } else {
            sections.get(layer).put(pos.asLong(), data);
        }
    }

    public LayerLightEventListener getLayerListener(LightLayer layer) {
        return new StoredLight(sections.get(layer));
    }

    public int getRawBrightness(BlockPos pos, int skyDampen) {
        return Math.max(getLayerListener(LightLayer.SKY).getLightValue(pos) - skyDampen,
                getLayerListener(LightLayer.BLOCK).getLightValue(pos));
    }

    private record StoredLight(Long2ObjectMap<DataLayer> sections) implements LayerLightEventListener {
        public DataLayer getDataLayerData(SectionPos sectionPos) { return sections.get(sectionPos.asLong()); }
        public int getLightValue(BlockPos pos) {
            DataLayer data = sections.get(SectionPos.asLong(pos));
            return data == null ? 0 : data.get(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
        }
        /**
         * Updates never run here: these methods do nothing or report no work.
         */
        public void checkBlock(BlockPos pos) {}
        public boolean hasLightWork() { return false; }
        public int runLightUpdates() { return 0; }
        public void updateSectionStatus(SectionPos sectionPos, boolean sectionEmpty) {}
        public void setLightEnabled(ChunkPos chunkPos, boolean enabled) {}
        public void propagateLightSources(ChunkPos chunkPos) {}
    }
}

// Stand-in for Minecraft.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.LightChunkGetter;

public class LevelLightEngine {
    public LevelLightEngine(LightChunkGetter chunkGetter, boolean blockLight, boolean skyLight) {
    }

    public LayerLightEventListener getLayerListener(LightLayer layer) {
        return LayerLightEventListener.DummyLightLayerEventListener.INSTANCE;
    }

    public int getRawBrightness(BlockPos pos, int skyDampen) {
        return Math.max(getLayerListener(LightLayer.SKY).getLightValue(pos) - skyDampen,
                getLayerListener(LightLayer.BLOCK).getLightValue(pos));
    }
}

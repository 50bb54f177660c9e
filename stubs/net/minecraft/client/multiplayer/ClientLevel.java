// Stand-in for Minecraft.
package net.minecraft.client.multiplayer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.ticks.ProtoChunkTicks;

public class ClientLevel extends Level {
    private final LevelRenderer levelRenderer;
    private final LevelLightEngine lightEngine = new LevelLightEngine(null, true, true);

    public ClientLevel(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess, LevelRenderer levelRenderer) {
        super(dimension, dimensionType, registryAccess);
        this.levelRenderer = levelRenderer;
    }

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        // A missing chunk is created and kept here; Minecraft's client returns an empty chunk for
        // positions the server has not sent.
        return chunks.computeIfAbsent(ChunkPos.pack(chunkX, chunkZ), key -> new LevelChunk(this, new ProtoChunk(new ChunkPos(chunkX, chunkZ),
                UpgradeData.EMPTY, null, new ProtoChunkTicks<>(), new ProtoChunkTicks<>(), this,
                PalettedContainerFactory.create(registryAccess()), null)));
    }

    public void setSectionDirtyWithNeighbors(int sectionX, int sectionY, int sectionZ) {
        levelRenderer.setSectionDirtyWithNeighbors(sectionX, sectionY, sectionZ);
    }

    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    public int getBrightness(LightLayer layer, BlockPos pos) {
        return lightEngine.getLayerListener(layer).getLightValue(pos);
    }

    public void update() {
        // Only the game time advances here.
        gameTime++;
    }
}

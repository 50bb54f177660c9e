// Stand-in for Minecraft.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.attribute.EnvironmentAttributeReader;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.storage.LevelData;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager = new StructureManager();
    private final WorldBorder worldBorder = new WorldBorder();
    private final FeatureFlagSet enabledFeatures = new FeatureFlagSet();
    private final EnvironmentAttributeReader environmentAttributes = new EnvironmentAttributeReader() {
    };

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, LevelStem stem, long seed) {
        super(dimension, stem.type().value(), server.registryAccess());
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, stem.generator(), RandomState.create(seed));
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public long getSeed() {
        return seed;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(player -> player.level() == this).toList();
    }

    @Override
    public synchronized LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.pack(chunkX, chunkZ), key -> chunkSource.generate(chunkX, chunkZ));
    }

    /**
     * Unlike Minecraft, a tick here only advances game time, and no weather, entities, block ticks
     * or chunks are processed.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
    }

    /**
     * A fixed difficulty of 1.0, whereas Minecraft derives it from world difficulty, time of day
     * and chunk inhabited time.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(1.0F);
    }

    public LevelData getLevelData() {
        return server::getRespawnData;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public FeatureFlagSet enabledFeatures() {
        return enabledFeatures;
    }

    public EnvironmentAttributeReader environmentAttributes() {
        return environmentAttributes;
    }
}

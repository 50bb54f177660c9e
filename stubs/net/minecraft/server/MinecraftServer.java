// Stand-in for Minecraft.
package net.minecraft.server;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.data.registries.VanillaRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.PlayerSpawnFinder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.LevelData;

public abstract class MinecraftServer {
    private static final int SPAWN_SEARCH_RADIUS = 2;

    private final RegistryAccess registryAccess = VanillaRegistries.createLookup();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private LevelData.RespawnData respawnData;

    /**
     * Unlike Minecraft, which builds every level from the world's dimension registry, this stub
     * creates only the overworld, parsed from one dimension JSON on the classpath.
     */
    protected MinecraftServer(Identifier levelStem, long seed) {
        String path = "data/" + levelStem.namespace() + "/dimension/" + levelStem.path() + ".json";
        try (Reader reader = new InputStreamReader(getClass().getClassLoader().getResourceAsStream(path), StandardCharsets.UTF_8)) {
            LevelStem stem = LevelStem.CODEC.parse(registryAccess.createSerializationContext(JsonOps.INSTANCE),
                    JsonParser.parseReader(reader)).getOrThrow();
            levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, stem, seed));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        setInitialSpawn(overworld());
    }

    private void setInitialSpawn(ServerLevel level) {
        BlockPos spawn = null;
        for (int ring = 0; ring <= SPAWN_SEARCH_RADIUS && spawn == null; ring++) {
            for (int dx = -ring; dx <= ring && spawn == null; dx++) {
                for (int dz = -ring; dz <= ring && spawn == null; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) == ring) {
                        spawn = PlayerSpawnFinder.getSpawnPosInChunk(level, new ChunkPos(dx, dz));
                    }
                }
            }
        }
        if (spawn == null) spawn = new BlockPos(0, level.getMaxY(), 0);
        respawnData = new LevelData.RespawnData(new GlobalPos(level.dimension(), spawn), 0.0F, 0.0F);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public LevelData.RespawnData getRespawnData() {
        return respawnData;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        for (ServerLevel level : levels.values()) level.tick(hasTimeLeft);
    }

    /**
     * Only drops the levels, whereas Minecraft also saves the world, disconnects players and
     * closes each level.
     */
    public void stopServer() {
        levels.clear();
    }
}

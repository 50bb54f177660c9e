// Stand-in for Minecraft.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.attribute.EnvironmentAttributeReader;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.ticks.LevelTickAccess;
import net.minecraft.world.ticks.ScheduledTick;
import net.minecraft.world.ticks.TickPriority;

public interface WorldGenLevel extends LevelReader, BiomeManager.NoiseBiomeSource {
    ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus targetStatus, boolean loadOrGenerate);

    ChunkAccess getChunk(int chunkX, int chunkZ);

    default ChunkAccess getChunk(BlockPos pos) {
        return getChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    boolean hasChunk(int chunkX, int chunkZ);

    boolean isStateAtPosition(BlockPos pos, Predicate<BlockState> predicate);

    boolean ensureCanWrite(BlockPos pos);

    boolean setBlock(BlockPos pos, BlockState state, @Block.UpdateFlags int flags, int recursionLeft);

    default boolean setBlock(BlockPos pos, BlockState state, @Block.UpdateFlags int flags) {
        return setBlock(pos, state, flags, 512);
    }

    boolean destroyBlock(BlockPos pos, boolean drop, Entity entity, int recursionLeft);

    boolean removeBlock(BlockPos pos, boolean movedByPiston);

    boolean addFreshEntity(Entity entity);

    int getHeight(Heightmap.Types types, int x, int z);

    Holder<Biome> getUncachedNoiseBiome(int biomeX, int biomeY, int biomeZ);

    /**
     * Goes straight to the uncached lookup, whereas Minecraft first reads the biome stored in a
     * loaded chunk and falls back to this only when no chunk is present.
     */
    default Holder<Biome> getNoiseBiome(int biomeX, int biomeY, int biomeZ) {
        return getUncachedNoiseBiome(biomeX, biomeY, biomeZ);
    }

    default Holder<Biome> getBiome(BlockPos pos) {
        return getBiomeManager().getBiome(pos);
    }

    BiomeManager getBiomeManager();

    int getSeaLevel();

    long getSeed();

    void setCurrentlyGenerating(Supplier<String> supplier);

    ServerLevel getLevel();

    DifficultyInstance getCurrentDifficultyAt(BlockPos pos);

    LevelData getLevelData();

    MinecraftServer getServer();

    ChunkSource getChunkSource();

    <T> ScheduledTick<T> createTick(BlockPos pos, T type, int delay, TickPriority priority);

    <T> ScheduledTick<T> createTick(BlockPos pos, T type, int delay);

    LevelTickAccess<Block> getBlockTicks();

    LevelTickAccess<Fluid> getFluidTicks();

    default void scheduleTick(BlockPos pos, Block block, int delay) {
        getBlockTicks().schedule(createTick(pos, block, delay));
    }

    long nextSubTickCount();

    int getSkyDarken();

    LevelLightEngine getLightEngine();

    WorldBorder getWorldBorder();

    boolean isClientSide();

    RegistryAccess registryAccess();

    FeatureFlagSet enabledFeatures();

    DimensionType dimensionType();

    EnvironmentAttributeReader environmentAttributes();

    Player getNearestPlayer(double x, double y, double z, double maxDistance, Predicate<Entity> predicate);

    <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> entityTypeTest, AABB bb, Predicate<? super T> selector);

    List<Entity> getEntities(Entity exclude, AABB bb, Predicate<? super Entity> selector);

    List<? extends Player> players();

    void playSound(Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch);

    void addParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd);

    void levelEvent(Entity source, int type, BlockPos pos, int data);

    void gameEvent(Holder<GameEvent> event, Vec3 emitterPos, GameEvent.Context emitter);
}

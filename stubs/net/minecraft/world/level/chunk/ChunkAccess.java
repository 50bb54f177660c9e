// Stand-in for Minecraft.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.shorts.ShortArrayList;
import it.unimi.dsi.fastutil.shorts.ShortList;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

/**
 * Holds block sections, block entities and post-processing lists for a chunk, but reads heights by
 * scanning sections because no heightmaps are kept.
 */
public abstract class ChunkAccess implements LightChunk, LevelHeightAccessor {
    protected final ChunkPos chunkPos;
    protected final LevelChunkSection[] sections;
    protected final LevelHeightAccessor levelHeightAccessor;
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final Map<BlockPos, CompoundTag> pendingBlockEntities = new LinkedHashMap<>();
    protected final ShortList[] postProcessing;
    private ChunkStatus status = ChunkStatus.EMPTY;

    protected ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor heightAccessor, PalettedContainerFactory factory,
                          LevelChunkSection[] sections) {
        this.chunkPos = chunkPos;
        this.levelHeightAccessor = heightAccessor;
        this.sections = sections == null ? new LevelChunkSection[heightAccessor.getSectionsCount()] : sections;
        for (int i = 0; i < this.sections.length; i++) {
            if (this.sections[i] == null) this.sections[i] = new LevelChunkSection(factory);
        }
        this.postProcessing = new ShortList[this.sections.length];
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    public int getMinY() {
        return levelHeightAccessor.getMinY();
    }

    public int getHeight() {
        return levelHeightAccessor.getHeight();
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public LevelChunkSection getSection(int index) {
        return sections[index];
    }

    /**
     * A Y outside the build height indexes past the section array here, where Minecraft's proto
     * chunk returns void air.
     */
    public BlockState getBlockState(BlockPos pos) {
        int index = getSectionIndex(pos.getY());
        return sections[index].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * The flags argument is ignored, and nothing else is updated.
     */
    public BlockState setBlockState(BlockPos pos, BlockState state, int flags) {
        return sections[getSectionIndex(pos.getY())].setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
    }

    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        return sections[getSectionIndex(quartY << 2)].getNoiseBiome(quartX & 3, quartY & 3, quartZ & 3);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        blockEntities.remove(pos);
        pendingBlockEntities.remove(pos);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    public CompoundTag getBlockEntityNbt(BlockPos pos) {
        return pendingBlockEntities.get(pos);
    }

    public void setBlockEntityNbt(CompoundTag tag) {
        pendingBlockEntities.put(new BlockPos(tag.getIntOr("x", 0), tag.getIntOr("y", 0), tag.getIntOr("z", 0)), tag);
    }

    public Map<BlockPos, CompoundTag> getBlockEntityNbts() {
        return pendingBlockEntities;
    }

    public ShortList[] getPostProcessing() {
        return postProcessing;
    }

    public void markPosForPostProcessing(BlockPos pos) {
        int index = getSectionIndex(pos.getY());
        if (postProcessing[index] == null) postProcessing[index] = new ShortArrayList();
        postProcessing[index].add((short) (pos.getX() & 15 | (pos.getY() & 15) << 4 | (pos.getZ() & 15) << 8));
    }

    /**
     * Scans downward from the top on each call rather than reading a stored heightmap, and x and z
     * reach the section unmasked.
     */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxY(); y >= getMinY(); y--) {
            if (type.isOpaque().test(sections[getSectionIndex(y)].getBlockState(x, y & 15, z))) return y;
        }
        return getMinY() - 1;
    }

    public void setPersistedStatus(ChunkStatus status) {
        this.status = status;
    }
}

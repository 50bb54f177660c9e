// Stand-in for Minecraft.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;

    /**
     * No properties, so each block has one state here, unlike Minecraft.
     */
    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block.air;
    }

    public boolean blocksMotion() {
        return block.collides;
    }

    public boolean canOcclude() {
        return block.occludes;
    }

    public int getLightEmission() {
        return block.lightEmission;
    }

    public FluidState getFluidState() {
        return block.fluidState();
    }

    public boolean hasBlockEntity() {
        return block instanceof EntityBlock;
    }

    /**
     * Only a full cube or nothing, unlike Minecraft's per-block shapes such as slabs and stairs.
     */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return blocksMotion() ? Shapes.block() : Shapes.empty();
    }

    public BlockPos getPostProcessPos(BlockGetter level, BlockPos pos) {
        return block.postProcess ? pos : null;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(block) + "}";
    }
}

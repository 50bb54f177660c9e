// Stand-in for Minecraft.
package net.minecraft.world.level.block;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;

    public final boolean air;
    public final boolean collides;
    public final boolean occludes;
    public final boolean postProcess;
    public final int lightEmission;
    private final BlockState defaultState = new BlockState(this);

    public Block(boolean air, boolean collides, boolean occludes, boolean postProcess, int lightEmission) {
        this.air = air;
        this.collides = collides;
        this.occludes = occludes;
        this.postProcess = postProcess;
        this.lightEmission = lightEmission;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public FluidState fluidState() {
        return Fluids.EMPTY.defaultFluidState();
    }

    /**
     * Ignores the face: Minecraft tests only that side's outline, so a slab's bottom face counts
     * as full there but not here.
     */
    public static boolean isFaceFull(VoxelShape shape, Direction face) {
        return shape.isFullBlock();
    }

    @Retention(RetentionPolicy.CLASS)
    public @interface UpdateFlags {
    }
}

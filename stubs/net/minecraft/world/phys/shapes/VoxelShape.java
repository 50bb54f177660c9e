// Stand-in for Minecraft.
package net.minecraft.world.phys.shapes;

public final class VoxelShape {
    /**
     * Shape is only full or empty, unlike Minecraft's voxel geometry.
     */
    final boolean full;

    VoxelShape(boolean full) {
        this.full = full;
    }

    public boolean isFullBlock() {
        return full;
    }
}

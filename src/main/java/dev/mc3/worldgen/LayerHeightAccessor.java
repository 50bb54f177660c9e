package dev.mc3.worldgen;

import net.minecraft.world.level.LevelHeightAccessor;

/** The height range of a window of cubes. */
public record LayerHeightAccessor(int minY, int height) implements LevelHeightAccessor {
    @Override
    public int getMinY() {
        return minY;
    }

    @Override
    public int getHeight() {
        return height;
    }
}

// Stand-in for Minecraft.
package net.minecraft.world.level.levelgen.placement;

import java.util.Optional;

import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;

public record PlacementContext(WorldGenLevel level, ChunkGenerator generator, Optional<PlacedFeature> topFeature) {
    public int getHeight(Heightmap.Types heightmap, int x, int z) {
        return level.getHeight(heightmap, x, z);
    }

    public int getMinY() {
        return level.getMinY();
    }
}

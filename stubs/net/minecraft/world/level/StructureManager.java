// Stand-in for Minecraft.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class StructureManager {
    /**
     * Always empty, unlike Minecraft's structure lookup.
     */
    public Map<Structure, LongSet> getAllStructuresAt(BlockPos pos) {
        return Map.of();
    }
}

package dev.mc3.mixin.worldgen;

import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.placement.HeightmapPlacement;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the heightmap type of Mojang's heightmap placement modifier.
 */
@Mixin(HeightmapPlacement.class)
public interface HeightmapPlacementAccessor {
    /**
     * The accessor target must name the field of HeightmapPlacement exactly, or the mixin fails to
     * apply.
     */
    @Accessor("heightmap")
    Heightmap.Types mc3$heightmap();
}

/*
 * Lets callers run any placement filter's shouldPlace check by casting the filter to this
 * interface.
 */
package dev.mc3.mixin.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Calls Mojang's placement filter check directly.
 */
@Mixin(PlacementFilter.class)
public interface PlacementFilterInvoker {
    /**
     * The generated method forwards the context, random source and position to shouldPlace and
     * returns its result unchanged.
     */
    @Invoker("shouldPlace")
    boolean mc3$shouldPlace(PlacementContext context, RandomSource random, BlockPos pos);
}

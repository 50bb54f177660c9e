// Stand-in for Minecraft.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class LiquidBlock extends Block {
    public LiquidBlock() {
        super(false, false, false, false, 0);
    }

    /**
     * Always water, whereas Minecraft's liquid blocks carry their own fluid.
     */
    @Override
    public FluidState fluidState() {
        return Fluids.WATER.defaultFluidState();
    }
}

// Stand-in for Minecraft.
package net.minecraft.world.level.material;

public final class Fluid {
    private final FluidState defaultState = new FluidState(this);

    public FluidState defaultFluidState() {
        return defaultState;
    }
}

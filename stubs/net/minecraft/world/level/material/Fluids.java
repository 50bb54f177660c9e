// Stand-in for Minecraft.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Fluids {
    /**
     * This stub registers only EMPTY and WATER; Minecraft also registers flowing water, lava and
     * flowing lava.
     */
    public static final Fluid EMPTY = Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace("empty"), new Fluid());
    public static final Fluid WATER = Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace("water"), new Fluid());

    private Fluids() {
    }

    public static void bootstrap() {
    }
}

// Stand-in for Minecraft.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Blocks {
    public static final Block AIR = register("air", new Block(true, false, false, false, 0));
    public static final Block VOID_AIR = register("void_air", new Block(true, false, false, false, 0));
    public static final Block STONE = register("stone", new Block(false, true, true, false, 0));
    public static final Block DIRT = register("dirt", new Block(false, true, true, false, 0));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(false, true, true, false, 0));
    public static final Block SAND = register("sand", new Block(false, true, true, false, 0));
    public static final Block WATER = register("water", new LiquidBlock());
    public static final Block OAK_FENCE = register("oak_fence", new Block(false, true, false, true, 0));
    public static final Block GLOWSTONE = register("glowstone", new Block(false, true, true, false, 15));
    public static final Block CHEST = register("chest", new ChestBlock());

    private Blocks() {
    }

    public static void bootstrap() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
    }
}

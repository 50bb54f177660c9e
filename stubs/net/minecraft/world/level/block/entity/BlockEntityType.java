// Stand-in for Minecraft.
package net.minecraft.world.level.block.entity;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockEntityType<T extends BlockEntity> {
    /**
     * Created without the valid-block set that Minecraft's types carry, so no block check is
     * possible.
     */
    public static final BlockEntityType<BlockEntity> CHEST = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            Identifier.withDefaultNamespace("chest"), new BlockEntityType<>(BlockEntity::new));

    private final Factory<T> factory;

    private BlockEntityType(Factory<T> factory) {
        this.factory = factory;
    }

    public static void bootstrap() {
    }

    public T create(BlockPos pos, BlockState state) {
        return factory.create(this, pos, state);
    }

    interface Factory<T extends BlockEntity> {
        T create(BlockEntityType<T> type, BlockPos pos, BlockState state);
    }
}

package dev.mc3.server;

import dev.mc3.server.storage.StoredBlockEntity;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Converts live block entities into their cube-storage form. */
final class CubeBlockEntities {
    private CubeBlockEntities() {
    }

    /** The block entity's saved data, without id and position, at a cube-local position. */
    static StoredBlockEntity save(short localPosition, BlockEntity blockEntity, HolderLookup.Provider registries) {
        return new StoredBlockEntity(localPosition, BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blockEntity.getType()),
                blockEntity.saveWithoutMetadata(registries));
    }
}

package dev.mc3.server.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;

/**
 * A block entity in cube storage.
 *
 * @param localPosition the cube-local position, packed by {@code CubePos.packLocal}
 * @param typeId the block-entity type
 * @param nbt the saved data, without id and position
 */
public record StoredBlockEntity(short localPosition, Identifier typeId, CompoundTag nbt) {
}

package dev.mc3.server.storage;

import dev.mc3.api.cube.CubePos;

import net.minecraft.resources.Identifier;
import net.minecraft.world.ticks.TickPriority;

/**
 * A scheduled block or fluid tick in cube storage.
 *
 * @param typeId the ticking block or fluid
 * @param localPosition the cube-local position, packed by {@link CubePos#packLocal}
 * @param triggerTick the game time the tick fires at
 * @param priority the tick's priority
 * @param subTickOrder the order among ticks firing at the same time
 */
public record StoredTick(Identifier typeId, short localPosition, long triggerTick, TickPriority priority, long subTickOrder) {
    public static StoredTick of(Identifier typeId, int localX, int localY, int localZ, long triggerTick,
                                TickPriority priority, long subTickOrder) {
        return new StoredTick(typeId, CubePos.packLocal(localX, localY, localZ), triggerTick, priority, subTickOrder);
    }
}

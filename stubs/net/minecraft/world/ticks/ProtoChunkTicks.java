// Stand-in for Minecraft.
package net.minecraft.world.ticks;

/**
 * Empty in this stub, unlike Minecraft's, which stores and schedules ticks.
 */
public final class ProtoChunkTicks<T> {
}

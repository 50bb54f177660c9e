// Stand-in for Minecraft.
package net.minecraft.world.ticks;

/**
 * These constants carry no numeric value (-3 to 3) or lookup by value, unlike Minecraft's.
 */
public enum TickPriority {
    EXTREMELY_HIGH, VERY_HIGH, HIGH, NORMAL, LOW, VERY_LOW, EXTREMELY_LOW
}

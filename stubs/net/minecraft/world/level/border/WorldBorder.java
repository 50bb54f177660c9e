// Stand-in for Minecraft.
package net.minecraft.world.level.border;

public final class WorldBorder {
}

// Stand-in for Minecraft.
package net.minecraft.world.level.levelgen.carver;

public record CarverConfiguration(float probability, int minY, int maxY) {
}

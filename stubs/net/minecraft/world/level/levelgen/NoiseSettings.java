// Stand-in for Minecraft.
package net.minecraft.world.level.levelgen;

public record NoiseSettings(int minY, int height) {
}

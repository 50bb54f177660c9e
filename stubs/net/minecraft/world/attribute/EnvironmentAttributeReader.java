// Stand-in for Minecraft.
package net.minecraft.world.attribute;

public interface EnvironmentAttributeReader {
}

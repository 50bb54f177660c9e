// Stand-in for Minecraft.
package net.minecraft.util;

public final class ARGB {
    public static int opaque(int argb) {
        return argb | 0xFF000000;
    }
}

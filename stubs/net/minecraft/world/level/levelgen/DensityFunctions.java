// Stand-in for Minecraft.
package net.minecraft.world.level.levelgen;

public final class DensityFunctions {
    private DensityFunctions() {
    }

    public static DensityFunction yClampedGradient(int fromY, int toY, double fromValue, double toValue) {
        return context -> {
            double delta = Math.clamp((context.blockY() - fromY) / (double) (toY - fromY), 0.0, 1.0);
            return fromValue + delta * (toValue - fromValue);
        };
    }
}

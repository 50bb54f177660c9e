// Stand-in for Minecraft.
package net.minecraft.world.level.levelgen;

public final class RandomState {
    private final long legacyLevelSeed;

    private RandomState(long legacyLevelSeed) {
        this.legacyLevelSeed = legacyLevelSeed;
    }

    public static RandomState create(long seed) {
        return new RandomState(seed);
    }

    public long legacyLevelSeed() {
        return legacyLevelSeed;
    }
}

// Stand-in for Minecraft.
package net.minecraft.core;

public final class SectionPos {
    private final long packed;

    private SectionPos(long packed) {
        this.packed = packed;
    }

    public static SectionPos of(int x, int y, int z) {
        return new SectionPos(asLong(x, y, z));
    }

    public static int blockToSectionCoord(int block) {
        return block >> 4;
    }

    public static long asLong(int x, int y, int z) {
        return ((x & 0x3FFFFFL) << 42) | (y & 0xFFFFFL) | ((z & 0x3FFFFFL) << 20);
    }

    public static long asLong(BlockPos pos) {
        return asLong(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()), blockToSectionCoord(pos.getZ()));
    }

    public long asLong() {
        return packed;
    }
}

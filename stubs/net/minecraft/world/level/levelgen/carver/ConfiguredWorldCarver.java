// Stand-in for Minecraft.
package net.minecraft.world.level.levelgen.carver;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;

public record ConfiguredWorldCarver<WC extends CarverConfiguration>(WorldCarver<WC> worldCarver, WC config) {
    public boolean isStartChunk(RandomSource random) {
        return worldCarver.isStartChunk(config, random);
    }

    public boolean carve(ChunkAccess chunk, RandomSource random, ChunkPos sourceChunk) {
        return worldCarver.carve(config, chunk, random, sourceChunk);
    }
}

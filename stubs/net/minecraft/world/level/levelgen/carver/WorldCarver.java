// Stand-in for Minecraft.
package net.minecraft.world.level.levelgen.carver;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;

public abstract class WorldCarver<C extends CarverConfiguration> {
    public static final WorldCarver<CarverConfiguration> CAVE = new CaveWorldCarver();

    public boolean isStartChunk(C config, RandomSource random) {
        return random.nextFloat() <= config.probability();
    }

    public abstract boolean carve(C config, ChunkAccess chunk, RandomSource random, ChunkPos sourceChunk);
}

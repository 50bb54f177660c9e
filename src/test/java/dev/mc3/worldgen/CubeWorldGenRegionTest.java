/*
 * Builds a CubeWorldGenRegion around ChunkPos 0, 0 whose section source hands out fresh empty
 * sections, then checks three distances: a write that is kept and reads back, a write that is
 * dropped but recorded as a swallowed write and reads back as air, and a read far enough out to
 * throw IllegalStateException.
 */
package dev.mc3.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.data.registries.VanillaRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainerFactory;

import org.junit.jupiter.api.Test;

class CubeWorldGenRegionTest {
    @Test
    void writesOutsideTheWindowAreSwallowedAndReadsBeyondTheRingFail() {
        RegistryAccess registries = VanillaRegistries.createLookup();
        PalettedContainerFactory factory = PalettedContainerFactory.create(registries);
        // Every section request gets a new empty LevelChunkSection, so any block read back comes
        // from this test's own writes.
        CubeWorldGenRegion region = new CubeWorldGenRegion(new ChunkPos(0, 0), 0, 0, 0, 0,
                (x, z, y) -> new LevelChunkSection(factory), 1L, registries, factory, 63, RandomSource.create(1L), null);
        BlockState stone = Blocks.STONE.defaultBlockState();
        // In chunk terms, inside is at x -32 >> 4 = -2, z 47 >> 4 = 2; outside is at 48 >> 4 = 3,
        // z 0; the failing read at z 144 is at 144 >> 4 = 9.
        BlockPos inside = new BlockPos(-32, 5, 47);
        BlockPos outside = new BlockPos(48, 5, 0);
        region.setBlock(inside, stone, Block.UPDATE_CLIENTS);
        region.setBlock(outside, stone, Block.UPDATE_CLIENTS);
        assertTrue(region.getBlockState(inside).is(Blocks.STONE));
        // The dropped write reaches no section, so the position still reads as air.
        assertTrue(region.getBlockState(outside).isAir());
        // Only the outside write is recorded, and its position and state are compared through the
        // record's equals.
        assertEquals(List.of(new CubeWorldGenRegion.SwallowedWrite(outside, stone)), region.swallowedWrites());
        // Reads fail outright at chunk z 9 rather than being answered with air.
        assertThrows(IllegalStateException.class, () -> region.getBlockState(new BlockPos(0, 5, 16 * 9)));
    }
}

package dev.mc3.network;

import dev.mc3.Mc3;
import dev.mc3.api.cube.CubePos;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainerFactory;

import org.jspecify.annotations.Nullable;

/**
 * One cube sent to a client: its blocks and biomes, and its light.
 *
 * @param position the cube
 * @param section the cube's blocks and biomes
 * @param skyLight the cube's sky light, or {@code null} in a skyless world
 * @param blockLight the cube's block light
 */
public record CubeDataPayload(CubePos position, LevelChunkSection section, byte @Nullable [] skyLight, byte[] blockLight)
        implements CustomPacketPayload {
    public static final Type<CubeDataPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(Mc3.MOD_ID, "cube"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CubeDataPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                CubePayloads.writeCubePos(buffer, payload.position);
                payload.section.write(buffer);
                buffer.writeBoolean(payload.skyLight != null);
                if (payload.skyLight != null) {
                    buffer.writeByteArray(payload.skyLight);
                }
                buffer.writeByteArray(payload.blockLight);
            },
            buffer -> {
                CubePos position = CubePayloads.readCubePos(buffer);
                LevelChunkSection section = new LevelChunkSection(PalettedContainerFactory.create(buffer.registryAccess()));
                section.read(buffer);
                byte[] skyLight = buffer.readBoolean() ? buffer.readByteArray() : null;
                return new CubeDataPayload(position, section, skyLight, buffer.readByteArray());
            });

    @Override
    public Type<CubeDataPayload> type() {
        return TYPE;
    }
}

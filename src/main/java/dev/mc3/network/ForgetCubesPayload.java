/*
 * Payload that tells a client which cubes to drop. It is encoded as a VarInt count followed by
 * each cube position through CubePayloads' three-VarInt encoding.
 */
package dev.mc3.network;

import dev.mc3.Mc3;
import dev.mc3.api.cube.CubePos;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Cubes a client must drop: they left the player's view.
 *
 * @param positions the cubes to forget
 */
public record ForgetCubesPayload(List<CubePos> positions) implements CustomPacketPayload {
    public static final Type<ForgetCubesPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(Mc3.MOD_ID, "forget"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ForgetCubesPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeVarInt(payload.positions.size());
                payload.positions.forEach(position -> CubePayloads.writeCubePos(buffer, position));
            },
            buffer -> {
                // The list is sized by the count read from the buffer, so a negative count fails
                // here.
                int count = buffer.readVarInt();
                List<CubePos> positions = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    // Positions outside the world make CubePos throw, which fails the decode.
                    positions.add(CubePayloads.readCubePos(buffer));
                }
                // The decoded list is made unmodifiable.
                return new ForgetCubesPayload(List.copyOf(positions));
            });

    @Override
    public Type<ForgetCubesPayload> type() {
        return TYPE;
    }
}

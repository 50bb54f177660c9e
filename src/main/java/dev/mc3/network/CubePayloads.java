package dev.mc3.network;

import dev.mc3.api.cube.CubePos;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.FriendlyByteBuf;

/** Registers MC³'s payload types and holds their shared encodings. */
public final class CubePayloads {
    private CubePayloads() {
    }

    /** Registers the server-to-client cube and forget payloads with their stream codecs. */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(CubeDataPayload.TYPE, CubeDataPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(ForgetCubesPayload.TYPE, ForgetCubesPayload.STREAM_CODEC);
    }

    static void writeCubePos(FriendlyByteBuf buffer, CubePos position) {
        buffer.writeVarInt(position.x());
        buffer.writeVarInt(position.y());
        buffer.writeVarInt(position.z());
    }

    static CubePos readCubePos(FriendlyByteBuf buffer) {
        return CubePos.of(buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt());
    }
}

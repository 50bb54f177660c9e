// Stand-in for Fabric API.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void send(ServerPlayer player, T payload) {
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = PayloadTypeRegistry.playS2C().codec((CustomPacketPayload.Type<T>) payload.type());
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(player.level().registryAccess());
        codec.encode(buffer, payload);
        T received = codec.decode(buffer);
        // Unlike Fabric API, no connection is used: the decoded copy is queued on the local
        // client.
        Minecraft.getInstance().packetProcessor().schedule(() -> ClientPlayNetworking.receive(received));
    }
}

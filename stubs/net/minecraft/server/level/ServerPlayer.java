// Stand-in for Minecraft.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final ServerLevel level;
    private final int requestedViewDistance;

    public ServerPlayer(ServerLevel level, UUID uuid, int requestedViewDistance) {
        super(uuid);
        this.level = level;
        this.requestedViewDistance = requestedViewDistance;
    }

    public ServerLevel level() {
        return level;
    }

    public int requestedViewDistance() {
        return requestedViewDistance;
    }
}

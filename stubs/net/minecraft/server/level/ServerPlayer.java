// Stand-in for Minecraft.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final ServerLevel level;

    public ServerPlayer(ServerLevel level, UUID uuid) {
        super(uuid);
        this.level = level;
    }

    public ServerLevel level() {
        return level;
    }
}

// Stand-in for Minecraft.
package net.minecraft.client.server;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Identifier levelStem, long seed) {
        super(levelStem, seed);
    }
}

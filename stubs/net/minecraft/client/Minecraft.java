// Stand-in for Minecraft.
package net.minecraft.client;

import java.util.UUID;

import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.PacketProcessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay(this);
    private final PacketProcessor packetProcessor = new PacketProcessor();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    private IntegratedServer singleplayerServer;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public PacketProcessor packetProcessor() {
        return packetProcessor;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        // The screen is laid out at a fixed 854 by 480, whereas Minecraft uses the current
        // window's scaled size.
        if (screen != null) screen.init(854, 480);
    }

    public void joinSingleplayer(IntegratedServer server) {
        singleplayerServer = server;
        ServerLevel serverLevel = server.overworld();
        BlockPos spawn = server.getRespawnData().globalPos().pos();
        UUID uuid = UUID.randomUUID();
        ServerPlayer serverPlayer = new ServerPlayer(serverLevel, uuid, options.renderDistance().get());
        serverPlayer.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        server.getPlayerList().placeNewPlayer(serverPlayer);
        options.serverRenderDistance = server.getPlayerList().getViewDistance();
        level = new ClientLevel(serverLevel.dimension(), serverLevel.dimensionType(), server.registryAccess(), levelRenderer);
        player = new LocalPlayer(uuid);
        player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
    }

    public void runTick() {
        packetProcessor.processQueuedPackets();
        if (level != null) level.update();
        if (singleplayerServer != null && player != null) {
            ServerPlayer serverPlayer = singleplayerServer.getPlayerList().getPlayer(player.getUUID());
            // The server player is moved straight to the client player's position each tick;
            // Minecraft sends movement packets instead.
            if (serverPlayer != null) serverPlayer.setPos(player.getX(), player.getY(), player.getZ());
        }
    }
}

/*
 * Runs an integrated server and a client and records which cube positions reach the client through
 * CubeDataPayload and ForgetCubesPayload receivers. start saves the config fields the tests
 * change. stop restores them and reruns every client entrypoint so the recording receivers are
 * registered over again. One test checks the per-tick send cap, that each cube arrives once, the
 * server debug lines and forgetting after the player leaves. The other checks that with one active
 * layer generation, only one thread is ever seen generating and that the profiler counts every
 * cube generated.
 */
package dev.mc3.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dev.mc3.Mc3Config;
import dev.mc3.api.cube.CubePos;
import dev.mc3.network.CubeDataPayload;
import dev.mc3.network.ForgetCubesPayload;
import dev.mc3.profile.Mc3Profiling;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CubeStreamingTest {
    /**
     * Duplicates are kept, so comparing the list's size with its set's size shows whether any cube
     * was sent twice.
     */
    private final List<CubePos> received = new ArrayList<>();
    private final List<CubePos> forgotten = new ArrayList<>();
    /**
     * Holds only the values to restore in stop.
     */
    private final Mc3Config saved = new Mc3Config();
    private IntegratedServer server;
    private Minecraft minecraft;
    private ServerLevel level;
    private ServerPlayer player;
    /**
     * The number of cubes in the view the client asked for, radius 2 horizontally and 1
     * vertically.
     */
    private int viewSize;

    @BeforeEach
    void start() {
        KnotClient.initializeMods();
        Mc3Config config = Mc3Config.get();
        saved.verticalViewDistance = config.verticalViewDistance;
        saved.maxCubeUpdatesPerTick = config.maxCubeUpdatesPerTick;
        saved.maxActiveLayerGenerations = config.maxActiveLayerGenerations;
        saved.decorationStrategy = config.decorationStrategy;
        config.verticalViewDistance = 1;
        ClientPlayNetworking.registerGlobalReceiver(CubeDataPayload.TYPE, (payload, context) -> received.add(payload.position()));
        ClientPlayNetworking.registerGlobalReceiver(ForgetCubesPayload.TYPE, (payload, context) -> forgotten.addAll(payload.positions()));
        server = new IntegratedServer(Identifier.fromNamespaceAndPath("mc3", "overworld"), 7L);
        // The server allows 3, but the client's 2 decides the view that is sent.
        server.getPlayerList().setViewDistance(3);
        minecraft = new Minecraft();
        minecraft.options.renderDistance().set(2); // the player asks for less than the server's view: only that is sent
        minecraft.joinSingleplayer(server);
        level = server.overworld();
        player = level.players().getFirst();
        viewSize = CubeTrackingView.countContained(centre(), 2, 1);
    }

    @AfterEach
    void stop() {
        server.stopServer();
        Mc3Config config = Mc3Config.get();
        config.verticalViewDistance = saved.verticalViewDistance;
        config.maxCubeUpdatesPerTick = saved.maxCubeUpdatesPerTick;
        config.maxActiveLayerGenerations = saved.maxActiveLayerGenerations;
        config.decorationStrategy = saved.decorationStrategy;
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                .forEach(ClientModInitializer::onInitializeClient);
    }

    @Test
    void streamsTheViewOnceWithinTheCapAndForgetsWhatLeaves() throws InterruptedException {
        Mc3Config.get().maxCubeUpdatesPerTick = 7;
        Mc3Config.get().decorationStrategy = "batch";
        CubePos centre = centre();
        // With the cap at 7, no single tick delivers more than 7 cubes.
        assertTrue(streamView(() -> { }) <= 7);
        // Extra ticks after the view is complete give a repeat send the chance to show up in the
        // counts below.
        for (int i = 0; i < 5; i++) {
            tick();
        }
        // Equal set and list sizes mean every cube arrived exactly once.
        assertEquals(viewSize, Set.copyOf(received).size());
        assertEquals(viewSize, received.size());
        assertTrue(received.stream().allMatch(cube -> CubeTrackingView.contains(centre, 2, 1, cube)));
        assertEquals(List.of("[MC3] server view " + viewSize + ": sent " + viewSize + ", pending 0, forgotten 0",
                "[MC3] server gen: queued 0, active 0, resident " + viewSize + ", generated "
                        + PerCubeBackend.get(level).generated),
                Mc3DebugStatus.overlayLines(level, player.getUUID()));

        // Moving 400 blocks, 25 cubes, away takes the whole old view out of range. Every received
        // cube must be forgotten, and the new view is pending.
        minecraft.player.setPos(player.getX() + 400, player.getY(), player.getZ());
        minecraft.runTick();
        tick();
        assertEquals(Set.copyOf(received), Set.copyOf(forgotten));
        assertEquals(viewSize, forgotten.size());
        assertTrue(Mc3DebugStatus.overlayLines(level, player.getUUID()).getFirst()
                .endsWith(": sent 0, pending " + viewSize + ", forgotten " + viewSize));
    }

    @Test
    void profilesOneGenerationAtATime() throws Exception {
        Mc3Config.get().maxActiveLayerGenerations = 1;
        Mc3Config.get().decorationStrategy = "halo"; // the example leaves batch in config/mc3.json
        Path profile = Path.of("mc3-profile.json");
        Files.deleteIfExists(profile);
        // generating counts threads of every server, so the test waits for earlier servers'
        // generations to finish first.
        while (generating() > 0) {
            Thread.sleep(10);
        }
        assertTrue(Mc3Profiling.start());
        long[] most = {0};
        // Samples after each tick how many threads are inside a generation.
        streamView(() -> most[0] = Math.max(most[0], generating()));
        // The peak of 1 shows at least one generation was seen and none overlapped.
        assertEquals(1, most[0]);
        long generated = PerCubeBackend.get(level).generated;
        assertEquals(viewSize, generated);
        // The profile file is read only after the server stops.
        server.stopServer();
        long units = 0;
        for (JsonElement metric : JsonParser.parseString(Files.readString(profile)).getAsJsonObject()
                .getAsJsonArray("metrics")) {
            // If several metrics share the id, the last one wins.
            if (metric.getAsJsonObject().get("id").getAsString().equals("worldgen.full_cube")) {
                units = metric.getAsJsonObject().get("units").getAsLong();
            }
        }
        assertEquals(generated, units);
    }

    /** The threads inside a generation, other servers' included. */
    private static long generating() {
        // A thread counts when any frame of its stack is in a PerCubeFullAssembly method whose
        // name starts with generate.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(frame ->
                frame.getClassName().equals(PerCubeFullAssembly.class.getName())
                        && frame.getMethodName().startsWith("generate"))).count();
    }

    private CubePos centre() {
        return CubePos.ofBlock(player.getBlockX(), player.getBlockY(), player.getBlockZ());
    }

    private int tick() {
        int before = received.size();
        // The server ticks before the client, so cubes sent this tick are counted in the
        // difference below.
        server.tickServer(() -> true);
        minecraft.runTick();
        return received.size() - before;
    }

    /** Ticks until the whole view arrived; returns the most cubes one tick sent. */
    private int streamView(Runnable sample) throws InterruptedException {
        int most = 0;
        // The deadline is 120 seconds in nanoseconds.
        for (long deadline = System.nanoTime() + 120_000_000_000L; received.size() < viewSize; ) {
            assertTrue(System.nanoTime() < deadline, "view incomplete: " + received.size());
            most = Math.max(most, tick());
            sample.run();
            Thread.sleep(2);
        }
        return most;
    }
}

// Stand-in for Minecraft.
package net.minecraft.network;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PacketProcessor {
    private final Queue<Runnable> packetsToBeHandled = new ConcurrentLinkedQueue<>();

    public void schedule(Runnable packet) {
        packetsToBeHandled.add(packet);
    }

    public int queuedCount() {
        return packetsToBeHandled.size();
    }

    public void processQueuedPackets() {
        while (!packetsToBeHandled.isEmpty()) {
            packetsToBeHandled.poll().run();
        }
    }
}

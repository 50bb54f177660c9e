/*
 * Schedules 300 tasks on the client's processor and 300 on a plain one, and all of them bump a
 * shared counter. One call on the client runs only 128, leaving 172 queued. The plain processor
 * drains all 300, which brings the counter to 128 + 300 = 428.
 */
package dev.mc3.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.network.PacketProcessor;

import org.junit.jupiter.api.Test;

class ClientPacketProcessorBoundTest {
	@Test
	void clientProcessorHandlesAtMost128PacketsPerCall() {
		PacketProcessor client = new Minecraft().packetProcessor();
		PacketProcessor other = new PacketProcessor();
		AtomicInteger handled = new AtomicInteger();
		for (int i = 0; i < 300; i++) {
			client.schedule(handled::incrementAndGet);
			other.schedule(handled::incrementAndGet);
		}
		client.processQueuedPackets();
		assertEquals(128, handled.get());
		assertEquals(172, client.queuedCount());
		other.processQueuedPackets();
		assertEquals(428, handled.get());
		assertEquals(0, other.queuedCount());
	}
}

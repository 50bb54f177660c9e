package dev.mc3.mixin.client;

import java.util.Queue;

import net.minecraft.client.Minecraft;
import net.minecraft.network.PacketProcessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Caps the network work allowed in one client frame. The client's packet processor
 * handles at most {@link #MAX_CLIENT_PACKETS_PER_FRAME} queued packets per call and
 * leaves the excess queued for later frames. Other processors drain without limit.
 */
@Mixin(PacketProcessor.class)
public abstract class ClientPacketProcessorBoundMixin {
    @Unique private static final int MAX_CLIENT_PACKETS_PER_FRAME = 128;

    @Unique private int mc3$clientDrainBudget;

    @Inject(method = "processQueuedPackets", at = @At("HEAD"))
    private void mc3$resetClientDrainBudget(CallbackInfo ci) {
        // Reset at the start of every call, so unprocessed packets carry over to the next call
        // with a fresh budget rather than a debt.
        mc3$clientDrainBudget = mc3$isClientProcessor()
                ? MAX_CLIENT_PACKETS_PER_FRAME
                : Integer.MAX_VALUE;
    }

    @Unique
    private boolean mc3$isClientProcessor() {
        Minecraft minecraft = Minecraft.getInstance();
        // Identity comparison against the client's own processor. The null check covers
        // getInstance() returning null, which also leaves the budget unbounded.
        return minecraft != null && minecraft.packetProcessor() == (Object) this;
    }

    // Reports the queue as empty once the budget is spent, ending the drain loop.
    @Redirect(
        method = "processQueuedPackets",
        at = @At(
            value = "INVOKE",
            target = "Ljava/util/Queue;isEmpty()Z"
        )
    )
    private boolean mc3$boundClientDrain(Queue<?> queue) {
        // The budget is compared before the decrement. With 128, the first 128 checks reach the
        // real queue and the 129th reports empty. Integer.MAX_VALUE keeps other processors
        // effectively unbounded.
        if (mc3$clientDrainBudget-- <= 0) return true;
        return queue.isEmpty();
    }
}

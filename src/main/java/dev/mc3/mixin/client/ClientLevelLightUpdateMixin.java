/*
 * Hooks the end of each client level update so that a frame slice is installed for that level and
 * then one topology relight frame is run, both through the client cube cache.
 */
package dev.mc3.mixin.client;

import dev.mc3.client.ClientCubeCache;

import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs one topology-relight slice at the end of every {@link ClientLevel#update()}.
 */
@Mixin(ClientLevel.class)
public abstract class ClientLevelLightUpdateMixin {
    @Inject(method = "update", at = @At("TAIL"))
    private void mc3$runOneTopologyRelightSlice(CallbackInfo ci) {
        // At runtime the mixin instance is the target level, so the cast through Object reaches it
        // as a ClientLevel.
        ClientLevel level = (ClientLevel) (Object) this;
        // Installing the slice comes before running the relight frame, in this order on every
        // update.
        ClientCubeCache.installFrameSlice(level);
        ClientCubeCache.runTopologyRelightFrame(level);
    }
}

/*
 * Hooks ServerLevel's tick so the per-cube backend runs once per level per server tick.
 */
package dev.mc3.mixin.server;

import dev.mc3.server.PerCubeBackend;

import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Ticks the per-cube backend at the end of every {@link ServerLevel#tick}. */
@Mixin(ServerLevel.class)
public abstract class ServerLevelTickMixin {
    @Inject(method = "tick", at = @At("TAIL"))
    private void mc3$tickBackend(BooleanSupplier hasTimeLeft, CallbackInfo ci) {
        // The cast through Object gets the mixed-in ServerLevel that this code runs as.
        PerCubeBackend.tick((ServerLevel) (Object) this);
    }
}

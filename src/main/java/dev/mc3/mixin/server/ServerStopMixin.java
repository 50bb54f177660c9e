package dev.mc3.mixin.server;

import dev.mc3.Mc3;
import dev.mc3.server.PerCubeBackend;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Drops the server's cube backends and writes the profiling snapshot when the server stops. */
@Mixin(MinecraftServer.class)
public abstract class ServerStopMixin {
    @Inject(method = "stopServer", at = @At("TAIL"))
    private void mc3$onStop(CallbackInfo ci) {
        PerCubeBackend.stop((MinecraftServer) (Object) this);
        Mc3.writeProfile();
    }
}

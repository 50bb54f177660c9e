/*
 * Hands the server's initial spawn search to SpawnSearchDiagnostics: a start hook, a replacement
 * for each candidate lookup, and an end hook with the chosen level.
 */
package dev.mc3.mixin.server;

import dev.mc3.server.SpawnSearchDiagnostics;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hands the server's initial spawn search to {@link SpawnSearchDiagnostics}. */
@Mixin(MinecraftServer.class)
public abstract class InitialSpawnSearchMixin {
    @Inject(method = "setInitialSpawn", at = @At("HEAD"))
    private void mc3$start(ServerLevel level, CallbackInfo ci) {
        SpawnSearchDiagnostics.onInitialSpawnStart();
    }

    /**
     * Every call to getSpawnPosInChunk inside setInitialSpawn is replaced, and whatever
     * aroundCandidate returns is used as that chunk's candidate.
     */
    @Redirect(method = "setInitialSpawn", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/PlayerSpawnFinder;getSpawnPosInChunk"))
    private BlockPos mc3$candidate(ServerLevel level, ChunkPos chunk) {
        return SpawnSearchDiagnostics.aroundCandidate(level, chunk);
    }

    /**
     * TAIL targets the method's final return, so the end hook runs after the spawn has been set.
     */
    @Inject(method = "setInitialSpawn", at = @At("TAIL"))
    private void mc3$end(ServerLevel level, CallbackInfo ci) {
        SpawnSearchDiagnostics.onInitialSpawnEnd(level);
    }
}

/*
 * Serves block reads above or below a client level's build height from the cube cache. Inside the
 * height, vanilla's own sections answer.
 */
package dev.mc3.mixin.client;

import dev.mc3.client.ClientCubeCache;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Answers a client level's block reads beyond its column height from the mirrored MC³ cubes.
 */
@Mixin(Level.class)
public abstract class ClientLevelCubeReadMixin {
    /**
     * At the head of getBlockState, the read returns early only when a mirrored cube holds the
     * position; otherwise vanilla's read runs.
     */
    @Inject(method = "getBlockState", at = @At("HEAD"), cancellable = true)
    private void mc3$readMirroredCube(BlockPos pos, CallbackInfoReturnable<BlockState> cir) {
        // The mixin applies to every Level, so this test restricts it to client levels and to
        // positions outside the build height.
        if ((Object) this instanceof ClientLevel level && level.isOutsideBuildHeight(pos)) {
            BlockState state = ClientCubeCache.mirroredBlockState(level, pos);
            if (state != null) {
                cir.setReturnValue(state);
            }
        }
    }
}

/*
 * Adds the cube-state overlay to the level renderer's per-frame gizmos.
 */
package dev.mc3.mixin.client;

import dev.mc3.client.Mc3CubeStateOverlay;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.culling.Frustum;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Emits the cube-state overlay in the level renderer's per-frame gizmo pass.
 */
@Mixin(LevelRenderer.class)
public abstract class LevelRendererGizmoMixin {
    /**
     * At the method's tail, after vanilla's gizmos, with the frustum the renderer was given.
     */
    @Inject(method = "collectPerFrameGizmos", at = @At("TAIL"))
    private void mc3$emitCubeStateGizmos(Frustum frustum, CallbackInfo ci) {
        Mc3CubeStateOverlay.emitGizmos(frustum);
    }
}

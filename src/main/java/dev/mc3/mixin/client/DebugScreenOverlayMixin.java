/*
 * Adds MC³'s lines to the list returned by the F3 game information.
 */
package dev.mc3.mixin.client;

import dev.mc3.client.Mc3DebugOverlay;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.DebugScreenOverlay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds MC³'s lines to the F3 game information.
 */
@Mixin(DebugScreenOverlay.class)
public abstract class DebugScreenOverlayMixin {
    @Inject(method = "getGameInformation", at = @At("RETURN"))
    private void mc3$appendLines(CallbackInfoReturnable<List<String>> cir) {
        // The lines are appended to the same list the caller receives, so the return value is not
        // replaced.
        Mc3DebugOverlay.appendLines(Minecraft.getInstance(), cir.getReturnValue());
    }
}

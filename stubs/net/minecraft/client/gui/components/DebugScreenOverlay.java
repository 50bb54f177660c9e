// Stand-in for Minecraft.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class DebugScreenOverlay {
    private final Minecraft minecraft;

    public DebugScreenOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Returns a few fixed lines, unlike Minecraft's full debug text.
     */
    public List<String> getGameInformation() {
        List<String> lines = new ArrayList<>();
        lines.add("Minecraft (stand-in)");
        if (minecraft.player != null) {
            lines.add("XYZ: " + minecraft.player.blockPosition().toShortString());
        }
        lines.add("Debug charts: [Alt+F1] profiler");
        return lines;
    }
}

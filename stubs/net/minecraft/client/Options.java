// Stand-in for Minecraft.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public class Options {
    /**
     * Value changes do nothing here; in Minecraft they make the level renderer rebuild.
     */
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>("Render Distance",
            value -> null,
            (caption, value) -> genericValueLabel(caption, Component.literal(value + " chunks")),
            new OptionInstance.IntRange(2, 32), 12, value -> {});
    public int serverRenderDistance;

    public static Component genericValueLabel(Component caption, Component value) {
        return Component.literal(caption.getString() + ": " + value.getString());
    }

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }

    public int getEffectiveRenderDistance() {
        return serverRenderDistance > 0
                ? Math.min(serverRenderDistance, renderDistance.get())
                : renderDistance.get();
    }
}

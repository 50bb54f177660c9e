// Stand-in for Minecraft.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    private final List<AbstractWidget> children = new ArrayList<>();

    /**
     * The title is dropped here, unlike Minecraft, which keeps it for getTitle.
     */
    protected Screen(Component title) {
    }

    public void init(int width, int height) {
        children.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public List<AbstractWidget> children() {
        return children;
    }

    public void onClose() {
        Minecraft.getInstance().setScreen(null);
    }
}

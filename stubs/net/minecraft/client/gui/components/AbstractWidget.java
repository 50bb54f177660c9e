// Stand-in for Minecraft.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean active = true;
    private int x;
    private int width = 150;
    private Component message;

    public AbstractWidget(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public Tooltip getTooltip() {
        return null;
    }

    public int getX() {
        return x;
    }

    public int getWidth() {
        return width;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only x is checked here; Minecraft also checks the y bounds and the mouse button.
        if (!active || mouseX < x || mouseX >= x + width) return false;
        onClick(mouseX, mouseY);
        return true;
    }

    public void onClick(double mouseX, double mouseY) {
    }
}

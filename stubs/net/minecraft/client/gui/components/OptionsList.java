// Stand-in for Minecraft.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.network.chat.Component;

/**
 * Only collects widgets in order; Minecraft's list also lays out and scrolls them.
 */
public class OptionsList extends AbstractWidget {
    private final Options options;
    private final List<AbstractWidget> children = new ArrayList<>();

    public OptionsList(Options options) {
        super(Component.literal(""));
        this.options = options;
    }

    public void addHeader(Component header) {
        children.add(new StringWidget(header));
    }

    public void addBig(OptionInstance<?> option) {
        children.add(option.createButton(options));
    }

    public void addBig(AbstractWidget widget) {
        children.add(widget);
    }

    public List<AbstractWidget> children() {
        return children;
    }
}

// Stand-in for Minecraft.
package net.minecraft.client;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public final class OptionInstance<T> {
    private final Component caption;
    private final TooltipSupplier<T> tooltip;
    private final CaptionBasedToString<T> toString;
    private final ValueSet<T> values;
    private final Consumer<T> onValueUpdate;
    private T value;

    public OptionInstance(String caption, TooltipSupplier<T> tooltip, CaptionBasedToString<T> toString,
            ValueSet<T> values, T initial, Consumer<T> onValueUpdate) {
        this.caption = Component.literal(caption);
        this.tooltip = tooltip;
        this.toString = toString;
        this.values = values;
        this.value = initial;
        this.onValueUpdate = onValueUpdate;
    }

    public static <T> TooltipSupplier<T> cachedConstantTooltip(Component message) {
        Tooltip tooltip = Tooltip.create(message);
        return value -> tooltip;
    }

    public T get() {
        return value;
    }

    public void set(T newValue) {
        // An invalid value is ignored here; Minecraft logs an error and sets the option's initial
        // value instead.
        if (values.validValue(newValue) && !Objects.equals(value, newValue)) {
            value = newValue;
            onValueUpdate.accept(newValue);
        }
    }

    public AbstractWidget createButton(Options options) {
        return new AbstractWidget(caption) {
            @Override
            public Component getMessage() {
                return toString.toString(caption, value);
            }

            @Override
            public Tooltip getTooltip() {
                return tooltip.apply(value);
            }

            @Override
            public void onClick(double mouseX, double mouseY) {
                set(values.fromSliderValue((mouseX - getX()) / getWidth()));
            }
        };
    }

    @FunctionalInterface
    public interface TooltipSupplier<T> {
        Tooltip apply(T value);
    }

    @FunctionalInterface
    public interface CaptionBasedToString<T> {
        Component toString(Component caption, T value);
    }

    public interface ValueSet<T> {
        boolean validValue(T value);

        T fromSliderValue(double value);
    }

    public record IntRange(int minInclusive, int maxInclusive) implements ValueSet<Integer> {
        @Override
        public boolean validValue(Integer value) {
            return value >= minInclusive && value <= maxInclusive;
        }

        @Override
        public Integer fromSliderValue(double value) {
            return minInclusive + (int) (value * (maxInclusive - minInclusive + 1));
        }
    }
}

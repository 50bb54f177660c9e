// Stand-in for Minecraft.
package net.minecraft.client.gui.components;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final Component name;
    private final Function<T, Component> valueStringifier;
    private final List<T> values;
    private final OptionInstance.TooltipSupplier<T> tooltipSupplier;
    private final OnValueChange<T> onValueChange;
    private T value;

    private CycleButton(Component name, Function<T, Component> valueStringifier, List<T> values,
            OptionInstance.TooltipSupplier<T> tooltipSupplier, OnValueChange<T> onValueChange) {
        super(name);
        this.name = name;
        this.valueStringifier = valueStringifier;
        this.values = values;
        this.tooltipSupplier = tooltipSupplier;
        this.onValueChange = onValueChange;
    }

    public static <T> Builder<T> builder(Function<T, Component> valueStringifier, T initialValue) {
        return new Builder<>(valueStringifier, initialValue);
    }

    public static Builder<Boolean> onOffBuilder(boolean initialValue) {
        // Labels are plain literal ON and OFF text here; Minecraft uses its translatable on and
        // off components.
        return new Builder<Boolean>(value -> Component.literal(value ? "ON" : "OFF"), initialValue)
                .withValues(true, false);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    public void onPress() {
        // This always steps forward; Minecraft steps backward when Shift is held.
        setValue(values.get((values.indexOf(value) + 1) % values.size()));
        onValueChange.onValueChange(this, value);
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
        setMessage(Options.genericValueLabel(name, valueStringifier.apply(value)));
    }

    @Override
    public Tooltip getTooltip() {
        return value == null ? null : tooltipSupplier.apply(value);
    }

    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private final T initialValue;
        private List<T> values = List.of();
        private OptionInstance.TooltipSupplier<T> tooltipSupplier = value -> null;

        public Builder(Function<T, Component> valueStringifier, T initialValue) {
            this.valueStringifier = valueStringifier;
            this.initialValue = initialValue;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            this.values = Arrays.asList(values);
            return this;
        }

        public Builder<T> withTooltip(OptionInstance.TooltipSupplier<T> tooltipSupplier) {
            this.tooltipSupplier = tooltipSupplier;
            return this;
        }

        public CycleButton<T> create(Component name, OnValueChange<T> onValueChange) {
            // No check for an empty value list; Minecraft's builder throws when no values are
            // given.
            CycleButton<T> button = new CycleButton<>(name, valueStringifier, values, tooltipSupplier, onValueChange);
            if (initialValue != null) {
                button.setValue(initialValue);
            }
            return button;
        }
    }
}

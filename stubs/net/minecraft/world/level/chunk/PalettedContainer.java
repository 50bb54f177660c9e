// Stand-in for Minecraft.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

public final class PalettedContainer<T> implements PalettedContainerRO<T> {
    private final int size;
    private final Object[] values;

    public PalettedContainer(int size, T initial) {
        this.size = size;
        this.values = new Object[size * size * size];
        Arrays.fill(values, initial);
    }

    private PalettedContainer(int size, Object[] values) {
        this.size = size;
        this.values = values;
    }

    @SuppressWarnings("unchecked")
    public T get(int x, int y, int z) {
        return (T) values[(y * size + z) * size + x];
    }

    public T getAndSet(int x, int y, int z, T value) {
        T previous = get(x, y, z);
        values[(y * size + z) * size + x] = value;
        return previous;
    }

    public PalettedContainer<T> copy() {
        return new PalettedContainer<>(size, values.clone());
    }
}

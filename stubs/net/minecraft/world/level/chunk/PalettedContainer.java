// Stand-in for Minecraft.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

import net.minecraft.network.FriendlyByteBuf;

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

    /**
     * Unlike Minecraft's bits-per-entry byte, palette and packed longs, this writes one VarInt per
     * entry, y then z then x.
     */
    @SuppressWarnings("unchecked")
    public void write(FriendlyByteBuf buffer, ToIntFunction<T> ids) {
        for (Object value : values) buffer.writeVarInt(ids.applyAsInt((T) value));
    }

    public void read(FriendlyByteBuf buffer, IntFunction<T> byId) {
        for (int i = 0; i < values.length; i++) values[i] = byId.apply(buffer.readVarInt());
    }
}

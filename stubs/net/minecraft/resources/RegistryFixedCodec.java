// Stand-in for Minecraft.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;

public final class RegistryFixedCodec<E> implements Codec<Holder<E>> {
    private final ResourceKey<? extends Registry<E>> registryKey;

    private RegistryFixedCodec(ResourceKey<? extends Registry<E>> registryKey) {
        this.registryKey = registryKey;
    }

    public static <E> RegistryFixedCodec<E> create(ResourceKey<? extends Registry<E>> registryKey) {
        return new RegistryFixedCodec<>(registryKey);
    }

    /**
     * Unlike Minecraft, which needs registry-aware ops and checks that the holder belongs to them,
     * this stub encodes with any ops.
     */
    @Override
    public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Holder<E> input) {
        return input.unwrapKey()
                .map(key -> DataResult.success(ops.createString(key.identifier().toString())))
                .orElseGet(() -> DataResult.error(() -> "Can't encode an unregistered value of " + registryKey.identifier()));
    }

    @Override
    public <T> DataResult<Holder<E>> parse(DynamicOps<T> ops, T input) {
        if (!(ops instanceof RegistryOps<T> registryOps)) {
            return DataResult.error(() -> "Can't access registry " + registryKey.identifier());
        }
        Registry<E> registry = registryOps.lookupProvider().lookupOrThrow(registryKey);
        return Identifier.CODEC.parse(ops, input).flatMap(id -> registry.get(id)
                .<DataResult<Holder<E>>>map(DataResult::success)
                .orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + registryKey.identifier() + ": " + id)));
    }
}

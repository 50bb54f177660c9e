// Stand-in for Minecraft.
package net.minecraft.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    final class ImmutableRegistryAccess implements RegistryAccess {
        private final Map<Identifier, Registry<?>> registries = new HashMap<>();

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
            registries.forEach(registry -> this.registries.put(registry.key().identifier(), registry));
        }

        @SuppressWarnings("unchecked")
        public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            Registry<?> registry = registries.get(key.identifier());
            if (registry == null) throw new IllegalStateException("Missing registry: " + key.identifier());
            return (Registry<T>) registry;
        }
    }
}

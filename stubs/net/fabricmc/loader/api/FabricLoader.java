// Stand-in for Fabric Loader.
package net.fabricmc.loader.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.loader.impl.launch.knot.KnotClassLoader;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        try {
            return Files.createDirectories(Path.of("config").toAbsolutePath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (JsonObject mod : KnotClassLoader.mods()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            JsonArray classes = entrypoints == null ? null : entrypoints.getAsJsonArray(key);
            if (classes == null) {
                continue;
            }
            for (JsonElement name : classes) {
                try {
                    // Only plain class names built by their no-argument constructor are handled;
                    // Fabric Loader also accepts field and method references and entries naming a
                    // language adapter.
                    Class<?> c = Class.forName(name.getAsString(), true, ClassLoader.getSystemClassLoader());
                    result.add(type.cast(c.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Cannot create entrypoint " + name, e);
                }
            }
        }
        return result;
    }
}

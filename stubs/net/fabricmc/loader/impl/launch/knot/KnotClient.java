// Stand-in for Fabric Loader.
package net.fabricmc.loader.impl.launch.knot;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class KnotClient {
    private static boolean initialized;

    public static void main(String[] args) throws Throwable {
        initializeMods();
        // The game class is taken from the first argument here; Fabric Loader finds it through its
        // game provider.
        Class<?> game = Class.forName(args[0], true, ClassLoader.getSystemClassLoader());
        try {
            game.getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    public static synchronized void initializeMods() {
        if (initialized) {
            return;
        }
        initialized = true;
        for (ModInitializer initializer : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) {
            initializer.onInitialize();
        }
        for (ClientModInitializer initializer : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            initializer.onInitializeClient();
        }
    }
}

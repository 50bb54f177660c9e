package dev.mc3.server;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

/** The integrated server's {@code [MC3]} lines of the F3 overlay. */
public final class Mc3DebugStatus {
    private Mc3DebugStatus() {
    }

    public static List<String> overlayLines(ServerLevel level, UUID playerId) {
        throw new UnsupportedOperationException();
    }
}

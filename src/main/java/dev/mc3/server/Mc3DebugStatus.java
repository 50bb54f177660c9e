/*
 * Builds one player's [MC3] F3 overlay lines from the level's backend. A non-cubic level gives no
 * lines, and a player without a view gets only the generation line.
 */
package dev.mc3.server;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

/** The integrated server's {@code [MC3]} lines of the F3 overlay. */
public final class Mc3DebugStatus {
    private Mc3DebugStatus() {
    }

    public static List<String> overlayLines(ServerLevel level, UUID playerId) {
        PerCubeBackend backend = PerCubeBackend.get(level);
        if (backend == null) {
            return List.of();
        }
        PerCubeBackend.View view = backend.view(playerId);
        String generation = "[MC3] server gen: queued " + backend.queued() + ", active " + backend.active()
                + ", resident " + backend.resident() + ", generated " + backend.generated;
        if (view == null) {
            return List.of(generation);
        }
        // Pending is the view's cube count minus the cubes sent, so 343 cubes with 300 sent shows
        // 43.
        return List.of("[MC3] server view " + view.size() + ": sent " + view.sent.size() + ", pending "
                + (view.size() - view.sent.size()) + ", forgotten " + view.forgotten, generation);
    }
}

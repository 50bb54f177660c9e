// Stand-in for Minecraft.
package net.minecraft.world.level.gameevent;

public final class GameEvent {
    public record Context() {
    }
}

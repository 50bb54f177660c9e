// Stand-in for Minecraft.
package net.minecraft.gizmos;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Gizmos {
    private static final ThreadLocal<List<Cuboid>> COLLECTOR = new ThreadLocal<>();

    public static void cuboid(AABB bounds, GizmoStyle style) {
        List<Cuboid> collector = COLLECTOR.get();
        if (collector != null) {
            collector.add(new Cuboid(bounds, style));
        }
    }

    public static List<Cuboid> collect(Runnable pass) {
        List<Cuboid> previous = COLLECTOR.get();
        List<Cuboid> emitted = new ArrayList<>();
        COLLECTOR.set(emitted);
        try {
            pass.run();
        } finally {
            COLLECTOR.set(previous);
        }
        return emitted;
    }

    public record Cuboid(AABB bounds, GizmoStyle style) {
    }
}

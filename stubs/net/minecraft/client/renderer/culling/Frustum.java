// Stand-in for Minecraft.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    private final AABB volume;

    public Frustum(AABB volume) {
        this.volume = volume;
    }

    public boolean isVisible(AABB bounds) {
        // Box overlap here, not view planes.
        return volume.intersects(bounds);
    }
}

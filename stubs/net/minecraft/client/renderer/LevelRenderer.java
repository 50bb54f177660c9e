// Stand-in for Minecraft.
package net.minecraft.client.renderer;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.List;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.SectionPos;
import net.minecraft.gizmos.Gizmos;

public class LevelRenderer {
    private final LongSet dirtySections = new LongOpenHashSet();

    public void setSectionDirtyWithNeighbors(int sectionX, int sectionY, int sectionZ) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    dirtySections.add(SectionPos.asLong(sectionX + dx, sectionY + dy, sectionZ + dz));
                }
            }
        }
    }


    /**
     * Renders nothing, unlike Minecraft; only clears dirty sections and collects gizmos.
     */
    public List<Gizmos.Cuboid> renderLevel(Frustum frustum) {
        dirtySections.clear();
        return Gizmos.collect(() -> collectPerFrameGizmos(frustum));
    }

    private void collectPerFrameGizmos(Frustum frustum) {
    }
}

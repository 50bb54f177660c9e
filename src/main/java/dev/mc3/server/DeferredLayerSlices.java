package dev.mc3.server;

import dev.mc3.api.cube.CubePos;

/** Re-expresses section-relative positions recorded by the host's chunks in cube-local form. */
final class DeferredLayerSlices {
    private DeferredLayerSlices() {
    }

    /**
     * Re-packs a post-processing position as the host packs it (x in bits 0-3, y in 4-7, z in 8-11)
     * into {@link CubePos#packLocal} form.
     */
    static short cubeLocalPostProcessing(short sectionRelative) {
        return CubePos.packLocal(sectionRelative & 15, sectionRelative >> 4 & 15, sectionRelative >> 8 & 15);
    }
}

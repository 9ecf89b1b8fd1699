/*
 * Rendering modes, each carrying the integer id the int-based factory matches.
 */
package com.melsatra.arcompose;

public enum RenderWay {
    DirectDecoding(0),
    PlanarKeep(1),
    DualFishEyeStitchingPlanar(2);

    private final int id;

    RenderWay(int id) {
        this.id = id;
    }

    public int value() {
        return this.id;
    }
}

/*
 * Declares two render method constants; the private constructor takes no arguments and does
 * nothing.
 */
package com.melsatra.onecamera.render;

public enum RenderMethod {
    PlanarKeep,
    DualFishEyeStitchingPlanar;
    RenderMethod() {}
}

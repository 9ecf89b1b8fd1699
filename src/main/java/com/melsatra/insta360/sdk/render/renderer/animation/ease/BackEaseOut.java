/*
 * Mirrors the back ease-in curve as 1 − in(1 − v), overshooting past 1 midway: 0.5 gives 1.375,
 * while 0 and 1 stay fixed.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class BackEaseOut implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float v) {
        float f = 1 - v;
        return (float) (1 - (f * f * f - f * Math.sin(f * Math.PI)));
    }
}

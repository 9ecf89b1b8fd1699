/*
 * Uses 4v³ on the first half and a shifted mirror on the second, meeting at 0.5; e.g. 0.75 makes
 * newT −0.5 and returns 0.9375.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class CubicEaseInOut implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float v) {
        float newT;
        if (v < 0.5) {
            return 4 * v * v * v;
        } else {
            newT = (2 * v) - 2;
            return 0.5f * newT * newT * newT + 1;
        }
    }
}

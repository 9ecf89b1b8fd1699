/*
 * Returns the input cubed, so progress starts slowly: 0.5 gives 0.125 and 1 gives 1.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class CubicEaseIn implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float v) {
        return v * v * v;
    }
}

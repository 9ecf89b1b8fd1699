/*
 * Eases in with a dip below zero, v³ − v·sin(πv), so 0.5 gives −0.375 and 1 gives 1.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class BackEaseIn implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float input) {
        return (float) (input * input * input - input * Math.sin(input * Math.PI));
    }
}

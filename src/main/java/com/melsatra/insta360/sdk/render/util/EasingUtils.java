/*
 * Maps linear progress in [0,1] to a steep symmetric S curve whose halves meet at 0.5; for
 * example, 0.25 gives about 0.0136 and 0.75 gives about 0.9864.
 */
package com.melsatra.insta360.sdk.render.util;

public class EasingUtils {
    public EasingUtils() {
    }

    /**
     * 对称缓动曲线，progress∈[0,1]
     * 前半段: 0.5 * (2t)^5.2
     * 后半段: 1 - 0.5 * (2(1-t))^5.2
     */
    public static float easeInOut(float progress) {
        final float factor = 5.2f;
        if (progress <= 0.5) {
            return (float) (Math.pow(2.0 * progress, factor) * 0.5);
        } else {
            return (float) (1 - Math.pow(2.0 * (1 - progress), factor) * 0.5);
        }
    }
}

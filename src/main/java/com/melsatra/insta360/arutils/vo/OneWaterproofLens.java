/*
 * Waterproof One lens model with the same 210-degree field of view and rounded map coefficients as
 * OneLens, but blend width 16 instead of 20.
 */
package com.melsatra.insta360.arutils.vo;

public class OneWaterproofLens extends AbstractFishEyeLens {
    public OneWaterproofLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion, 210, 16);
        mapParams = new double[]{-8.8568 * Math.pow(10, -9), 1.1095 * Math.pow(10, -6),
                -5.045 * Math.pow(10, -5), 2.4317 * Math.pow(10, -2), -2.8074 * Math.pow(10, -3)};
    }
}

/*
 * Theta lens model with a 220-degree field of view, blend width 20 and map(0) of -0.0004.
 */
package com.melsatra.insta360.arutils.vo;

public class ThetaLens extends AbstractFishEyeLens {
    public ThetaLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion, 220, 20);
        mapParams = new double[]{-2.494 * Math.pow(10, -9), -1.045 * Math.pow(10, -7), -7.897 * Math.pow(10, -6),
                0.0192, -0.0004};
    }
}

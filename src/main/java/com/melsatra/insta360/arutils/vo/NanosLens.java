/*
 * Nanos lens model with a 210-degree field of view, blend width 20, linear coefficient 0.018393
 * and a zero constant term.
 */
package com.melsatra.insta360.arutils.vo;

public class NanosLens extends AbstractFishEyeLens {
    public NanosLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion,210,20);
        mapParams = new double[]{-3.7618 * Math.pow(10, -9), 4.0165 * Math.pow(10, -7),
                -2.1462 * Math.pow(10, -5), 1.8393 * Math.pow(10, -2), 0};
    }
}

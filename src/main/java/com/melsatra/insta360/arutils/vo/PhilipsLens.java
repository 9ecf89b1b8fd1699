/*
 * Philips lens model with a 210-degree field of view, blend width 25 and a negative constant term,
 * so map(0) is -0.00087373.
 */
package com.melsatra.insta360.arutils.vo;

public class PhilipsLens extends AbstractFishEyeLens {
    public PhilipsLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion,210,25);
        mapParams = new double[]{-2.0802 * Math.pow(10, -9), 2.2256 * Math.pow(10, -7),
                -1.3445 * Math.pow(10, -5), 1.5051 * Math.pow(10, -2), -8.7373 * Math.pow(10, -4)};
    }
}

/*
 * Pro lens model with a 200-degree field of view, blend width 20, linear coefficient 0.0331 and
 * map(0) of -0.001.
 */
package com.melsatra.insta360.arutils.vo;

public class ProLens extends AbstractFishEyeLens {
    public ProLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion, 200, 20);
        mapParams = new double[]{-3.2436 * Math.pow(10, -9), 1.3047 * Math.pow(10, -7),
                -1.6306 * Math.pow(10, -5),  0.0331, -0.001};
    }
}

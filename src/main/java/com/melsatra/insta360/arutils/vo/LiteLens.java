/*
 * Lite lens model with a 203-degree field of view, blend width 10 and a zero constant term, so
 * map(0) is 0.
 */
package com.melsatra.insta360.arutils.vo;

public class LiteLens extends AbstractFishEyeLens{
    public LiteLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion, 203, 10);
        mapParams = new double[]{-3.38 * Math.pow(10, -9), -1.7029 * Math.pow(10, -7),
                1.3379 * Math.pow(10, -5), 1.8777 * Math.pow(10, -2), 0};
    }
}

/*
 * Evetar lens model with a 210-degree field of view, blend width 20 and map(0) equal to 0.0026.
 */
package com.melsatra.insta360.arutils.vo;

public class EvetarLens extends AbstractFishEyeLens{
    public EvetarLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion, 210, 20);
        mapParams = new double[]{-9.5596 * Math.pow(10, -10), -2.7019 * Math.pow(10, -7),
                1.219 * Math.pow(10, -5), 0.0171, 0.0026};
    }
}

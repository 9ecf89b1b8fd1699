/*
 * One lens model with a 210-degree field of view and blend width 20; its coefficients are written
 * to full double digits and round to OneWaterproofLens's values.
 */
package com.melsatra.insta360.arutils.vo;

public class OneLens extends AbstractFishEyeLens {
    public OneLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion, 210, 20);
        mapParams = new double[]{-8.856800079345703 * Math.pow(10, -9), 1.1095000505447388 * Math.pow(10, -6),
                -5.045000076293945 * Math.pow(10, -5), 2.4316999912261963 * Math.pow(10, -2), -2.8073999881744385 * Math.pow(10,
                -3)};
    }
}

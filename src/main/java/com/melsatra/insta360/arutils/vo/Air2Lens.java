/*
 * Air2 lens model with a 214-degree field of view and blend width 10; its coefficients are float
 * literals, so each mantissa is rounded to float precision before scaling.
 */
package com.melsatra.insta360.arutils.vo;

import com.melsatra.insta360.arutils.utils.Insta360Log;

public class Air2Lens extends AbstractFishEyeLens {
    public Air2Lens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion, 214, 10);
        mapParams = new double[]{-2.64030003547669f * Math.pow(10, -9), 2.48280000686645f * Math.pow(10, -7),
                -1.81889998912811f * Math.pow(10, -5), 0.0168999992311001f, 0};
        Insta360Log.i("XYM", "Air2 LEN lenVersion:" + lenVersion + " offsetVersion:" + offsetVersion);
    }
}

/*
 * C-side Huake lens model with a 210-degree field of view and blend width 25; its coefficients
 * match ThetaLens except for the sign of the constant term, which is 0.0004 here.
 */
package com.melsatra.insta360.arutils.vo;

import com.melsatra.insta360.arutils.utils.Insta360Log;

public class HuakeCLens extends AbstractFishEyeLens {

    /**
     * C端镜头
     */
    public HuakeCLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion, 210, 25);
        mapParams = new double[]{-2.494 * Math.pow(10, -9), -1.045 * Math.pow(10, -7), -7.897 * Math.pow(10, -6),
                0.0192, 0.0004};
        Insta360Log.i("XYM", "C端LEN lenVersion:" + lenVersion + " offsetVersion:" + offsetVersion);
    }
}

/*
 * B-side Huake lens model with a 236-degree field of view, the widest of these models, plus blend
 * width 30 and map(0) of 0.0007; construction is logged.
 */
package com.melsatra.insta360.arutils.vo;

import com.melsatra.insta360.arutils.utils.Insta360Log;

/**
 * B端镜头
 */

public class HuakeBLens extends AbstractFishEyeLens {

    public HuakeBLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion, 236, 30);
        mapParams = new double[]{1.014 * Math.pow(10, -9), -5.955 * Math.pow(10, -7), 8.474 * Math.pow(10, -6),
                0.0183, 0.0007};
        Insta360Log.i("XYM", "华科B端LEN lenVersion:" + lenVersion + " offsetVersion:" + offsetVersion);
    }

}

/*
 * Hongjing lens model with a 220-degree field of view, blend width 25 and a zero constant term;
 * construction logs the type and offset version under the tag XYM.
 */
package com.melsatra.insta360.arutils.vo;

import com.melsatra.insta360.arutils.utils.Insta360Log;

public class HongjingLens extends AbstractFishEyeLens {
    public HongjingLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion,220,25);
        mapParams = new double[]{-4.166 * Math.pow(10, -9), 6.883 * Math.pow(10, -7),
                -3.77 * Math.pow(10, -5), 0.0169, 0};
        Insta360Log.i("XYM", "HJ LEN lenVersion:" + lenVersion + " offsetVersion:" + offsetVersion);
    }
}

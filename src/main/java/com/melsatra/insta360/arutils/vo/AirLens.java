/*
 * Air lens model with a 200-degree field of view and blend width 10; its float-literal
 * coefficients are rounded to float precision, and the zero constant term makes map(0) return 0.
 */
package com.melsatra.insta360.arutils.vo;

import com.melsatra.insta360.arutils.utils.Insta360Log;

public class AirLens extends AbstractFishEyeLens {
    public AirLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion, 200, 10);
        mapParams = new double[]{-2.01500010490417f * Math.pow(10, -9), 1.33249998092651f * Math.pow(10, -7),
                -1.12969994544983f * Math.pow(10, -5), 0.0165999997407198f, 0};
        Insta360Log.i("XYM", "Air LEN lenVersion:" + lenVersion + " offsetVersion:" + offsetVersion);
    }
}

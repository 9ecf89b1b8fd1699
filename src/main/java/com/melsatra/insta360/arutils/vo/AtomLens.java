/*
 * Atom lens model with a 220-degree field of view, blend width 10 and a negative constant term, so
 * map(0) returns -0.0025 rather than zero.
 */
package com.melsatra.insta360.arutils.vo;

import com.melsatra.insta360.arutils.utils.Insta360Log;

public class AtomLens extends AbstractFishEyeLens {
    public AtomLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion, 220, 10);
        mapParams = new double[]{-4.1093 * Math.pow(10, -9), 6.7575 * Math.pow(10, -7),
                -3.679 * Math.pow(10, -5), 0.0169, -0.0025};
        Insta360Log.i("XYM", "Atom LEN lenVersion:" + lenVersion + " offsetVersion:" + offsetVersion);
    }
}

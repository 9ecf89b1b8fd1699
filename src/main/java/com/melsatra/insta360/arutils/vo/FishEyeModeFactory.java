/*
 * Builds a FishEyeMode whose lenses all share one model, chosen by matching the second argument
 * against the LENSTYPE type codes in an if-else chain. Each branch puts a separate instance in
 * every slot, so setters applied to one lens leave the others untouched; parseOffset relies on
 * this when it writes per-lens centres and angles. Both integer arguments go unchanged to every
 * lens constructor, which stores them as the lens's version values.
 */
package com.melsatra.insta360.arutils.vo;

import android.util.Log;

/**
 * 镜头模型工厂类
 */
public class FishEyeModeFactory {

    /**
     * Here lensVersion is compared with the lens type codes; parseOffset passes the low byte of
     * its packed field here and the offset version as the third argument.
     */
    public static FishEyeMode create(int lensCount, int lensVersion, int offsetVersion) {
        // A negative lensCount makes this throw NegativeArraySizeException, and zero yields an
        // empty array.
        AbstractFishEyeLens[] fishEyeLenss = new AbstractFishEyeLens[lensCount];
        if (lensVersion == LENSTYPE.B_HUAKE.getType()) {
            for (int i = 0; i < lensCount; i++) {
                fishEyeLenss[i] = new HuakeBLens(lensVersion, offsetVersion);
            }
        } else if (lensVersion == LENSTYPE.C_HUAKE.getType()) {
            for (int i = 0; i < lensCount; i++) {
                fishEyeLenss[i] = new HuakeCLens(lensVersion, offsetVersion);
            }
        } else if (lensVersion == LENSTYPE.ATOM.getType()) {
            for (int i = 0; i < lensCount; i++) {
                fishEyeLenss[i] = new AtomLens(lensVersion, offsetVersion);
            }
        } else if (lensVersion == LENSTYPE.HONGJING.getType()) {
            for (int i = 0; i < lensCount; i++) {
                fishEyeLenss[i] = new HongjingLens(lensVersion, offsetVersion);
            }
        } else if (lensVersion == LENSTYPE.AIR.getType()) {
            for (int i = 0; i < lensCount; i++) {
                fishEyeLenss[i] = new AirLens(lensVersion, offsetVersion);
            }
        } else if (lensVersion == LENSTYPE.AIR2.getType()) {
            for (int i = 0; i < lensCount; i++) {
                fishEyeLenss[i] = new Air2Lens(lensVersion, offsetVersion);
            }
        } else if (lensVersion == LENSTYPE.ONE.getType()) {
            for (int i = 0; i < lensCount; i++) {
                fishEyeLenss[i] = new OneLens(lensVersion, offsetVersion);
            }
        } else if (lensVersion == LENSTYPE.NANOS.getType()) {
            for (int i = 0; i < lensCount; i++) {
                fishEyeLenss[i] = new NanosLens(lensVersion, offsetVersion);
            }
        } else if (lensVersion == LENSTYPE.PRO.getType()) {
            for (int i = 0; i < lensCount; i++) {
                fishEyeLenss[i] = new ProLens(lensVersion, offsetVersion);
            }
        } else if (lensVersion == LENSTYPE.ONE_WATERPROOF.getType()) {
            for (int i = 0; i < lensCount; i++) {
                fishEyeLenss[i] = new OneWaterproofLens(lensVersion, offsetVersion);
            }
        } else if (lensVersion == LENSTYPE.LITE.getType()) {
            for (int i = 0; i < lensCount; i++) {
                fishEyeLenss[i] = new LiteLens(lensVersion, offsetVersion);
            }
        } else if (lensVersion == LENSTYPE.PHILIPS.getType()) {
            for (int i = 0; i < lensCount; i++) {
                fishEyeLenss[i] = new PhilipsLens(lensVersion, offsetVersion);
            }
        } else if (lensVersion == LENSTYPE.EVETAR.getType()) {
            for (int i = 0; i < lensCount; i++) {
                fishEyeLenss[i] = new EvetarLens(lensVersion, offsetVersion);
            }
        } else if (lensVersion == LENSTYPE.THETA.getType()) {
            for (int i = 0; i < lensCount; i++) {
                fishEyeLenss[i] = new ThetaLens(lensVersion, offsetVersion);
            }
        } else {
            // Any other code, such as C_LIANCHUANG's 6, only logs an error, and no lens objects
            // are created before the mode is returned.
            Log.e("FishEyeMode", "unsupport version=" + lensVersion);
        }
        return new FishEyeMode(lensCount, fishEyeLenss);
    }

}

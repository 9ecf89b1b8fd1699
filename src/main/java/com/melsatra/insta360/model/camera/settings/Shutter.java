/*
 * Catalog of shutter times from 1/4000 s to 2 s, each paired with its label. Instances are
 * immutable.
 */
package com.melsatra.insta360.model.camera.settings;

/**
 * A shutter time: mValue in seconds, mName as shown.
 */
public class Shutter {

    /**
     * The d suffix makes 1/4000 a floating-point division; integer division would give 0 for every
     * fraction in this list.
     */
    public static final Shutter SHUTTER_1_4000 = new Shutter(1 / 4000d, "1/4000");
    public static final Shutter SHUTTER_1_2000 = new Shutter(1 / 2000d, "1/2000");
    public static final Shutter SHUTTER_1_1000 = new Shutter(1 / 1000d, "1/1000");
    public static final Shutter SHUTTER_1_500 = new Shutter(1 / 500d, "1/500");
    public static final Shutter SHUTTER_1_240 = new Shutter(1 / 240d, "1/240");
    public static final Shutter SHUTTER_1_120 = new Shutter(1 / 120d, "1/120");
    public static final Shutter SHUTTER_1_60 = new Shutter(1 / 60d, "1/60");
    public static final Shutter SHUTTER_1_30 = new Shutter(1 / 30d, "1/30");
    public static final Shutter SHUTTER_1_15 = new Shutter(1 / 15d, "1/15");
    public static final Shutter SHUTTER_1_10 = new Shutter(1 / 10d, "1/10");
    public static final Shutter SHUTTER_1_5 = new Shutter(1 / 5d, "1/5");
    public static final Shutter SHUTTER_1_2 = new Shutter(1 / 2d, "1/2");
    /**
     * From one second upward, the label carries an "s" and no fraction.
     */
    public static final Shutter SHUTTER_1 = new Shutter(1, "1s");
    public static final Shutter SHUTTER_2 = new Shutter(2, "2s");

    /**
     * Seconds as a double, so fractions such as 1/30 are inexact; compare instances by identity or
     * by mName rather than with == on this value.
     */
    public final double mValue;
    public final String mName;

    public Shutter(double value, String name) {
        mValue = value;
        mName = name;
    }
}

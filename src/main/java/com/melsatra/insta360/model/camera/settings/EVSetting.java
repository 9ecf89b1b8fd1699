/*
 * Describes the exposure compensation a mode allows, in one of two shapes: a range for a slider or
 * an explicit list of steps. Which of mEvRange and mEvSelectNums is set depends on the constructor
 * that ran; the other is null. The calculate overloads turn a value into its label whatever the
 * shape.
 */
package com.melsatra.insta360.model.camera.settings;

import java.util.Locale;

/**
 * The EV values a mode offers, either as a list of steps or as a range for a slider. Values are
 * tenths of an EV step: 5 is +0.5 EV.
 */
public class EVSetting {

    /** -2 EV to +2 EV in eight steps of 0.5, 0 by default. */
    public static final EVSetting EV_RANGE_1 = new EVSetting(new EvRange(-20, 20, 8, 0));

    /**
     * Null when the setting was built from a step list, so callers must check which field is set.
     */
    public final EvRange mEvRange;
    public final int[] mEvSelectNums;

    public EVSetting(EvRange evRange) {
        mEvRange = evRange;
        mEvSelectNums = null;
    }

    public EVSetting(int[] evSelectNums) {
        mEvRange = null;
        mEvSelectNums = evSelectNums;
    }

    /**
     * Start, end and default are in tenths of an EV, like the values. mSize is stored as given and
     * is not checked against the span.
     */
    public static class EvRange {

        public final int mStart;
        public final int mEnd;
        public final int mSize;
        public final int mDefaultNum;

        public EvRange(int start, int end, int size, int defaultNum) {
            mStart = start;
            mEnd = end;
            mSize = size;
            mDefaultNum = defaultNum;
        }
    }

    /**
     * The label of an EV value: "0", "+0.5", "-2.0".
     */
    public static String calculate(int value, EVSetting evSetting) {
        // All three overloads ignore their second argument and defer to format, so the label
        // depends on the value only.
        return format(value);
    }

    public static String calculate(int value, EvRange evRange) {
        return format(value);
    }

    public static String calculate(int value, int[] evSelectNums) {
        return format(value);
    }

    /**
     * Zero gets a bare "0" with no sign. Other values are divided by 10 and printed with a forced
     * sign and one decimal, so -15 gives "-1.5" and 20 gives "+2.0". The US locale makes the
     * separator always a dot.
     */
    private static String format(int value) {
        return value == 0 ? "0" : String.format(Locale.US, "%+.1f", value / 10f);
    }
}

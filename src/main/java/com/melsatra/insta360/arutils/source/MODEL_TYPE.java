/*
 * Names the layouts an image can be shown in, each with a text label that create maps back to its
 * constant.
 */
package com.melsatra.insta360.arutils.source;

public enum MODEL_TYPE {
    NORMAL(""),
    SPHERICAL_MONO("mono"),
    SPHERICAL_TOP_BOTTOM("top-bottom"),
    SPHERICAL_LEFT_RIGHT("left-right"),;

    private String label;

    MODEL_TYPE(String label) {
        this.label = label;
    }

    public String getName() {
        return label;
    }

    /**
     * Matching is exact and case-sensitive; null or an unknown label gives NORMAL, so "Mono" gives
     * NORMAL.
     */
    public static MODEL_TYPE create(String label) {
        if (label == null) {
            return NORMAL;
        }
        if (label.equals(SPHERICAL_MONO.getName())) {
            return SPHERICAL_MONO;
        } else if (label.equals(SPHERICAL_TOP_BOTTOM.getName())) {
            return SPHERICAL_TOP_BOTTOM;
        } else if(label.equals(SPHERICAL_LEFT_RIGHT.getName())){
            return SPHERICAL_LEFT_RIGHT;
        }
        return NORMAL;
    }
}

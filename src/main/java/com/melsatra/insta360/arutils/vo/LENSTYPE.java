/*
 * Lens models and the integer type codes that FishEyeModeFactory matches and that the low byte of
 * the offset string's last field selects; each constant also carries a display label.
 */
package com.melsatra.insta360.arutils.vo;

public enum LENSTYPE {
    /**
     * C端华科镜头
     */
    C_HUAKE("C端华科6016", 2),
    /**
     * C端联创镜头
     */
    C_LIANCHUANG("C端联创", 6),
    /**
     * B端华科镜头
     */
    B_HUAKE("B端华科6003", 4),
    /**
     * 兼容theta cams
     */
    THETA("THETA", 1),
    /**
     * ATOM
     */
    ATOM("ATOM", 8),

    /**
     * EVETAR
     */
    EVETAR("EVATAR", 9),

    /**
     * HongJing
     */
    HONGJING("宏景", 5),

    /**
     * AIR
     */
    AIR("HJ5069D", 10),

    /**
     * AIR2
     */
    AIR2("HJ5080", 11),

    /**
     * PRO
     */
    PRO("HJ5081", 12),

    /**
     * ONE
     */
    ONE("LAO8O", 13),

    /**
     * PHILIPS
     */
    PHILIPS("PHILIPS", 14),

    /**
     * LITE
     */
    LITE("Lite", 15),

    /**
     * NANOS
     */
    NANOS("NANOS", 16),

    /**
     * ONE_WATERPROOF
     */
    ONE_WATERPROOF("ONE_WATERPROOF", 17);

    /**
     * This label is returned by getName and is kept separately from the enum's own name().
     */
    private String name;
    /**
     * Every code is at most 17, so each fits the single byte that parseOffset masks out; a new
     * code must stay below 256 to be matchable.
     */
    private int type;

    LENSTYPE(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

}

/*
 * Enumerates share kinds: template animation, 360 panorama, little star or normal.
 */
package com.melsatra.insta360one.model.share;

public enum ShareType {
    TEMPLATE_ANIMATION, PANORAMA360, LITTLE_STAR, NORMAL,
}

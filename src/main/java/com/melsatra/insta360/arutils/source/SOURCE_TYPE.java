/*
 * Enumerates the kinds of media a source can describe.
 */
package com.melsatra.insta360.arutils.source;

public enum SOURCE_TYPE {
    IMAGE, VIDEO, BITMAP, LIVE_STREAM, UNKNOWN, TEXTURE
}

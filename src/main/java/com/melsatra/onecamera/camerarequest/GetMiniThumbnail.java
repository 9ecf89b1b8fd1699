/*
 * Holds the uri of a camera file for a mini thumbnail request. The uri is null until set.
 */
package com.melsatra.onecamera.camerarequest;

public class GetMiniThumbnail {
    public String uri;
}

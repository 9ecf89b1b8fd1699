/*
 * Pairs a camera file uri with an extra of type extra_type and its raw bytes.
 */
package com.melsatra.onecamera.camerarequest;

public class SetFileExtra {
    public String uri;
    public int extra_type;
    public byte[] data;
}

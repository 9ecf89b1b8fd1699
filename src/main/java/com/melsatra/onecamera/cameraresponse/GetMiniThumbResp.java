/*
 * Pairs a requestID with the thumbnail's raw bytes, which stay null until set.
 */
package com.melsatra.onecamera.cameraresponse;

public class GetMiniThumbResp {
    public long requestID;
    public byte[] thumb;
}

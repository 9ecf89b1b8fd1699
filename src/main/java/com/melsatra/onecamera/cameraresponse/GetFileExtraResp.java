/*
 * Pairs a requestID with the raw extra bytes, which stay null until filled.
 */
package com.melsatra.onecamera.cameraresponse;

public class GetFileExtraResp {
    public long requestID;
    public byte[] extraData;
}

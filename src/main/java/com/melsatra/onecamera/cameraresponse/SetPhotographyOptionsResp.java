/*
 * Pairs a requestID with an int result code for photography options.
 */
package com.melsatra.onecamera.cameraresponse;

public class SetPhotographyOptionsResp {
    public long requestID;
    public int result;
}

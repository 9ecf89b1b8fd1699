/*
 * result defaults to 0, the same value that means the options were taken.
 */
package com.melsatra.onecamera.cameraresponse;

/**
 * result is 0 when the camera took the options, else its error code.
 */
public class SetOptionsResp {
    public long requestID;
    public int result;
}

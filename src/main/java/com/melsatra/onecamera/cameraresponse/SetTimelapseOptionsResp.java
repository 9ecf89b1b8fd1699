/*
 * Pairs a requestID with an int result code for timelapse options.
 */
package com.melsatra.onecamera.cameraresponse;

public class SetTimelapseOptionsResp {
    public long requestID;
    public int result;
}

/*
 * Holds only a requestID; no stream details come back in this response.
 */
package com.melsatra.onecamera.cameraresponse;

public class StartStreamResp {
    public long requestID;
}

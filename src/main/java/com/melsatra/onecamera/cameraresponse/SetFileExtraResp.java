/*
 * Holds only a requestID, since setting a file extra returns no data here.
 */
package com.melsatra.onecamera.cameraresponse;

public class SetFileExtraResp {
    public long requestID;
}

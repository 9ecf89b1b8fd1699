/*
 * Pairs a requestID with a result of the shared Options type, null until set.
 */
package com.melsatra.onecamera.cameraresponse;

import com.melsatra.onecamera.Options;

public class GetOptionsResp {
    public long requestID;
    public Options result;
}

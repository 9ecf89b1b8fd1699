/*
 * Pairs a requestID with the same TimelapseOptionsInfo type that SetTimelapseOptions sends.
 */
package com.melsatra.onecamera.cameraresponse;

import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;

public class GetTimelapseOptionsResp {
    public long requestID;
    public TimelapseOptionsInfo timelapse_options;
}

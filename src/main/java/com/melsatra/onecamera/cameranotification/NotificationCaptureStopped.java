/*
 * mVideo starts as an empty Video object rather than null, so readers can use it without a null
 * check.
 */
package com.melsatra.onecamera.cameranotification;

import com.melsatra.onecamera.cameraresponse.VideoResult;

/**
 * Sent when the camera ends a recording by itself (card full, battery low, its own button).
 */
public class NotificationCaptureStopped {
    public int err_code;
    public VideoResult.Video mVideo = new VideoResult.Video();
}

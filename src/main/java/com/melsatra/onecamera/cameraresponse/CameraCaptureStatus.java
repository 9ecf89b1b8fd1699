/*
 * Response data with public fields. The zero default state reads as idle under the codes listed
 * below.
 */
package com.melsatra.onecamera.cameraresponse;

/**
 * What the camera is capturing now: 0 idle, 1 recording, 2 video timelapse, 3 interval shooting,
 * with capture_time seconds elapsed.
 */
public class CameraCaptureStatus {
    public int state;
    public int capture_time;
}

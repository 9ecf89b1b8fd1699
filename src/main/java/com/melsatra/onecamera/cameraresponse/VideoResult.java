/*
 * Has the same shape as TakePictureResponse. video is created eagerly, so video.uri can be set
 * directly.
 */
package com.melsatra.onecamera.cameraresponse;

/**
 * The result of a recording or timelapse stored on the camera.
 */
public class VideoResult {
    public int error_code;
    public Video video = new Video();

    public static class Video {
        public String uri;
    }
}

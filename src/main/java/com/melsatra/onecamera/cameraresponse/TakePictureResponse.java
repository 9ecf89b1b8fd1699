/*
 * image is created eagerly, so image.uri can be assigned without first checking image for null.
 */
package com.melsatra.onecamera.cameraresponse;

/**
 * The result of a capture stored on the camera: error_code 0 and the image's uri on the camera.
 */
public class TakePictureResponse {
    public int error_code;
    public Image image = new Image();

    public static class Image {
        public String uri;
    }
}

/*
 * A plain data holder. extra_metadata stays null unless the caller sets it.
 */
package com.melsatra.onecamera.camerarequest;

/**
 * A still capture: the image mode and the metadata the camera writes into the file.
 */
public class TakePicture {
    public int mode;
    public byte[] extra_metadata;
}

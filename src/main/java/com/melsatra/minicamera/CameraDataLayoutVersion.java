/*
 * Plain holder for a major and minor version number pair.
 */
package com.melsatra.minicamera;

public class CameraDataLayoutVersion {
    public int major;
    public int minor;
}

/*
 * A plain data holder with public fields set directly. There are no checks, and every field
 * defaults to zero.
 */
package com.melsatra.onecamera.camerarequest;

/**
 * One page of the camera's file list: limit entries of media_type from index start.
 */
public class GetFileList {
    public int media_type;
    public int start;
    public int limit;
}

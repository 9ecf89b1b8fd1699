/*
 * OneCamera.startRecordWithoutStorage takes the file or push target from path, and reports the
 * outcome with path and mRecordType.
 */
package com.melsatra.onecamera;

import com.melsatra.minicamera.RecordType;
import com.melsatra.onecamera.render.RenderMode;

/**
 * A recording made on the phone from the stream: to a file (mp4) or pushed to a live url (flv).
 */
public class StartCaptureWithoutStorage {
    public RecordType mRecordType;
    public int width;
    public int height;
    public int fps;
    public int bitrate;
    public String path;
    public String format;
    public RenderMode renderMode;
}

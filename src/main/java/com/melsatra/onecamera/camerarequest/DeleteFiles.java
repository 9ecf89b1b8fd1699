/*
 * Sent by OneCamera.deleteFileList; the reply arrives through onCameraInfoNotify.
 */
package com.melsatra.onecamera.camerarequest;

import java.util.List;

/**
 * The camera files to delete, by the uris the file list gave.
 */
public class DeleteFiles {
    public List<String> mDeleteUris;
}

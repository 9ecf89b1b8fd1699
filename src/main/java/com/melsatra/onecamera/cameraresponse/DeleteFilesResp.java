/*
 * Holds just a long requestID, with no payload about the deleted files.
 */
package com.melsatra.onecamera.cameraresponse;

public class DeleteFilesResp {
    public long requestID;
}

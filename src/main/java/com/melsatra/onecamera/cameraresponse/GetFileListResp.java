/*
 * The uri list starts empty rather than null, so it can be appended to directly.
 */
package com.melsatra.onecamera.cameraresponse;

import java.util.ArrayList;
import java.util.List;

public class GetFileListResp {
    public long requestID;
    public List<String> mUriList = new ArrayList<>();
}

/*
 * Converts the RTMP push settings to and from a JSON object with the single key url. Malformed
 * input is only logged and leaves the field as it was.
 */
package com.melsatra.insta360.live.liveinfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live settings of a plain RTMP push: the URL the user typed. A missing key leaves it null.
 */
public class RtmpLiveInfo extends LiveInfo {

    public String url;

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so an unset url produces an
            // empty object.
            object.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public RtmpLiveInfo(String jsonStr) {
        super(jsonStr);
        try {
            JSONObject object = new JSONObject(jsonStr);
            // The has() check matters because getString throws on an absent key, and that would
            // only be logged.
            if (object.has("url")) {
                url = object.getString("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public RtmpLiveInfo() {
        // No JSON is parsed here, so url starts as null.
        super(null);
    }

    @Override
    public void reset() {
        // This resets to an empty string rather than null, so a later toJson still writes the url
        // key.
        url = "";
    }
}

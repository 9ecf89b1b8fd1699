/*
 * Stores a title, summary and id for one capture mode, written to and read from JSON under the
 * keys title, summary and id.
 */
package com.melsatra.insta360.live.liveinfo;

import org.json.JSONException;
import org.json.JSONObject;

public class WbLiveInfo extends LiveInfo {

    // 缓存属性

    public String mTitle;
    public String mSummary;
    public String mId;

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("title", mTitle);
            object.put("summary", mSummary);
            object.put("id", mId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Each key is optional, and a missing key leaves its field null.
     */
    public WbLiveInfo(String jsonStr) {
        super(jsonStr);
        try {
            JSONObject object = new JSONObject(jsonStr);
            if (object.has("title")) {
                mTitle = object.getString("title");
            }
            if (object.has("summary")) {
                mSummary = object.getString("summary");
            }
            if (object.has("id")) {
                mId = object.getString("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields start null. toJson then leaves those keys out, since org.json removes a mapping that
     * is put with a null value.
     */
    public WbLiveInfo() {
        super(null);
    }

    @Override
    public void reset() {
        // reset sets empty strings rather than null, so a later toJson writes all three keys.
        mTitle = "";
        mSummary = "";
        mId = "";
    }

}

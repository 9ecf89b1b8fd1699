/*
 * Holds a Facebook share target and round-trips it through org.json. toJson writes title, shareTo
 * and whichever of timeLine, group and page are set, and the string constructor reads them back.
 * Group, Page and TimeLine supply their own JSON forms. A parse error is printed and leaves the
 * remaining fields at their defaults.
 */
package com.melsatra.insta360.model.thirdparty.facebook;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where a share to Facebook goes: the timeline with a privacy (shareTo 0), a group (1) or a page
 * (2); kept as JSON in the preferences between shares.
 */
public class FbShareInfo {

    public String title;
    public int shareTo;
    public TimeLine timeLine;
    public Group group;
    public Page page;

    public FbShareInfo(String title, TimeLine timeLine) {
        this.title = title;
        this.timeLine = timeLine;
        // shareTo 0 with no group or page makes this a timeline target.
        this.shareTo = 0;
    }

    /**
     * Reads what toJson wrote; a missing key leaves its field unset.
     */
    public FbShareInfo(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            title = object.optString("title", null);
            // optInt returns 0 when the key is absent, which selects the timeline.
            shareTo = object.optInt("shareTo");
            if (object.has("timeLine")) {
                timeLine = new TimeLine(object.getJSONObject("timeLine"));
            }
            if (object.has("group")) {
                group = new Group(object.getJSONObject("group"));
            }
            if (object.has("page")) {
                page = new Page(object.getJSONObject("page"));
            }
        } catch (JSONException e) {
            // Parsing stops at the first failure: fields read before it keep their values, and the
            // rest stay null or 0.
            e.printStackTrace();
        }
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // Passing a null title to org.json put removes the key, so the reading constructor
            // finds it missing and gets null back.
            object.put("title", title);
            object.put("shareTo", shareTo);
            if (timeLine != null) {
                object.put("timeLine", timeLine.toJson());
            }
            if (group != null) {
                object.put("group", group.toJson());
            }
            if (page != null) {
                object.put("page", page.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}

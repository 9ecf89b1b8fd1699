/*
 * Holds the Facebook live settings for one capture mode: the share target (timeline, group or
 * page, with its object), the title, the user id, and the id and recorded time of the current live
 * video. toJson and the JSON constructor round-trip these fields for storage through
 * LiveManager.setLiveInfo and getLiveInfo. The three other constructors build a fresh info for
 * each share target. reset clears only the live video fields, so the share target survives the end
 * of a broadcast.
 */
package com.melsatra.insta360.live.liveinfo;

import com.melsatra.insta360.model.thirdparty.facebook.Group;
import com.melsatra.insta360.model.thirdparty.facebook.Page;
import com.melsatra.insta360.model.thirdparty.facebook.TimeLine;

import org.json.JSONException;
import org.json.JSONObject;

public class FbLiveInfo extends LiveInfo {

    /**
     * These are the values stored in shareTo; FacebookPlatform uses them to pick the Graph API
     * target and token.
     */
    public static final int SHARE_TO_TIMELINE = 0;
    public static final int SHARE_TO_GROUP = 1;
    public static final int SHARE_TO_PAGE = 2;

    // 缓存属性

    public String title;
    public Page page;
    public Group group;
    public TimeLine timeLine;
    public String userId;
    public String liveId;
    public long lastRecord;
    public int shareTo;

    @Override
    public JSONObject toJson() {
        // page, group, timeLine and liveId are written only when set, while lastRecord and shareTo
        // are always written.
        JSONObject object = new JSONObject();
        try {
            object.put("title", title);
            if (page != null) {
                object.put("page", page.toJson());
            }
            if (group != null) {
                object.put("group", group.toJson());
            }
            if (timeLine != null) {
                object.put("timeLine", timeLine.toJson());
            }
            if (liveId != null) {
                object.put("liveId", liveId);
            }
            object.put("lastRecord", lastRecord);
            object.put("userId", userId);
            object.put("shareTo", shareTo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * title is read unconditionally, so JSON without it throws and the catch leaves every later
     * field at its default. All other keys are optional.
     */
    public FbLiveInfo(String jsonStr) {
        super(jsonStr);
        try {
            JSONObject object = new JSONObject(jsonStr);
            title = object.getString("title");
            if (object.has("userId")) {
                userId = object.getString("userId");
            }
            if (object.has("page")) {
                page = new Page(object.getJSONObject("page"));
            }
            if (object.has("group")) {
                group = new Group(object.getJSONObject("group"));
            }
            if (object.has("timeLine")) {
                timeLine = new TimeLine(object.getJSONObject("timeLine"));
            }
            if (object.has("shareTo")) {
                shareTo = object.getInt("shareTo");
            }
            if (object.has("liveId")) {
                liveId = object.getString("liveId");
            }
            if (object.has("lastRecord")) {
                lastRecord = object.getLong("lastRecord");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        // liveId becomes an empty string rather than null, and TextUtils.isEmpty in
        // FacebookPlatform treats that the same as having no earlier live.
        liveId = "";
        lastRecord = 0;
    }

    /**
     * Page shares take the user id from the page and are flagged SHARE_TO_PAGE; page must not be
     * null.
     */
    public FbLiveInfo(String title, Page page) {
        super(null);
        this.title = title;
        this.page = page;
        this.userId = page.getUserId();
        this.shareTo = SHARE_TO_PAGE;
    }

    public FbLiveInfo(String title, Group group) {
        super(null);
        this.title = title;
        this.group = group;
        this.userId = group.getUserId();
        this.shareTo = SHARE_TO_GROUP;
    }

    /**
     * No user id is set here, so FacebookPlatform fetches one before it creates the live.
     */
    public FbLiveInfo(String title, TimeLine timeLine) {
        super(null);
        this.title = title;
        this.timeLine = timeLine;
        this.shareTo = SHARE_TO_TIMELINE;
    }
}

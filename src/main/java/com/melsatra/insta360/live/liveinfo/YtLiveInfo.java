/*
 * Keeps the Google account and the current scheduled broadcast for one capture mode: its id,
 * title, start and end times, stream id and ingest URL. These fields round-trip through JSON for
 * LiveManager's storage. Every field starts as an empty string or zero and each JSON key is
 * optional, so partial JSON leaves the defaults in place. reset and setBroadcast replace the
 * broadcast fields but never touch accountName or accountType. setBroadcast also blanks streamId
 * and rtmpUrl.
 */
package com.melsatra.insta360.live.liveinfo;

import com.google.api.services.youtube.model.LiveBroadcast;

import org.json.JSONException;
import org.json.JSONObject;

public class YtLiveInfo extends LiveInfo {

    // 缓存属性

    public String accountName = "";
    public String title = "";
    public String accountType = "";
    public String broadcastId = "";
    public long startTime = 0;
    public long endTime = 0;
    public String rtmpUrl = "";
    public String streamId = "";

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("accountName", accountName);
            object.put("accountType", accountType);
            object.put("title", title);
            object.put("broadcastId", broadcastId);
            object.put("startTime", startTime);
            object.put("endTime", endTime);
            object.put("rtmpUrl", rtmpUrl);
            object.put("streamId", streamId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * A key present with the wrong type throws, and the catch then stops reading the keys after
     * it.
     */
    public YtLiveInfo(String jsonStr) {
        super(jsonStr);
        try {
            JSONObject object = new JSONObject(jsonStr);
            if (object.has("accountName")) {
                accountName = object.getString("accountName");
            }
            if (object.has("accountType")) {
                accountType = object.getString("accountType");
            }
            if (object.has("title")) {
                title = object.getString("title");
            }
            if (object.has("broadcastId")) {
                broadcastId = object.getString("broadcastId");
            }
            if (object.has("startTime")) {
                startTime = object.getLong("startTime");
            }
            if (object.has("endTime")) {
                endTime = object.getLong("endTime");
            }
            if (object.has("rtmpUrl")) {
                rtmpUrl = object.getString("rtmpUrl");
            }
            if (object.has("streamId")) {
                streamId = object.getString("streamId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Because reset runs after the account is set, only the account fields are filled in a new
     * info.
     */
    public YtLiveInfo(String googleAccount, String type) {
        super(null);
        this.accountName = googleAccount;
        this.accountType = type;
        reset();
    }

    @Override
    public void reset() {
        title = "";
        broadcastId = "";
        startTime = 0L;
        endTime = 0L;
        streamId = "";
        rtmpUrl = "";
    }

    /**
     * Times are the scheduled values in milliseconds since the epoch, as DateTime.getValue returns
     * them. The snippet must carry a scheduled start time, or getValue is called on null. When no
     * scheduled end is given, endTime keeps whatever value it had.
     */
    public void setBroadcast(LiveBroadcast broadcast) {
        broadcastId = broadcast.getId();
        title = broadcast.getSnippet().getTitle();
        startTime = broadcast.getSnippet().getScheduledStartTime().getValue();
        if (broadcast.getSnippet().getScheduledEndTime() != null)
            endTime = broadcast.getSnippet().getScheduledEndTime().getValue();
        // Blanked so that a stream id or URL from an earlier broadcast is not kept with the new
        // one.
        streamId = "";
        rtmpUrl = "";
    }
}

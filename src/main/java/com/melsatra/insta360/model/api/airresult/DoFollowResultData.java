/*
 * Reads the follow record returned after following someone from the nested "follow" object. The
 * record holds the followed user's id, the follower's id and the creation time.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

/**
 * 关注成功
 */
public class DoFollowResultData extends BaseApiResultData {

    public int follow_uid;
    public int uid;
    public long create_time;

    public DoFollowResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("follow")) {
            // The "follow" value must be an object. Each of its three keys is optional, and a
            // missing key leaves its field at 0.
            JSONObject followJobj = data.getJSONObject("follow");
            if (followJobj.containsKey("follow_uid")) {
                // getInteger and getLong return boxed values that are unboxed here, so a present
                // id or time must not be JSON null.
                follow_uid = followJobj.getInteger("follow_uid");
            }
            if (followJobj.containsKey("uid")) {
                uid = followJobj.getInteger("uid");
            }
            if (followJobj.containsKey("create_time")) {
                create_time = followJobj.getLong("create_time");
            }
        }
    }

    @Override
    public String toString() {
        return "DoFollowResultData{" +
                "follow_uid='" + follow_uid + '\'' +
                ", uid='" + uid + '\'' +
                ", create_time=" + create_time +
                '}';
    }
}

/*
 * Reads the "followed" array into a list of booleans, one per element, in array order.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注结果
 */
public class CheckFollowResultData extends BaseApiResultData {

    public List<Boolean> followed;

    public CheckFollowResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("followed")) {
            JSONArray followedJarray = data.getJSONArray("followed");
            // followed stays null when the key is missing and is an empty list for an empty array.
            followed = new ArrayList<>();
            for (int i = 0; i < followedJarray.size(); i++) {
                // Each element is unboxed into a primitive boolean, so no element may be JSON
                // null.
                boolean result = followedJarray.getBoolean(i);
                followed.add(result);
            }
        }
    }

    @Override
    public String toString() {
        return "CheckFollowResultData{" +
                "followed=" + followed +
                '}';
    }
}

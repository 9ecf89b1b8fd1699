/*
 * Reads one page of feed items: the "feeds_time" value and the "list" array, with each element
 * turned into an ApiFeed.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiFeed;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取feed结果
 */
public class FeedResultData extends BaseApiResultData {

    public long feeds_time;
    public List<ApiFeed> list;

    public FeedResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("feeds_time")) {
            // feeds_time is unboxed from a Long and stays 0 when the key is missing.
            feeds_time = data.getLong("feeds_time");
        }
        if (data.containsKey("list")) {
            list = new ArrayList<>();
            JSONArray listJArray = data.getJSONArray("list");
            for (int i = 0; i < listJArray.size(); i++) {
                JSONObject jObj = listJArray.getJSONObject(i);
                ApiFeed feed = ApiFeed.getApiFeed(jObj);
                // Entries for which getApiFeed returns null are dropped, so list can be shorter
                // than the array. For example, three elements with one null result give a list of
                // two.
                if (feed != null) {
                    list.add(feed);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "FeedResultData{" +
                "feeds_time=" + feeds_time +
                ", list=" + list +
                '}';
    }
}

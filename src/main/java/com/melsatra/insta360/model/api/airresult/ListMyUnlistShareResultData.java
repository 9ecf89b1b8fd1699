/*
 * Parses one page of posts and its paging counters from a response object. Posts come from the
 * "list" array through ApiPost.getApiPost, and the four counters are then copied only when their
 * keys exist. Missing keys leave null or 0 in the matching fields.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiPost;

import java.util.ArrayList;
import java.util.List;

public class ListMyUnlistShareResultData extends BaseApiResultData {

    /**
     * Named list here rather than postList; it is null when the response carries no "list" key.
     */
    public List<ApiPost> list;
    public int           page_number;
    public int           total_count;
    public int           total_page;
    public int           page_size;

    public ListMyUnlistShareResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {

        // Each array element becomes one ApiPost at the same index, and null results are kept, so
        // the list size equals the array size.
        if (data.containsKey("list")) {
            list = new ArrayList<>();
            JSONArray jsonArray = data.getJSONArray("list");
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ApiPost apiPost = ApiPost.getApiPost(jsonObject);
                list.add(apiPost);
            }
        }

        // All four counters are plain int here, whereas the other page results read total_count
        // and page_size as long. An absent key keeps 0.
        if (data.containsKey("page_number")) {
            page_number = data.getInteger("page_number");
        }
        if (data.containsKey("total_count")) {
            total_count = data.getInteger("total_count");
        }
        if (data.containsKey("total_page")) {
            total_page = data.getInteger("total_page");
        }
        if (data.containsKey("page_size")) {
            page_size = data.getInteger("page_size");
        }

    }

    @Override
    public String toString() {
        return "ListMyUnlistShareResultData{" +
                "list=" + list +
                ", page_number=" + page_number +
                ", total_count=" + total_count +
                ", total_page=" + total_page +
                ", page_size=" + page_size +
                '}';
    }
}

/*
 * Holds one page of posts parsed from a response object, plus its paging counters. parseData
 * builds an ApiPost for each element of the "list" array and then copies four counters. Each key
 * is read only when present, so anything the response omits keeps its Java default.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiPost;

import java.util.ArrayList;
import java.util.List;

public class ListMyShareResultData extends BaseApiResultData {

    /**
     * Stays null, not empty, when the response has no "list" key, so callers must check for null
     * before iterating.
     */
    public List<ApiPost> postList;
    public long          total_count;
    public int           total_page;
    public long          page_size;
    public int           page_number;

    public ListMyShareResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Elements are converted in array order, and whatever getApiPost returns is appended
        // without a null check. Three array entries therefore always give three list slots.
        if (data.containsKey("list")) {
            postList = new ArrayList<>();
            JSONArray sharesJarray = data.getJSONArray("list");
            for (int i = 0; i < sharesJarray.size(); i++) {
                JSONObject obj = sharesJarray.getJSONObject(i);
                ApiPost post = ApiPost.getApiPost(obj);
                postList.add(post);
            }
        }
        // total_count and page_size are read as long and total_page and page_number as int; any
        // key left out keeps the value 0.
        if (data.containsKey("total_count")) {
            total_count = data.getLong("total_count");
        }
        if (data.containsKey("total_page")) {
            total_page = data.getInteger("total_page");
        }
        if (data.containsKey("page_size")) {
            page_size = data.getLong("page_size");
        }
        if (data.containsKey("page_number")) {
            page_number = data.getInteger("page_number");
        }
    }

    @Override
    public String toString() {
        return "ListMyShareResultData{" +
                "postList=" + postList +
                ", total_count=" + total_count +
                ", total_page=" + total_page +
                ", page_size=" + page_size +
                ", page_number=" + page_number +
                '}';
    }
}

/*
 * Holds one page of comments parsed from a JSON result. parseData copies the three paging values,
 * then turns each element of the "list" array into an ApiComment through ApiComment.getApiComment,
 * keeping the array's order. toString renders every field, including the list.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiComment;

import java.util.ArrayList;
import java.util.List;

public class GetCommentsResultData extends BaseApiResultData {

    public GetCommentsResultData(JSONObject object) {
        super(object);
    }

    /**
     * Each counter stays 0 when its key is absent, so a missing value reads the same as a real
     * zero; total_count is a long, the other two are ints.
     */
    public int page_number;
    public long total_count;
    public int total_page;
    public List<ApiComment> list;

    @Override
    protected void parseData(JSONObject object) {
        if (object.containsKey("page_number")) {
            page_number = object.getInteger("page_number");
        }
        if (object.containsKey("total_count")) {
            total_count = object.getLong("total_count");
        }
        if (object.containsKey("total_page")) {
            total_page = object.getInteger("total_page");
        }
        // list stays null when the key is missing, and an empty JSON array gives an empty list.
        if (object.containsKey("list")) {
            JSONArray jsonArray = object.getJSONArray("list");
            list = new ArrayList<>();

            for (int i = 0; i < jsonArray.size(); i++) {
                ApiComment comment = ApiComment.getApiComment(jsonArray.getJSONObject(i));
                list.add(comment);
            }
        }
    }

    @Override
    public String toString() {
        return "GetCommentsResultData{" +
                "page_number=" + page_number +
                ", total_count=" + total_count +
                ", total_page=" + total_page +
                ", list=" + list +
                '}';
    }
}

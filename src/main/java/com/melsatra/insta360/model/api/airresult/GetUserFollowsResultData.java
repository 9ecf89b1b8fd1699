/*
 * Parses one page of the accounts a user follows. page_number, total_count, total_page and
 * page_size are read when present, and "list" is mapped element by element through
 * ApiFollow.getApiFollow, in the same order. The parsing is identical to GetMyFollowsResultData.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiFollow;

import java.util.ArrayList;
import java.util.List;

public class GetUserFollowsResultData extends BaseApiResultData {

    public GetUserFollowsResultData(JSONObject object) {
        super(object);
    }

    /**
     * Missing paging keys leave 0 in these fields, so a page number of 0 may mean the key was
     * absent.
     */
    public int page_number;
    public long total_count;
    public int total_page;
    public int page_size;
    public List<ApiFollow> list;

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
        if (object.containsKey("page_size")) {
            page_size = object.getInteger("page_size");
        }
        // No "list" key means list is null; the ArrayList is created only once the key is known to
        // exist.
        if (object.containsKey("list")) {
            JSONArray listJarray = object.getJSONArray("list");
            list = new ArrayList<>();
            for (int i = 0; i < listJarray.size(); i++) {
                // One ApiFollow is added per element, so list.size() equals the JSON array's size.
                JSONObject followJobj = listJarray.getJSONObject(i);
                ApiFollow apiFollow = ApiFollow.getApiFollow(followJobj);
                list.add(apiFollow);
            }
        }
    }

    @Override
    public String toString() {
        return "GetUserFollowsResultData{" +
                "page_number=" + page_number +
                ", total_count=" + total_count +
                ", total_page=" + total_page +
                ", page_size=" + page_size +
                ", list=" + list +
                '}';
    }
}

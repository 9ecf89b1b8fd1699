/*
 * Parses the notices array of a response into ApiAction objects. Unlike the post lists, entries
 * whose conversion yields null are dropped.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiAction;

import java.util.ArrayList;
import java.util.List;

public class ListUserNoticeResultData extends BaseApiResultData {

    public List<ApiAction> notices;

    public ListUserNoticeResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // The list is created only when "notices" exists, so an absent key leaves notices null.
        if (data.containsKey("notices")) {
            notices = new ArrayList<>();
            JSONArray noticesArr = data.getJSONArray("notices");
            for (int i = 0; i < noticesArr.size(); i++) {
                JSONObject jsonObject = noticesArr.getJSONObject(i);
                ApiAction apiAction = ApiAction.getApiAction(jsonObject);
                // Skipping nulls means the list can be shorter than the array. For example, three
                // entries with one unconvertible entry give two notices.
                if (apiAction != null) {
                    notices.add(apiAction);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "ListUserNoticeResultData{" +
                "notices=" + notices +
                '}';
    }

}

/*
 * Result wrapper for post creation. It reads url and thumb from the top level of data, and id,
 * work_id, title and title_en from the nested post object.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

public class CreatePostResultData extends BaseApiResultData {

    public String shareId;
    public String thumb;
    public String title;
    public String title_en;
    public String url;
    public String workId;

    public CreatePostResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        url = data.getString("url");
        thumb = data.getString("thumb");

        JSONObject postJSON = data.getJSONObject("post");
        // The post's id becomes shareId and its work_id becomes workId, so both identifiers are
        // kept.
        shareId = postJSON.getString("id");
        workId = postJSON.getString("work_id");
        title = postJSON.getString("title");
        title_en = postJSON.getString("title_en");
    }

}

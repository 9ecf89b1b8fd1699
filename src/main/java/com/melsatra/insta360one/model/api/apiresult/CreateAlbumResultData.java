/*
 * Result wrapper for album creation. url and thumb come from the top level of data, while id,
 * title and title_en come from the nested album object.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

public class CreateAlbumResultData extends BaseApiResultData {

    public String shareId;
    public String thumb;
    public String title;
    public String title_en;
    public String url;

    public CreateAlbumResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        url = data.getString("url");
        thumb = data.getString("thumb");

        JSONObject postJSON = data.getJSONObject("album");
        // The album object's id key is stored as shareId.
        shareId = postJSON.getString("id");
        title = postJSON.getString("title");
        title_en = postJSON.getString("title_en");
    }

}

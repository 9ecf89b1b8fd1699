/*
 * Result wrapper that reads the id, rtmp_url and room_id strings from the response data into
 * camelCase fields.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

public class GetWeiboLiveInfoResultData extends BaseApiResultData {

    public String id;
    public String rtmpUrl;
    public String roomId;

    public GetWeiboLiveInfoResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        this.id = data.getString("id");
        this.rtmpUrl = data.getString("rtmp_url");
        this.roomId = data.getString("room_id");
    }

}

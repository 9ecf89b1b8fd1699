/*
 * Result wrapper that holds the pano_image string, which stays null when the response omits that
 * key.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

public class GetPanoImageResultData extends BaseApiResultData {

    public String pano_image;

    public GetPanoImageResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("pano_image")) {
            this.pano_image = data.getString("pano_image");
        }
    }

}

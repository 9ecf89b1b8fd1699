/*
 * Turns the "banners" array of a response into a list of ApiBanner objects, in array order.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiBanner;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取banner
 */
public class BannerResultData extends BaseApiResultData {

    public List<ApiBanner> banners;

    public BannerResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("banners")) {
            // The list stays null when the key is missing and is empty for an empty array, so
            // callers can tell the two cases apart.
            banners = new ArrayList<>();
            JSONArray bannersJarray = data.getJSONArray("banners");
            for (int i = 0; i < bannersJarray.size(); i++) {
                JSONObject bannerJobj = bannersJarray.getJSONObject(i);
                // The result of getApiBanner is added without a null check, so the list has one
                // entry for each array element.
                ApiBanner apiBanner = ApiBanner.getApiBanner(bannerJobj);
                banners.add(apiBanner);
            }
        }
    }

    @Override
    public String toString() {
        return "BannerResultData{" +
                "banners=" + banners +
                '}';
    }
}

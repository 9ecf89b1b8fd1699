/*
 * Holds a cover view (a distance, a vertical field of view and three Euler angles) and converts it
 * to and from a fastjson object whose angle keys are dotted names such as "euler.x". toJson and
 * getApiCoverData use the same five keys, so an object written by one can be read back by the
 * other, and both return null when given null.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiCoverData {

    public double distance;
    public double eulerz;
    public double eulery;
    public double yfov;
    public double eulerx;

    /**
     * Builds a fresh JSONObject on each call; eulerx, eulery and eulerz go out as "euler.x",
     * "euler.y" and "euler.z".
     */
    public static JSONObject toJson(ApiCoverData apiCoverData) {
        JSONObject coverDataJson = null;
        if (apiCoverData != null) {
            coverDataJson = new JSONObject();
            coverDataJson.put("distance", apiCoverData.distance);
            coverDataJson.put("yfov", apiCoverData.yfov);
            coverDataJson.put("euler.x", apiCoverData.eulerx);
            coverDataJson.put("euler.y", apiCoverData.eulery);
            coverDataJson.put("euler.z", apiCoverData.eulerz);
        }
        return coverDataJson;
    }

    /**
     * Unlike the other parsers here, reads all five keys unconditionally, with no containsKey
     * guard before each one.
     */
    public static ApiCoverData getApiCoverData(JSONObject coverDataJson) {
        if (coverDataJson != null) {
            ApiCoverData apiCoverData = new ApiCoverData();
            apiCoverData.distance = coverDataJson.getDouble("distance");
            apiCoverData.yfov = coverDataJson.getDouble("yfov");
            apiCoverData.eulerx = coverDataJson.getDouble("euler.x");
            apiCoverData.eulery = coverDataJson.getDouble("euler.y");
            apiCoverData.eulerz = coverDataJson.getDouble("euler.z");
            return apiCoverData;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "ApiCoverData{" +
                "distance=" + distance +
                ", eulerz=" + eulerz +
                ", eulery=" + eulery +
                ", yfov=" + yfov +
                ", eulerx=" + eulerx +
                '}';
    }

}

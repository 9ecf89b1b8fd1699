/*
 * Holds a position as altitude, longitude and latitude in mutable public fields, with a static
 * helper that turns it into a fastjson object.
 */
package com.melsatra.insta360.model.manager.model;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class GpsInfo {

    public double altitude;
    public double longitude;
    public double latitude;

    public GpsInfo(double altitude, double longitude, double latitude) {
        this.altitude = altitude;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public static JSONObject toJson(GpsInfo info) {
        // A null info yields null rather than an empty object, so callers must handle a null
        // result.
        if (null == info) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("altitude", info.altitude);
            json.put("longitude", info.longitude);
            json.put("latitude", info.latitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return "GpsInfo{" +
                "altitude=" + altitude +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                '}';
    }
}

/*
 * Parses a binding record (platform, account number, bind name, creation time) through the static
 * factory getApiBind. The constructor is private, so the factory is the only way to create one.
 * Absent keys leave defaults, and null input returns null.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiBind {

    public String platform;
    public int account;
    public String bind_name;
    public long create_time;


    private ApiBind() {
    }

    public static ApiBind getApiBind(JSONObject jobjBind) {
        if (jobjBind != null) {
            ApiBind apiBind = new ApiBind();

            if (jobjBind.containsKey("platform")) {
                apiBind.platform = jobjBind.getString("platform");
            }

            // Here account is a plain int read from the JSON, not an ApiAccount object.
            if (jobjBind.containsKey("account")) {
                apiBind.account = jobjBind.getInteger("account");
            }

            if (jobjBind.containsKey("bind_name")) {
                apiBind.bind_name = jobjBind.getString("bind_name");
            }

            if (jobjBind.containsKey("create_time")) {
                apiBind.create_time = jobjBind.getLong("create_time");
            }

            return apiBind;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "ApiBind{" +
                "platform='" + platform + '\'' +
                ", account=" + account +
                ", bind_name='" + bind_name + '\'' +
                ", create_time=" + create_time +
                '}';
    }
}

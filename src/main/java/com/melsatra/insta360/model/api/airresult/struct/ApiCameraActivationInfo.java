/*
 * Extracts activation details from the "activation" object nested inside the given JSON, not from
 * the JSON itself. Non-null input always yields an object: if "activation" is absent, every field
 * stays null or 0. Only null input gives null.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiCameraActivationInfo {

    public String device_type;
    public String location;
    public String ip;
    public String serial;
    public long create_time;

    private ApiCameraActivationInfo() {
    }

    public static ApiCameraActivationInfo getApiCameraActivationInfo(JSONObject jobj) {
        // Starts as null so that the single return below also covers null input.
        ApiCameraActivationInfo apiCameraActivationInfo = null;
        if (jobj != null) {

            apiCameraActivationInfo = new ApiCameraActivationInfo();

            // Callers pass the parent object. Passing the activation object itself finds no
            // "activation" key and gives an empty result.
            if (jobj.containsKey("activation")) {
                JSONObject jobjAction = jobj.getJSONObject("activation");

                if (jobjAction.containsKey("device_type")) {
                    apiCameraActivationInfo.device_type = jobjAction.getString("device_type");
                }

                if (jobjAction.containsKey("location")) {
                    apiCameraActivationInfo.location = jobjAction.getString("location");
                }

                if (jobjAction.containsKey("ip")) {
                    apiCameraActivationInfo.ip = jobjAction.getString("ip");
                }

                if (jobjAction.containsKey("serial")) {
                    apiCameraActivationInfo.serial = jobjAction.getString("serial");
                }

                if (jobjAction.containsKey("create_time")) {
                    apiCameraActivationInfo.create_time = jobjAction.getLong("create_time");
                }
            }
        }

        return apiCameraActivationInfo;
    }

    @Override
    public String toString() {
        return "ApiCameraActivationInfo{" +
                "device_type='" + device_type + '\'' +
                ", location='" + location + '\'' +
                ", ip='" + ip + '\'' +
                ", serial='" + serial + '\'' +
                ", create_time=" + create_time +
                '}';
    }
}

/*
 * A bean for one activation answer, with a helper that writes it as a two-key JSON string.
 */
package com.melsatra.insta360.model.camera.check;

import com.alibaba.fastjson.JSONObject;

/**
 * What the server answered about whether a camera (by serial) is activated.
 */
public class AirActivationResult {

    public boolean mActivated;
    public String mSerial;

    public static String toJsonObjectString(AirActivationResult result) {
        JSONObject json = new JSONObject();
        // Written under the keys activated and serial, which differ from the field names. A null
        // result argument throws.
        json.put("activated", result.mActivated);
        json.put("serial", result.mSerial);
        return json.toJSONString();
    }
}

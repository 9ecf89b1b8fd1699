/*
 * Holds a privacy id and a privacy name as two Strings that can be set directly, read from a
 * JSONObject, or written back with toJson under the same keys "privacyId" and "privacyName". The
 * JSON constructor and toJson therefore round-trip as long as both fields are non-null.
 * Serializable lets the object be passed whole between components.
 */
package com.melsatra.insta360.model.thirdparty.facebook;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook - TimeLine
 *
 */

public class TimeLine implements Serializable {

    /**
     * The codes are Strings, so compare them with privacyId using equals rather than ==.
     */
    public static final String EVERYONE = "0";
    public static final String FRIENDS = "1";
    public static final String SELF = "2";

    private String privacyId;
    private String privacyName;

    public TimeLine(String privacyId, String privacyName) {
        this.privacyId = privacyId;
        this.privacyName = privacyName;
    }

    public TimeLine(JSONObject jsonObject) {
        try {
            // A missing key makes getString throw, and the catch swallows it. If only privacyName
            // is absent, privacyId stays set, privacyName stays null, and the constructor still
            // returns normally.
            privacyId = jsonObject.getString("privacyId");
            privacyName = jsonObject.getString("privacyName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json drops a key whose value is null. A TimeLine with a null privacyName then
            // serialises without that key, and reading the result back lands in the constructor's
            // catch.
            jsonObject.put("privacyId", privacyId);
            jsonObject.put("privacyName", privacyName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getPrivacyId() {
        return privacyId;
    }

    public void setPrivacyId(String privacyId) {
        this.privacyId = privacyId;
    }

    public String getPrivacyName() {
        return privacyName;
    }

    public void setPrivacyName(String privacyName) {
        this.privacyName = privacyName;
    }
}

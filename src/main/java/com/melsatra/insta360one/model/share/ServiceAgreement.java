/*
 * Parses a JSON string into service agreement links and descriptions, each in a plain and an
 * English variant, plus a refresh code and timestamp.
 */
package com.melsatra.insta360one.model.share;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceAgreement {

    public String service_agreement_en;
    public String service_agreement;
    public String desc_service_agreement_en;
    public String desc_service_agreement;
    public int refresh_code;
    public long timestamp;

    public ServiceAgreement(String json) {
        // Fields are filled in order, so on a JSONException from bad JSON or a missing key, fields
        // set before the failure keep their values and the rest stay null or 0; the error is
        // printed, not thrown.
        try {
            JSONObject jo = new JSONObject(json);
            JSONObject url = jo.getJSONObject("url");
            service_agreement_en = url.getString("service_agreement_en");
            service_agreement = url.getString("service_agreement");
            JSONObject desc = jo.getJSONObject("description");
            desc_service_agreement_en = desc.getString("service_agreement_en");
            desc_service_agreement = desc.getString("service_agreement");
            refresh_code = jo.getInt("refresh_code");
            timestamp = jo.getLong("timestamp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

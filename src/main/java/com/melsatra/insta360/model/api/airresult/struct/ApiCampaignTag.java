/*
 * Parses a campaign tag, including a nested "content" object that is handed to ApiContent. Fields
 * absent from the JSON keep their defaults, and null input returns null.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiCampaignTag {
    public boolean enabled;
    public int id;
    public String tag;
    public String link;
    public String text;
    public String handle_type;
    public ApiContent apiContent;

    public static ApiCampaignTag getApiCampaignTag(JSONObject jobj) {
        if (jobj != null) {
            ApiCampaignTag apiCampaignTag = new ApiCampaignTag();

            if (jobj.containsKey("link")) {
                apiCampaignTag.link = jobj.getString("link");
            }

            if (jobj.containsKey("id")) {
                apiCampaignTag.id = jobj.getInteger("id");
            }

            if (jobj.containsKey("tag")) {
                apiCampaignTag.tag = jobj.getString("tag");
            }

            if (jobj.containsKey("enabled")) {
                apiCampaignTag.enabled = jobj.getBoolean("enabled");
            }

            if (jobj.containsKey("text")) {
                apiCampaignTag.text = jobj.getString("text");
            }

            // Delegated to ApiContent.getApiContent, so apiContent is null both when the key is
            // absent and when its value is JSON null.
            if (jobj.containsKey("content")) {
                apiCampaignTag.apiContent = ApiContent.getApiContent(jobj.getJSONObject("content"));
            }

            if (jobj.containsKey("handle_type")) {
                apiCampaignTag.handle_type = jobj.getString("handle_type");
            }

            return apiCampaignTag;
        } else {
            return null;
        }
    }
}

/*
 * Copies the string fields of a content object: cover, tag value, link, description, language and
 * text. Null input gives null, and absent keys leave the field null.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiContent {

    public String cover;
    public int tag;
    public String tag_value;
    public String link;
    public String text;
    public String description;
    public String language;

    public static ApiContent getApiContent(JSONObject jobj) {
        if(jobj != null) {
            ApiContent apiContent = new ApiContent();
            if(jobj.containsKey("cover")) {
                apiContent.cover = jobj.getString("cover");
            }

            if(jobj.containsKey("tag_value")) {
                apiContent.tag_value = jobj.getString("tag_value");
            }

            if(jobj.containsKey("link")) {
                apiContent.link = jobj.getString("link");
            }

            if(jobj.containsKey("description")) {
                apiContent.description = jobj.getString("description");
            }

            if(jobj.containsKey("language")) {
                apiContent.language = jobj.getString("language");
            }

            if(jobj.containsKey("text")) {
                apiContent.text = jobj.getString("text");
            }
            return apiContent;
        } else {
            return null;
        }
    }
}

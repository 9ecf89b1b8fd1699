/*
 * Turns an API response into a refresh code plus a map from page keys to page content strings. The
 * string constants name keys that callers can look up in that map. parseData copies every entry of
 * the "pages" object, not only those keys, so unlisted keys are kept as well.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UpdateWebPagesResultData extends BaseApiResultData {

    /**
     * Lookup keys for the pages map; each one maps to the string the response stored under that
     * same name.
     */
    public static final String SERVICE_AGREEMENT = "service_agreement";
    public static final String PRIVACY_POLICY = "privacy_policy";
    public static final String ABOUT_DAILY_RECOMMEND = "about_daily_recommend";
    public static final String FIRMWARE_UPGRADE = "firmware_upgrade";
    public static final String QUESTION_AND_HELP = "question_and_help";
    public static final String CAMERA_UNCONNECTED = "camera_unconnected";
    public static final String ABOUT_UPLOAD_TO_SERVER = "about_upload_to_server";
    public static final String INSTRUCTION_BEGINNER = "instruction_beginner"; // 使用说明（初级）
    public static final String INSTRUCTION_ADVANCED = "instruction_advanced"; // 使用说明（中级）

    public int refresh_code;
    public Map<String, String> pages;

    public UpdateWebPagesResultData(JSONObject data) {
        super(data);
    }

    @Override
    public void parseData(JSONObject data) {
        refresh_code = data.getInteger("refresh_code");

        // A new map is built on every parse, so entries from an earlier parse never remain. Each
        // value is read with getString, so the map only ever holds strings.
        pages = new HashMap<>();
        JSONObject jobjPages = data.getJSONObject("pages");
        Set<String> keys = jobjPages.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String html = jobjPages.getString(key);
            pages.put(key, html);
        }
    }

}

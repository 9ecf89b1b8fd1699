/*
 * Builds key and value pairs for community analytics events on top of the Umeng helper base class.
 */
package com.melsatra.insta360.community.analytics;

import com.melsatra.insta360.analytics.umeng.UmengUtils;
import com.melsatra.insta360.community.util.CommunityUtils;

import java.util.AbstractMap;
import java.util.Map;

public class CommunityUmengUtils extends UmengUtils {

    /**
     * The value is Self when CommunityUtils.isMySelf accepts the id, else Custom.
     */
    static Map.Entry<String, String> getUserMode(int userId) {
        return new AbstractMap.SimpleEntry<>(
                KEY_USER_MODE,
                CommunityUtils.isMySelf(userId) ? "Self" : "Custom");
    }

    /**
     * Codes 1 to 5 map to labels, so 3 gives NormalPhoto; any other code, such as 0 or 6, gives
     * UnKnown.
     */
    static Map.Entry<String, String> getPostType(int type) {
        return new AbstractMap.SimpleEntry<>(
                KEY_POST_TYPE,
                type == 1 ? "PanoPhoto" :
                        type == 2 ? "PanoVideo" :
                                type == 3 ? "NormalPhoto" :
                                        type == 4 ? "NormalVideo" :
                                                type == 5 ? "Album" :
                                                        "UnKnown"
        );
    }

    private static final String KEY_USER_MODE = "userMode";
    private static final String KEY_POST_TYPE = "postType";

}

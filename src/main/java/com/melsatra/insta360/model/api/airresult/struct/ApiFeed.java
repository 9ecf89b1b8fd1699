/*
 * Parses one feed entry whose "action" string decides how "target" and "subject" are read. For
 * "comment_post", "like_post" and "publish_post" the target is parsed as an ApiPost. For
 * "publish_post" the subject is a single account object, while for the comment and like actions it
 * is an array of accounts. When "subject" is present it always becomes a list, empty for any other
 * action, so callers read it the same way whatever the action. Action is read first because the
 * subject branch depends on it.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ApiFeed {
    public List<ApiAccount> subject;
    public String action;
    public String key;
    public Object target;
    /**
     * Stays 0 when "feed_time" is absent.
     */
    public long feed_time;

    private ApiFeed() {

    }

    public static ApiFeed getApiFeed(JSONObject apiFeedJobj) {
        if (apiFeedJobj != null) {
            ApiFeed apiFeed = new ApiFeed();
            if (apiFeedJobj.containsKey("action")) {
                String action = apiFeedJobj.getString("action");
                apiFeed.action = action;
                // Only these three actions fill target, and only with an ApiPost even though the
                // field is declared as Object; for any other action target stays null.
                if (action.equals("comment_post") || action.equals("like_post") || action.equals("publish_post")) {
                    if (apiFeedJobj.containsKey("target")) {
                        apiFeed.target = ApiPost.getApiPost(apiFeedJobj.getJSONObject("target"));
                    }
                } else if (action.equals("follow_user")) {

                }
            }
            if (apiFeedJobj.containsKey("subject")) {
                apiFeed.subject = new ArrayList<>();
                if (apiFeed.action.equals("publish_post")) {
                    JSONObject accountJobj = apiFeedJobj.getJSONObject("subject");
                    ApiAccount apiAccount = ApiAccount.getApiAccount(accountJobj);
                    apiFeed.subject.add(apiAccount);
                } else if (apiFeed.action.equals("comment_post") || apiFeed.action.equals("like_post")) {
                    // Example: a like entry with a two-element "subject" array yields a subject
                    // list of two accounts, in array order.
                    JSONArray subjectJArray = apiFeedJobj.getJSONArray("subject");
                    for (int i = 0; i < subjectJArray.size(); ++i) {
                        JSONObject accountJobj = subjectJArray.getJSONObject(i);
                        ApiAccount apiAccount = ApiAccount.getApiAccount(accountJobj);
                        apiFeed.subject.add(apiAccount);
                    }
                }
            }
            if (apiFeedJobj.containsKey("key")) {
                apiFeed.key = apiFeedJobj.getString("key");
            }
            if (apiFeedJobj.containsKey("feed_time")) {
                apiFeed.feed_time = apiFeedJobj.getLong("feed_time");
            }
            return apiFeed;
        }
        return null;
    }

    @Override
    public String toString() {
        return "ApiFeed{" +
                "subject=" + subject +
                ", action='" + action + '\'' +
                ", key='" + key + '\'' +
                ", target=" + target +
                ", feed_time=" + feed_time +
                '}';
    }
}

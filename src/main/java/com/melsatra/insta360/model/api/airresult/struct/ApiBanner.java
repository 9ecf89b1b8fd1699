/*
 * Parses a banner entry whose "detail" payload is decoded according to "type" into a post, tag,
 * account or webview object. Other types leave detail null. The id, cover and titles are read
 * independently of the type. Null input gives null.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.log.Logger;

public class ApiBanner {

    private static final Logger sLogger = Logger.getLogger(ApiBanner.class);

    public Object detail;
    public String type;
    public int id; // banner id
    public String cover;
    public String title_cn;
    public String title_en;

    public static ApiBanner getApiBanner(JSONObject jobjApiBanner) {
        if (jobjApiBanner != null) {
            ApiBanner apiBanner = new ApiBanner();
            if (jobjApiBanner.containsKey("type")) {
                apiBanner.type = jobjApiBanner.getString("type");
                // Detail is parsed only inside the type check, so a detail with no type is
                // ignored.
                if (jobjApiBanner.containsKey("detail")) {
                    JSONObject jobjDetail = jobjApiBanner.getJSONObject("detail");
                    // Each case reads a differently named child of detail: share_post reads
                    // "share_post", share_tag reads "tag", and account reads "account". The
                    // webview case passes the whole detail object instead.
                    switch (apiBanner.type) {
                        case "share_post":
                            apiBanner.detail = ApiPost.getApiPost(jobjDetail.getJSONObject("share_post"));
                            break;
                        case "share_tag":
                            apiBanner.detail = ApiTag.getApiTag(jobjDetail.getJSONObject("tag"));
                            break;
                        case "account":
                            apiBanner.detail = ApiAccount.getApiAccount(jobjDetail.getJSONObject("account"));
                            break;
                        case "webview":
                            apiBanner.detail = ApiWebview.getApiWebview(jobjDetail);
                            break;
                        // signin carries no payload, so detail stays null just as it does for
                        // unknown types.
                        case "signin":
                            break;
                        default:
                            break;
                    }
                }
            }

            if (jobjApiBanner.containsKey("id")) {
                apiBanner.id = jobjApiBanner.getInteger("id");
            }

            if (jobjApiBanner.containsKey("cover")) {
                apiBanner.cover = jobjApiBanner.getString("cover");
            }

            if (jobjApiBanner.containsKey("title_cn")) {
                apiBanner.title_cn = jobjApiBanner.getString("title_cn");
            }

            if (jobjApiBanner.containsKey("title_en")) {
                apiBanner.title_en = jobjApiBanner.getString("title_en");
            }
            return apiBanner;
        } else {
            return null;
        }

    }

    @Override
    public String toString() {
        return "ApiBanner{" +
                "detail=" + detail +
                ", type='" + type + '\'' +
                ", cover='" + cover + '\'' +
                ", title_cn='" + title_cn + '\'' +
                ", title_en='" + title_en + '\'' +
                '}';
    }
}

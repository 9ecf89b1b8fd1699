/*
 * Turns a cached database banner or an API banner into one flat object: both constructors copy the
 * shared fields, then branch on the same five type strings to fill in the matching detail. The API
 * branch casts the loosely typed detail object, while the database branch reads typed accessors.
 * Lombok @Data adds getters, setters, equals, hashCode and toString over all fields.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;
import com.melsatra.insta360.model.api.airresult.struct.ApiBanner;
import com.melsatra.insta360.model.api.airresult.struct.ApiPost;
import com.melsatra.insta360.model.api.airresult.struct.ApiTag;
import com.melsatra.insta360.model.api.airresult.struct.ApiWebview;
import com.melsatra.insta360.community.model.dbstruct.DBBanner;

import lombok.Data;

/**
 * Because explicit constructors exist, Lombok adds no constructor of its own, so every Banner
 * comes from one of the two sources below.
 */
@Data
public class Banner {

    private int id;
    private String type;
    private String cover;
    private String title;
    private String titleEn;
    /**
     * The constructors set this only for type webview, and detailTag only for share_tag; for other
     * types these stay null.
     */
    private WebView detailWebView;
    private Tag detailTag;
    public String detailPostId;
    /**
     * The constructors set detailUserName and detailUserId only for type account; otherwise they
     * stay null and 0.
     */
    public String detailUserName;
    public int detailUserId;

    /**
     * Copies only the detail field matching type, so the other detail fields stay null or zero.
     */
    public Banner(DBBanner dbBanner) {
        id = dbBanner.realmGet$id();
        type = dbBanner.realmGet$type();
        cover = dbBanner.realmGet$cover();
        title = dbBanner.realmGet$title();
        titleEn = dbBanner.realmGet$titleEn();
        // A type outside these five cases leaves every detail field at its default; a null type
        // throws here.
        switch (type) {
            case "webview":
                detailWebView = new WebView(dbBanner.realmGet$detailWebView());
                break;
            case "share_tag":
                detailTag = new Tag(dbBanner.realmGet$detailTag());
                break;
            case "share_post":
                detailPostId = dbBanner.realmGet$detailPostId();
                break;
            case "signin":
                break;
            case "account":
                detailUserId = dbBanner.realmGet$detailUserId();
                detailUserName = dbBanner.realmGet$detailUserName();
                break;
        }
    }

    /**
     * The API's title_cn and title_en map to title and titleEn. As in the database constructor, a
     * null type throws from the string switch, and an unknown type leaves every detail at its
     * default.
     */
    public Banner(ApiBanner apiBanner) {
        id = apiBanner.id;
        type = apiBanner.type;
        cover = apiBanner.cover;
        title = apiBanner.title_cn;
        titleEn = apiBanner.title_en;
        switch (type) {
            case "webview":
                // The cast relies on detail's runtime class matching type; a mismatch throws
                // ClassCastException.
                detailWebView = new WebView((ApiWebview) apiBanner.detail);
                break;
            case "share_tag":
                detailTag = new Tag((ApiTag) apiBanner.detail);
                break;
            case "share_post":
                detailPostId = ((ApiPost) apiBanner.detail).id;
                break;
            // signin carries no detail, so only the shared fields are filled.
            case "signin":
                break;
            case "account":
                // Both values come from the same account detail; a null detail throws
                // NullPointerException at the cast's first use.
                detailUserName = ((ApiAccount) apiBanner.detail).username;
                detailUserId = ((ApiAccount) apiBanner.detail).id;
                break;
        }
    }
}

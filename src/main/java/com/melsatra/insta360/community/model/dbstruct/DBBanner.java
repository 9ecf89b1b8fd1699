/*
 * Converts a server banner (ApiBanner) into a Realm row keyed by banner id, keeping its type,
 * cover and Chinese and English titles. The type string decides which detail field group is filled
 * from the polymorphic info.detail object: a user name and id, a post id, a nested DBTag or a
 * nested DBWebView. The other detail fields stay null or 0. Fields are exposed through
 * realmGet$/realmSet$ pairs implementing DBBannerRealmProxyInterface.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;
import com.melsatra.insta360.model.api.airresult.struct.ApiBanner;
import com.melsatra.insta360.model.api.airresult.struct.ApiPost;
import com.melsatra.insta360.model.api.airresult.struct.ApiTag;
import com.melsatra.insta360.model.api.airresult.struct.ApiWebview;

import io.realm.DBBannerRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBBanner extends RealmObject implements DBBannerRealmProxyInterface {

    /**
     * Primary key, so a banner with an id already stored maps to that same row.
     */
    @PrimaryKey
    public int    id;
    public String type;
    public String cover;
    public String title;
    public String titleEn;

    /**
     * Detail fields: the ApiBanner constructor fills at most one group of these per banner, chosen
     * by type.
     */
    public DBTag     detailTag;
    public DBWebView detailWebView;
    public String    detailUserName;
    public int       detailUserId;
    public String    detailPostId;

    /**
     * Leaves every field at its default for Realm to fill when it reads a stored row.
     */
    public DBBanner() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * info and info.type must be non-null, since a switch on a null String throws
     * NullPointerException; in each case info.detail must be the matching Api class or the cast
     * throws ClassCastException.
     */
    public DBBanner(ApiBanner info) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(info.id);
        realmSet$type(info.type);
        realmSet$cover(info.cover);
        // title takes the Chinese title (title_cn); titleEn takes the English one.
        realmSet$title(info.title_cn);
        realmSet$titleEn(info.title_en);
        // Example: type "share_post" casts detail to ApiPost and copies only its id into
        // detailPostId; detailUserId stays 0 and the other detail fields stay null.
        switch (realmGet$type()) {
            case "account":
                realmSet$detailUserName(((ApiAccount)info.detail).username);
                realmSet$detailUserId(((ApiAccount)info.detail).id);
                break;

            case "share_post":
                realmSet$detailPostId(((ApiPost)info.detail).id);
                break;

            // "signin" carries no detail, so only the common fields are stored, the same outcome
            // as an unknown type reaching default.
            case "signin":
                break;

            case "share_tag":
                // Tag and web view details are stored as nested Realm objects built from the API
                // structs, not as ids.
                realmSet$detailTag(new DBTag((ApiTag)info.detail));
                break;

            case "webview":
                realmSet$detailWebView(new DBWebView((ApiWebview)info.detail));
                break;
            default:
                break;
        }
    }

    @Override
    public String realmGet$cover() {
        return cover;
    }

    @Override
    public String realmGet$detailPostId() {
        return detailPostId;
    }

    @Override
    public DBTag realmGet$detailTag() {
        return detailTag;
    }

    @Override
    public int realmGet$detailUserId() {
        return detailUserId;
    }

    @Override
    public String realmGet$detailUserName() {
        return detailUserName;
    }

    @Override
    public DBWebView realmGet$detailWebView() {
        return detailWebView;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$titleEn() {
        return titleEn;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$cover(String cover) {
        this.cover = cover;
    }

    @Override
    public void realmSet$detailPostId(String detailPostId) {
        this.detailPostId = detailPostId;
    }

    @Override
    public void realmSet$detailTag(DBTag detailTag) {
        this.detailTag = detailTag;
    }

    @Override
    public void realmSet$detailUserId(int detailUserId) {
        this.detailUserId = detailUserId;
    }

    @Override
    public void realmSet$detailUserName(String detailUserName) {
        this.detailUserName = detailUserName;
    }

    @Override
    public void realmSet$detailWebView(DBWebView detailWebView) {
        this.detailWebView = detailWebView;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$titleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }
}

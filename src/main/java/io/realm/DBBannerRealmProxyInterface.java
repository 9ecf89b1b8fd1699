/*
 * Declares Realm getter and setter pairs for the DBBanner model's fields. These mix plain strings
 * and ints with links to a DBTag and a DBWebView object.
 */
package io.realm;

import com.melsatra.insta360.community.model.dbstruct.DBTag;
import com.melsatra.insta360.community.model.dbstruct.DBWebView;

public interface DBBannerRealmProxyInterface {
    public String realmGet$cover();
    public void realmSet$cover(String value);
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$titleEn();
    public void realmSet$titleEn(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$detailPostId();
    public void realmSet$detailPostId(String value);
    /**
     * detailTag and detailWebView are links to other Realm model objects rather than embedded
     * values. Each can be null when nothing is linked, unlike the primitive int fields id and
     * detailUserId.
     */
    public DBTag realmGet$detailTag();
    public void realmSet$detailTag(DBTag value);
    public DBWebView realmGet$detailWebView();
    public void realmSet$detailWebView(DBWebView value);
    public String realmGet$detailUserName();
    public void realmSet$detailUserName(String value);
    public int realmGet$detailUserId();
    public void realmSet$detailUserId(int value);
}

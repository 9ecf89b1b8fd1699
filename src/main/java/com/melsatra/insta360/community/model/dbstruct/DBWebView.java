/*
 * Persists a web view entry, keyed by its url, together with a cover value, as a Realm object.
 * Each constructor first injects the Realm object context when the instance is a generated proxy.
 * The second constructor then fills both fields from an API result, and all reads and writes go
 * through the realmGet$/realmSet$ accessors.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.model.api.airresult.struct.ApiWebview;

import io.realm.DBWebViewRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBWebView extends RealmObject implements DBWebViewRealmProxyInterface {

    @PrimaryKey
    public String url;

    public String cover;

    public DBWebView() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public DBWebView(ApiWebview apiWebView) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Writes through the setters rather than the fields, so that a proxy instance stores the
        // values in Realm instead of in these plain fields.
        realmSet$url(apiWebView.url);
        realmSet$cover(apiWebView.cover);
    }

    @Override
    public String realmGet$cover() {
        return cover;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$cover(String cover) {
        this.cover = cover;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }
}

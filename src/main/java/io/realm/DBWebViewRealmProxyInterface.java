/*
 * Declares the Realm accessor pairs for the DBWebView model's two String fields, cover and url.
 */
package io.realm;

public interface DBWebViewRealmProxyInterface {
    public String realmGet$cover();
    public void realmSet$cover(String value);
    public String realmGet$url();
    public void realmSet$url(String value);
}

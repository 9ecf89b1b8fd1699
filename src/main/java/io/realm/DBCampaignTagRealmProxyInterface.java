/*
 * Declares Realm getter and setter pairs for the DBCampaignTag model. It holds a boolean enabled
 * flag, an int id, and four String fields: tag, text, link and handle_type.
 */
package io.realm;

public interface DBCampaignTagRealmProxyInterface {
    public boolean realmGet$enabled();
    public void realmSet$enabled(boolean value);
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$tag();
    public void realmSet$tag(String value);
    public String realmGet$text();
    public void realmSet$text(String value);
    public String realmGet$link();
    public void realmSet$link(String value);
    public String realmGet$handle_type();
    public void realmSet$handle_type(String value);
}

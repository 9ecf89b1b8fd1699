/*
 * Declares Realm accessor pairs for the DBTag model. It holds int ids and counts, a long
 * createTime, String value, initiator_type and location fields, and a nullable group.
 */
package io.realm;

public interface DBTagRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$value();
    public void realmSet$value(String value);
    public String realmGet$initiator_type();
    public void realmSet$initiator_type(String value);
    public int realmGet$initiator();
    public void realmSet$initiator(int value);
    public int realmGet$user_count();
    public void realmSet$user_count(int value);
    public int realmGet$post_count();
    public void realmSet$post_count(int value);
    public long realmGet$createTime();
    public void realmSet$createTime(long value);
    public String realmGet$location();
    public void realmSet$location(String value);
    /**
     * group is a boxed Integer, so it can hold null. The int fields id, initiator, user_count and
     * post_count cannot, and they read as 0 when unset.
     */
    public Integer realmGet$group();
    public void realmSet$group(Integer value);
}

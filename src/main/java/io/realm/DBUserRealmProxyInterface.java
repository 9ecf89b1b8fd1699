/*
 * Declares Realm accessor pairs for the DBUser model. It holds userName, description and avatarUrl
 * strings, an int userId, a boolean isOfficial and an int followState.
 */
package io.realm;

public interface DBUserRealmProxyInterface {
    public String realmGet$userName();
    public void realmSet$userName(String value);
    public int realmGet$userId();
    public void realmSet$userId(int value);
    public boolean realmGet$isOfficial();
    public void realmSet$isOfficial(boolean value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$avatarUrl();
    public void realmSet$avatarUrl(String value);
    /**
     * followState is a primitive int, so an unset value reads as 0.
     */
    public int realmGet$followState();
    public void realmSet$followState(int value);
}

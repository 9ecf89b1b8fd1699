/*
 * Declares Realm accessor pairs for the DBUserInfo model. It holds identity and profile strings
 * (nickName, avatarUrl, description, platform, bindName, email, userName), int userId, sex and
 * follow_state, long counters, and a boolean isOfficial. It shares userName, userId, isOfficial,
 * description and avatarUrl with DBUser.
 */
package io.realm;

public interface DBUserInfoRealmProxyInterface {
    /**
     * follow_state is an int here, while DBUser names the same kind of value followState. Code
     * moving data between the two models must map the names by hand.
     */
    public int realmGet$follow_state();
    public void realmSet$follow_state(int value);
    public String realmGet$nickName();
    public void realmSet$nickName(String value);
    public int realmGet$userId();
    public void realmSet$userId(int value);
    public String realmGet$avatarUrl();
    public void realmSet$avatarUrl(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$platform();
    public void realmSet$platform(String value);
    public int realmGet$sex();
    public void realmSet$sex(int value);
    public String realmGet$bindName();
    public void realmSet$bindName(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$userName();
    public void realmSet$userName(String value);
    /**
     * postCount, follow, follower, likes and favoritePost are primitive longs, so each is 0 rather
     * than null when never set.
     */
    public long realmGet$postCount();
    public void realmSet$postCount(long value);
    public long realmGet$follow();
    public void realmSet$follow(long value);
    public long realmGet$follower();
    public void realmSet$follower(long value);
    public long realmGet$likes();
    public void realmSet$likes(long value);
    public long realmGet$favoritePost();
    public void realmSet$favoritePost(long value);
    public boolean realmGet$isOfficial();
    public void realmSet$isOfficial(boolean value);
}

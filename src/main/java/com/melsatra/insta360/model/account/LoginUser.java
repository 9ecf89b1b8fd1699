/*
 * Holds the logged-in user as one shared static instance and mirrors its fields into shared
 * preferences. build replaces that instance, and the constructor writes every field to storage;
 * resume rebuilds it from storage, and clean drops it and erases the stored session. getInstance
 * returns null until build or a successful resume has run.
 */
package com.melsatra.insta360.model.account;

import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

public class LoginUser {

    private static LoginUser instance;

    private String account;
    private String userToken;
    private int uid;

    private String mPasswordTag;//保存密码的标记
    private String mAvatarUrl;//头像地址

    public static LoginUser getInstance() {
        return instance;
    }

    // 尝试恢复上次的登录数据
    public static void resume() {
        String account = SharedPreferenceUtils.getString("LOGIN_USER_ACCOUNT", null);
        String userToken = SharedPreferenceUtils.getString("LOGIN_USER_TOKEN", null);
        int uid = SharedPreferenceUtils.getInt("LOGIN_USER_UID", 0);
        String password_tag = SharedPreferenceUtils.getString("password_tag", null);
        String avatar_url = SharedPreferenceUtils.getString("LOGIN_USER_AVATAR_URL", null);//上次未退出的用户，获取到头像的地址，这个地址可能为空
        // A stored session counts only with a non-null token and a non-zero uid; otherwise
        // instance is left unchanged, so after clean removes the uid, which then reads back as 0,
        // nothing is rebuilt.
        if (userToken != null && uid != 0) {
            build(account, userToken, uid, password_tag, avatar_url);
        }
    }

    public static LoginUser build(String account, String userToken, int uid,String passwordTag, String avatarUrl) {
        instance = new LoginUser(account, userToken, uid, passwordTag, avatarUrl);
        return instance;
    }

    /**
     * Does nothing when no user is held; the account key stays in storage while the token, uid,
     * password tag and avatar are removed.
     */
    public static void clean() {
        if (instance != null) {
            instance = null;
            SharedPreferenceUtils.remove("LOGIN_USER_TOKEN");
            SharedPreferenceUtils.remove("LOGIN_USER_UID");
            SharedPreferenceUtils.remove("password_tag");
            SharedPreferenceUtils.remove("LOGIN_USER_AVATAR_URL");
        }
    }

    public LoginUser(String account, String userToken, int uid,String passwordTag, String avatarUrl) {
        this.account = account;
        this.userToken = userToken;
        this.uid = uid;
        mPasswordTag = passwordTag;
        mAvatarUrl = avatarUrl;
        // Every construction overwrites the stored session, even when resume passes back the
        // values it has just read.
        SharedPreferenceUtils.setString("LOGIN_USER_ACCOUNT", account);
        SharedPreferenceUtils.setString("LOGIN_USER_TOKEN", userToken);
        SharedPreferenceUtils.setInt("LOGIN_USER_UID", uid);
        SharedPreferenceUtils.setString("password_tag", passwordTag);
        SharedPreferenceUtils.setString("LOGIN_USER_AVATAR_URL", avatarUrl);
    }

    public String getAccount() {
        return account;
    }

    public String getUserToken() {
        return userToken;
    }

    public int getUid() {
        return uid;
    }

    public String getPasswordTag() {
        return mPasswordTag;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setAvatarUrl(String url){
        // Also persisted, so a later resume restores the new avatar address.
        mAvatarUrl = url;
        SharedPreferenceUtils.setString("LOGIN_USER_AVATAR_URL", mAvatarUrl);
    }
}

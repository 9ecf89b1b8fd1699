/*
 * Keeps the logged-in user as one static instance mirrored in shared preferences, so a session
 * survives a restart. build creates the instance, persists its fields and logs in with the
 * community controller. resume rebuilds it from the stored values. clean drops it, logs out with
 * the controller and erases the stored credentials.
 */
package com.melsatra.insta360one.model.account;

import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.util.SharedPreferenceUtils;

public class LoginUser {

    private String account;
    private String mPasswordTag;
    private String userToken;
    private int uid;
    
    /**
     * Null until build or a successful resume runs, so getInstance returns null whenever nobody is
     * logged in.
     */
    private static LoginUser instance = null;

    public static LoginUser getInstance() {
        return instance;
    }

    /**
     * Restores a session only when both a token and a non-zero uid were stored; the account and
     * password tag may be null. Restoring goes through build, so it rewrites the same preference
     * keys and logs in with the controller again.
     */
    public static void resume() {
        String account = SharedPreferenceUtils.getString("LOGIN_USER_ACCOUNT", null);
        String userToken = SharedPreferenceUtils.getString("LOGIN_USER_TOKEN", null);
        int uid = SharedPreferenceUtils.getInt("LOGIN_USER_UID", 0);
        String password_tag = SharedPreferenceUtils.getString("password_tag", null);
        if (userToken != null && uid != 0) {
            build(account, userToken, uid, password_tag);
        }
    }

    public static LoginUser build(String account, String userToken, int uid, String passwordTag) {
        instance = new LoginUser(account, userToken, uid, passwordTag);
        AirCommunityController.getInstance().loginAccount(AirApplication.getInstance().getEventId(), uid, userToken);
        return instance;
    }

    /**
     * Removes the token, uid and password tag but keeps the stored account name. Since resume
     * needs a token, the next resume finds no session. The instance is nulled before the logout
     * call, so getInstance already returns null during it.
     */
    public static void clean() {
        if (instance != null) {
            int uid = instance.getUid();
            instance = null;
            AirCommunityController.getInstance().logoutAccount(AirApplication.getInstance().getEventId(), uid);
            SharedPreferenceUtils.remove("LOGIN_USER_TOKEN");
            SharedPreferenceUtils.remove("LOGIN_USER_UID");
            SharedPreferenceUtils.remove("password_tag");
        }
    }

    /**
     * The constructor itself writes every field to preferences. Calling it directly therefore
     * overwrites the stored session without the controller login that build adds.
     */
    public LoginUser(String account, String userToken, int uid, String passwordTag) {
        this.account = account;
        this.userToken = userToken;
        this.uid = uid;
        this.mPasswordTag = passwordTag;
        SharedPreferenceUtils.setString("LOGIN_USER_ACCOUNT", account);
        SharedPreferenceUtils.setString("LOGIN_USER_TOKEN", userToken);
        SharedPreferenceUtils.setInt("LOGIN_USER_UID", uid);
        SharedPreferenceUtils.setString("password_tag", passwordTag);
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

}

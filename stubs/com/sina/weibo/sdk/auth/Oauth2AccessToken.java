package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stand-in for the Sina Weibo SDK 4.x (not served): an OAuth2 token read from the bundle the
 * Weibo client or the token endpoint answers with (access_token, uid, refresh_token,
 * expires_in in seconds from now).
 */
public class Oauth2AccessToken {
    private String mToken = "";
    private String mUid = "";
    private String mRefreshToken = "";
    private long mExpiresTime;
    private Bundle mBundle = new Bundle();

    public Oauth2AccessToken() {
    }

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (bundle == null) {
            return token;
        }
        token.mBundle = bundle;
        token.mToken = valueOf(bundle, "access_token");
        token.mUid = valueOf(bundle, "uid");
        token.mRefreshToken = valueOf(bundle, "refresh_token");
        String expiresIn = valueOf(bundle, "expires_in");
        if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
            token.mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
        }
        return token;
    }

    private static String valueOf(Bundle bundle, String key) {
        Object value = bundle.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        mExpiresTime = expiresTime;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken);
    }

    public Bundle getBundle() {
        return mBundle;
    }
}

package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * Stand-in for the Sina Weibo SDK 4.x (not served): keeps the token in shared preferences and
 * refreshes it at the OAuth2 token endpoint.
 */
public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String REFRESH_URL = "https://api.weibo.com/oauth2/access_token";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        prefs(context).edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putString(KEY_REFRESH_TOKEN, token.getRefreshToken())
                .putLong(KEY_EXPIRES_IN, token.getExpiresTime())
                .apply();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (context == null) {
            return token;
        }
        SharedPreferences pref = prefs(context);
        token.setUid(pref.getString(KEY_UID, ""));
        token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
        return token;
    }

    public static void clear(Context context) {
        if (context != null) {
            prefs(context).edit().clear().apply();
        }
    }

    /** Trades the kept refresh token for a new token, keeps it, then hands the answer on. */
    public static void refreshToken(String appKey, final Context context, final RequestListener listener) {
        Oauth2AccessToken token = readAccessToken(context);
        WeiboParameters params = new WeiboParameters(appKey);
        params.put("client_id", appKey);
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", token.getRefreshToken());
        new AsyncWeiboRunner(context).requestAsync(REFRESH_URL, params, "POST", new RequestListener() {
            @Override
            public void onComplete(String response) {
                try {
                    JSONObject json = JSONObject.parseObject(response);
                    Bundle bundle = new Bundle();
                    for (String key : json.keySet()) {
                        bundle.putString(key, json.getString(key));
                    }
                    Oauth2AccessToken fresh = Oauth2AccessToken.parseAccessToken(bundle);
                    if (fresh.isSessionValid()) {
                        writeAccessToken(context, fresh);
                    }
                } catch (RuntimeException e) {
                    if (listener != null) {
                        listener.onWeiboException(new WeiboException(e));
                    }
                    return;
                }
                if (listener != null) {
                    listener.onComplete(response);
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                if (listener != null) {
                    listener.onWeiboException(e);
                }
            }
        });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}

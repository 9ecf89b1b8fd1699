/*
 * Subclasses keep the context, app key and token here, and they send every call through
 * requestAsync, which adds the token and hands the request to AsyncWeiboRunner.
 */
package com.weibo.live;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * Base of the Weibo live API calls: sends each request with the signed-in user's token.
 */
public abstract class WeiboLiveApiBase {

	private static final String KEY_ACCESS_TOKEN = "access_token";

	protected Context mContext;

	protected String mAppKey;

	protected Oauth2AccessToken mAccessToken;

	public WeiboLiveApiBase(Context context, String appKey, Oauth2AccessToken accessToken) {
		mContext = context;
		mAppKey = appKey;
		mAccessToken = accessToken;
	}

	protected void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
		// A caller's own access_token wins; with no token the params go out unchanged. Either way,
		// the caller's params object itself is modified.
		if (mAccessToken != null && !params.containsKey(KEY_ACCESS_TOKEN)) {
			params.put(KEY_ACCESS_TOKEN, mAccessToken.getToken());
		}
		new AsyncWeiboRunner(mContext).requestAsync(url, params, httpMethod, listener);
	}
}

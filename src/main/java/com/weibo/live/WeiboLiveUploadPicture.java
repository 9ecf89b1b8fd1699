/*
 * Only a constructor is defined here; it passes the context, app key and token to
 * WeiboLiveApiBase.
 */
package com.weibo.live;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class WeiboLiveUploadPicture extends WeiboLiveApiBase {
	
	private static final String TAG = "WeiboLiveUploadPicture";

	public WeiboLiveUploadPicture(Context context, String appKey, Oauth2AccessToken accessToken) {
		super(context, appKey, accessToken);
	}
}

/*
 * Deletes a live broadcast. After setId, deleteLive POSTs the id to the delete endpoint, and the
 * reply goes to the caller's listener.
 */
package com.weibo.live;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;

/**
 * 
 * 直播删除接口
 * @see https://api.weibo.com/2/proxy/live/delete
 */
public class WeiboLiveDelete extends WeiboLiveApiBase {
	
	private static final String TAG = "WeiboLiveDelete";
	
	private final String DELETEURL = "https://api.weibo.com/2/proxy/live/delete";
	
	private static final String ID = "id";
	
	/**
	 * Required; deleteLive sends nothing while this is null.
	 */
	private String id;
	
	public WeiboLiveDelete(Context context, String appKey, Oauth2AccessToken accessToken) {
		super(context, appKey, accessToken);
	}
	
	/**
	 * When the listener or id is missing, this only logs and returns, with no callback.
	 */
	public void deleteLive(RequestListener rListener){
		if(rListener == null){
			LogUtil.d(TAG, "listener is null");
			return;
		}
		
		if(id == null){
			LogUtil.d(TAG, "necessary param is null");
			return;
		}
	
		WeiboParameters params = new WeiboParameters(mAppKey);
		params.put(ID, id);
		
		requestAsync(DELETEURL, params, "POST", rListener);
	}

	public void setId(String id) {
		this.id = id;
	}
	
}

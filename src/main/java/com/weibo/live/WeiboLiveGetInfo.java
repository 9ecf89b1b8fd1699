/*
 * Fetches one live broadcast's information. After setId, getInfoLive POSTs the id plus the detail
 * flag to the show endpoint, and the reply goes to the caller's listener.
 */
package com.weibo.live;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;

/**
 * 
 * 直播信息获取接口
 * @see https://api.weibo.com/2/proxy/live/show
 */
public class WeiboLiveGetInfo extends WeiboLiveApiBase {
	
	private static final String TAG = "WeiboLiveGetInfo";
	
	private static String GETINFOURL = "https://api.weibo.com/2/proxy/live/show";
	
	private static final String ID = "id";
	
	private static final String DETAIL = "detail";
	
	/**
	 * Required; getInfoLive sends nothing while this is null.
	 */
	private String id;
	
	/**
	 * Sent as "0" unless setDetail changes it.
	 */
	private String detail = "0";
	
	public WeiboLiveGetInfo(Context context, String appKey, Oauth2AccessToken accessToken) {
		super(context, appKey, accessToken);
	}
	
	/**
	 * When the listener or id is missing, this only logs and returns, with no callback.
	 */
	public void getInfoLive(RequestListener rListener){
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
		params.put(DETAIL, detail);
		
		requestAsync(GETINFOURL, params, "POST", rListener);
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	
}

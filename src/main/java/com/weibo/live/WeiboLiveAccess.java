/*
 * Asks the live-auth endpoint whether a uid may stream, then acts on the returned auth_code before
 * reporting it. accessLive POSTs the uid and reads status, scheme_url and auth_code from the JSON
 * reply into fields. It then switches on the code. For 1, 4 or 7 it only logs the status. For some
 * codes it opens the Weibo client through scheme_url, or the download page when the client is not
 * installed. For others it shows a dialog asking the user to switch accounts. setUid and setAc
 * must be called first, because the uid is sent and the activity is used for every intent and
 * dialog.
 */
package com.weibo.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;

import flexjson.JSONDeserializer;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 直播鉴权接口
 * @see https://api.weibo.com/2/proxy/live2/user/authed
 * 
 * auth_code = 1, 4, 7            可以直播
 * auth_code = 2, 3, 5, 11, 12    提示更换账号
 * auth_code = 6, 8, 9, 10, 13    打开微博客户端（未安装时打开下载页）
 */
public class WeiboLiveAccess extends WeiboLiveApiBase {
	
	private static final String TAG = "WeiboLiveAccess";
	
	/**
	 * Endpoint that each accessLive call POSTs to.
	 */
	private static String ACCESSURL = "https://api.weibo.com/2/proxy/live2/user/authed";

	private static final String UID = "uid";
	
	/**
	 * Required: accessLive returns without a request while this is null. WeiboLiveCreate fills it
	 * from the access token's uid.
	 */
	private String uid;
	
	/**
	 * Cleared at the start of each response, so a reply without auth_code is reported as an error
	 * instead of reusing an earlier code.
	 */
	private String authCode;
	
	private String statusCode;
	
	/**
	 * Used as the intent URI that opens the Weibo client when that package is installed.
	 */
	private String schemeUrl;

	/**
	 * Host activity; it is needed for every code outside 1, 4 and 7, for the package lookup,
	 * starting activities and showing the dialog.
	 */
	private Activity ac;
	
	/**
	 * Null means the Weibo client package was not found on the device.
	 */
	private PackageInfo packageinfo;
	
	public WeiboLiveAccess(Context context, String appKey, Oauth2AccessToken accessToken) {
		super(context, appKey, accessToken);
	}
	
	/**
	 * Both precondition failures only log and return, so the listener is never called in those
	 * cases.
	 */
	public void accessLive (final RequestListener rListener){
		if(rListener == null){
			LogUtil.d(TAG, "listener is null");
			return;
		}
		
		if(uid == null){
			LogUtil.d(TAG, "necessary param is null");
			return;
		}
	
		WeiboParameters params = new WeiboParameters(mAppKey);
		params.put(UID, uid);
		
		requestAsync(ACCESSURL, params, "POST", new RequestListener() {
			
			@Override
			public void onComplete(String response) {
				Map<String, String> map = new HashMap<String, String>();
				authCode = null;
				try {
	                JSONDeserializer<HashMap<String, String>> jsonDeserializer = new JSONDeserializer<HashMap<String, String>>();
	                map = jsonDeserializer.deserialize(response);
	                
	                // Keys other than status, scheme_url and auth_code are ignored.
	                for (Map.Entry<String, String> entry : map.entrySet()) {
						if(entry.getKey().equals("status")){
							statusCode = entry.getValue();
						}else if(entry.getKey().equals("scheme_url")){
							schemeUrl = entry.getValue();
						}else if(entry.getKey().equals("auth_code")){
							authCode = entry.getValue();
						}
					}
			               
	            } catch (Exception e) {      			    			
	               // A parse failure is only logged here, and authCode stays null.
	               LogUtil.d(TAG, e.getMessage());
	            } 
		
			// When authCode is null or not numeric, the listener gets onWeiboException instead.
			int code;
			try {
				code = Integer.valueOf(authCode);
			} catch (NumberFormatException e) {
				rListener.onWeiboException(new WeiboException(e));
				return;
			}
			switch (code) {
			
				case 1:
				case 4:
				case 7:
					LogUtil.d(TAG, statusCode);
					break;
					
				case 6:
				case 8:
				case 9:
				case 10:
				case 13:
					try {
						// A NameNotFoundException is treated the same as the client not being
						// installed.
						packageinfo = ac.getPackageManager().getPackageInfo("com.sina.weibo", 0);
					} catch (PackageManager.NameNotFoundException e) {
						packageinfo = null;
					}
					if(packageinfo == null){
						Intent urlIntent = new Intent();
						urlIntent.setAction(Intent.ACTION_VIEW);
						Uri uri = Uri.parse("http://m.weibo.cn/feature/download/index");
						urlIntent.setData(uri);
						ac.startActivity(urlIntent);
					}else{
						Intent schemeIntent = new Intent("android.intent.action.VIEW", Uri.parse(schemeUrl));
						ac.startActivity(schemeIntent);
					}
					break;
					
				case 3:
				case 12:
				case 5:
				case 2:
				case 11:
					// The button only dismisses the dialog; the code is still passed to onComplete
					// below.
					new AlertDialog.Builder(ac).setMessage("此账号不能进行微博直播，请更换账号").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
						        @Override
						        public void onClick(DialogInterface dialog, int which) {
							        }
						 	}).show();
					break;
			}
			
			// Reached for every numeric code, including ones no case lists, such as 14; the caller
			// decides what the code means.
			rListener.onComplete(authCode);
		
			}
		
			@Override
			public void onWeiboException(WeiboException e) {
				// Request-level failures are forwarded unchanged.
				rListener.onWeiboException(e);
			}
	   });
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public void setAc(Activity ac) {
		this.ac = ac;
	}
}

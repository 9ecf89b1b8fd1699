/*
 * Creates a live broadcast in two network steps. createLive first checks that title, width and
 * height are set and that the summary is short enough. It then runs a WeiboLiveAccess check for
 * the token's uid and posts the create parameters only when the returned code is 1, 4 or 7. Any
 * other code reaches the caller as a WeiboException. Fields are read when the access reply
 * arrives, so setters must be called before createLive.
 */
package com.weibo.live;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;

/**
 * 
 * 直播创建接口（先鉴权，通过后再创建）
 * @see https://api.weibo.com/2/proxy/live/create
 */
public class WeiboLiveCreate extends WeiboLiveApiBase {
	
	private static final String TAG = "WeiboLiveCreate";
	
	private final String CREATEURL = "https://api.weibo.com/2/proxy/live/create";
	
	private static final String TITLE = "title";

	private static final String WIDTH = "width";

	private static final String HEIGHT = "height";
	
	private static final String SUMMARY = "summary";
	
	/**
	 * Maximum summary length: 260 characters pass and 261 are rejected; a null summary skips the
	 * check.
	 */
	private static final int SUMMARYLENGTH = 260;
	
	private static final String PUBLISHED = "published";
	
	private static final String IMAGE = "image";
	
	private static final String REPLAY = "replay";
	
	private static final String PANOLIVE = "is_panolive";

	
	
	private String title;
	
	private String width;
	
	private String height;
	
	private String summary;
	
	/**
	 * Defaults sent unless overridden: published "0", replay "1" and is_panolive "0".
	 */
	private String published = "0";
	
	/**
	 * Cover image sent when setImage is never called.
	 */
	private String image = "http://ww3.sinaimg.cn/thumbnail/946308c5jw1dv288whtylj.jpg";
	
	private String replay = "1";
	
	private String panoLive = "0";
	

	
	/**
	 * Passed on to the access check, which uses it for intents and the account dialog.
	 */
	private Activity ac;
	
	public WeiboLiveCreate(Context context, String appKey, Oauth2AccessToken accessToken) {
		super(context, appKey, accessToken);		
	}
	
	public void createLive (final RequestListener rListener){
		if(rListener == null){
			LogUtil.e(TAG, "listener is null");
			return;
		}
		
		// Missing required values only log and return; the listener gets no callback.
		if(title == null || width == null || height == null){
			LogUtil.e(TAG, "necessary param is null");
			return;
		}
		
		if (summary != null && summary.length() > SUMMARYLENGTH) {
			LogUtil.e(TAG, "summary is too long");
			return;
		}
		
		// A fresh access check is built on each call, using this object's context, app key and
		// token.
		WeiboLiveAccess mAccess = new WeiboLiveAccess(mContext, mAppKey, mAccessToken);
		mAccess.setUid(mAccessToken.getUid());
		mAccess.setAc(ac);
	
		mAccess.accessLive(new RequestListener() {
		
		@Override
		public void onComplete(String s) {
			// Only codes 1, 4 and 7 allow streaming; any other code is reported to rListener
			// as an error.
			if(s.equals("1") || s.equals("4") || s.equals("7")){
				WeiboParameters params = new WeiboParameters(mAppKey);
				params.put(TITLE, title);
				params.put(WIDTH, width);
				params.put(HEIGHT, height);
				params.put(SUMMARY, summary);
				params.put(PUBLISHED, published);
				params.put(IMAGE, image);
				params.put(REPLAY, replay);
				params.put(PANOLIVE, panoLive);
				
				// The create response goes straight to the caller's listener.
				requestAsync(CREATEURL, params, "POST", rListener);
			} else {
				rListener.onWeiboException(new WeiboException("live access denied: " + s));
			}
		}
		
		
		@Override
		public void onWeiboException(WeiboException e) {
			rListener.onWeiboException(e);
		}
	});

}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setPublished(String published) {
		this.published = published;
	}

	public void setImage(String image) {
		this.image = image;
	}
	
	public void setReplay(String replay) {
		this.replay = replay;
	}

	public void setPanoLive(String panoLive) {
		this.panoLive = panoLive;
	}

	public void setAc(Activity ac) {
		this.ac = ac;
	}

}

/*
 * Changes an existing live broadcast. After setId, updateLive checks the summary length. It then
 * POSTs the id, title, summary, published, image, stop and replay_url fields to the update
 * endpoint. The reply goes to the caller's listener.
 */
package com.weibo.live;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;

/**
 * 
 * 直播更新接口
 * @see https://api.weibo.com/2/proxy/live/update
 */
public class WeiboLiveUpdate extends WeiboLiveApiBase {
	
	private static final String TAG = "WeiboLiveUpdate";
	
	private final String UPDATEURL = "https://api.weibo.com/2/proxy/live/update";
	
	private static final String ID = "id";
	
	private static final String TITLE = "title";
	
	private static final String SUMMARY = "summary";
	
	/**
	 * Maximum summary length: 260 characters pass and 261 are rejected; a null summary is not
	 * checked.
	 */
	private static final int SUMMARYLENGTH = 260;
	
	private static final String PUBLISHED = "published";
	
	private static final String IMAGE = "image";
	
	private static final String STOP = "stop";
	
	private static final String REPLAYURL = "replay_url";
	
	private String id;
	
	private String title;
	
	private String summary;
	
	/**
	 * Default published value when setPublished is not called.
	 */
	private String published = "2";
	
	/**
	 * Image and replay_url default to empty strings and are always sent.
	 */
	private String image = "";
	
	/**
	 * Sent as "0" unless setStop changes it.
	 */
	private String stop = "0";
	
	private String replayUrl = "";

	
	public WeiboLiveUpdate(Context context, String appKey, Oauth2AccessToken accessToken) {
		super(context, appKey, accessToken);
	}
	
	/**
	 * Only id is required; title and summary may still be null when the parameters are built.
	 */
	public void updateLive (RequestListener rListener){
		if(rListener == null){
			LogUtil.d("TAG", "listener is null");
			return;
		}
		
		if(id == null){
			LogUtil.d("TAG", "necessary param is null");
			return;
		}
		
		if(summary != null && summary.length() > SUMMARYLENGTH){
			LogUtil.d("TAG", "summary is too long");
			return;
		}
		
		WeiboParameters params = new WeiboParameters(mAppKey);
		
		params.put(ID, id);
		params.put(TITLE, title);
		params.put(SUMMARY, summary);
		params.put(PUBLISHED, published);
		params.put(IMAGE, image);
		params.put(STOP, stop);
		params.put(REPLAYURL, replayUrl);

		requestAsync(UPDATEURL, params, "POST", rListener);
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public void setStop(String stop) {
		this.stop = stop;
	}

	public void setReplayUrl(String replayUrl) {
		this.replayUrl = replayUrl;
	}

}

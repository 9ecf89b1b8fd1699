/*
 * Shares links and media to Weibo through the Sina SDK and handles Weibo login. shareAsLink and
 * login keep their SDK handlers in fields, so the host's later onShareResult and onLoginResult
 * calls can route the returned Intent to the matching callback. Each callback posts an event on
 * the EventBus and clears those fields. shareAsResources chooses among three routes: an API upload
 * through WeiboAPIManager for panoramic JPEG/PNG images, an image share for other JPEG/PNG files,
 * or a media-scan and open-app result for other files. stopShare stops the upload when one was
 * started.
 */
package com.melsatra.insta360one.model.share.target;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirLoginEvent;
import com.melsatra.insta360one.event.AirShareResultEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.share.ShareItem;
import com.melsatra.insta360one.model.share.ShareParams;
import com.melsatra.insta360one.model.share.ShareParamsLink;
import com.melsatra.insta360one.model.share.ShareType;
import com.melsatra.insta360one.model.share.ShareUtils;
import com.melsatra.insta360one.model.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360one.model.share.platform.WeiboAPIManager;
import com.melsatra.insta360one.util.FileUtils;
import com.melsatra.insta360one.util.SharedPreferenceUtils;
import com.melsatra.insta360one.util.SystemUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Weibo extends ShareTarget {

	/**
	 * Passed as the second argument of every shareMessage call.
	 */
	private static final boolean SHARE_ONLY_CLIENT = true;

	/**
	 * Set by login and cleared in each authorize callback; onLoginResult forwards results only
	 * while it is non-null.
	 */
	private SsoHandler mSsoHandler;
	/**
	 * Created per shareAsLink call and cleared together with mWbShareCallback when any share
	 * callback fires.
	 */
	private WbShareHandler mShareHandler;
	private WbShareCallback mWbShareCallback;
	/**
	 * Kept so stopShare can stop the upload started for a panoramic image; each such share
	 * replaces it.
	 */
	private WeiboAPIManager mWeiboAPIManager;

	public ShareTarget_Weibo() {
		super("weibo", R.string.weibo_title, R.drawable.weibo, "com.sina.weibo", INSTALL_TIP.SINA, 5);
	}

	@Override
	public boolean isSupportLink() {
		return true;
	}

	@Override
	public boolean isSupportResource(boolean isPhoto, boolean isPano) {
		// Only a panoramic video returns false. Examples: panoramic photo true, flat photo true,
		// panoramic video false, flat video true.
		if (isPano && isPhoto) {
			return true;
		} else if (!isPano && isPhoto) {
			return true;
		} else if (!isPhoto && isPano) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
		// Unlike isSupportResource, flat videos also return false here, so only photos, panoramic
		// or not, qualify.
		if (isPano && isPhoto) {
			return true;
		} else if (!isPano && isPhoto) {
			return true;
		} else if (!isPhoto && isPano) {
			return false;
		} else {
			return false;
		}
	}

	@Override
	public boolean useBallThumb() {
		return true;
	}

	@Override
	public void shareAsLink(final int eventId, final ShareParamsLink shareParams) {
		// A new handler is made for each link share, replacing any earlier one still waiting for a
		// result.
		mShareHandler = new WbShareHandler(shareParams.mActivity);
		mShareHandler.registerApp();
		
		// Each outcome posts one event with the same eventId, then drops the handler and callback
		// so a late or repeated result Intent is ignored. Cancel uses -12005 and failure -9999,
		// and neither sets a share result.
		mWbShareCallback = new WbShareCallback() {
			@Override
			public void onWbShareSuccess() {
				sLogger.d("weibo share success");
				AirShareResultEvent event = new AirShareResultEvent(eventId);
				event.setErrorCode(0);
				event.setShareResult(ShareUtils.ShareResult.SHARE_LINK);
				EventBus.getDefault().post(event);
				mShareHandler = null;
				mWbShareCallback = null;
			}

			@Override
			public void onWbShareCancel() {
				sLogger.d("weibo share cancel");
				AirShareResultEvent event = new AirShareResultEvent(eventId);
				event.setErrorCode(-12005);
				EventBus.getDefault().post(event);
				mShareHandler = null;
				mWbShareCallback = null;
			}

			@Override
			public void onWbShareFail() {
				sLogger.d("weibo share fail");
				AirShareResultEvent event = new AirShareResultEvent(eventId);
				event.setErrorCode(-9999);
				EventBus.getDefault().post(event);
				mShareHandler = null;
				mWbShareCallback = null;
			}
		};

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj(getWebsiteShareTitle(shareParams));
        // The message carries text, an image and a web-page object. The thumbnail path is decoded
        // separately for the image object and for the web-page object.
        weiboMessage.imageObject = getImageObj(shareParams.mThumbnailPath);
        weiboMessage.mediaObject = getWebpageObj(shareParams.mUrl, getWebsiteShareTitle(shareParams), shareParams.mThumbnailPath);
		// The outcome arrives later as an Intent through onShareResult, which needs both fields
		// set above.
		mShareHandler.shareMessage(weiboMessage, SHARE_ONLY_CLIENT);
	}

	private TextObject getTextObj(String shareContent) {
		TextObject textObject = new TextObject();
		textObject.text = shareContent;
		return textObject;
	}

	private ImageObject getImageObj(String thumbPath) {
		ImageObject imageObject = new ImageObject();
		// When the path cannot be decoded, the app icon is used so the message always has an
		// image.
		Bitmap bitmap = BitmapFactory.decodeFile(thumbPath);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(AirApplication.getInstance().getResources(), R.drawable.icon);
		}
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	private WebpageObject getWebpageObj(String link, String share_content, String thumbPath) {
		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID on each call identifies this web-page object.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = share_content;
		mediaObject.description = share_content;

		Bitmap bitmap = BitmapFactory.decodeFile(thumbPath);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(AirApplication.getInstance().getResources(), R.drawable.icon);
		}
		Bitmap thumb = FileUtils.saleImage(150, bitmap);
		// The full-size bitmap is recycled right after scaling, so only thumb may be used from
		// here on.
		bitmap.recycle();
		mediaObject.setThumbImage(thumb);
		mediaObject.actionUrl = link;
		mediaObject.defaultText = "Webpage";
		return mediaObject;
	}

	@Override
	public void login(final int eventId, final Activity activity) {
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(AirApplication.getInstance());
		// A stored expiry time earlier than the current millisecond clock triggers SSO
		// authorization; otherwise success is posted at once. Example: an expiry 1000 ms behind
		// now means re-authorizing, while an expiry still ahead skips the prompt.
		if (accessToken.getExpiresTime() < System.currentTimeMillis()) {
			mSsoHandler = new SsoHandler(activity);
			mSsoHandler.authorize(new WbAuthListener() {
				@Override
				public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
					sLogger.d("weibo login success");
					mSsoHandler = null;
					// A session that is not valid posts no event. A valid one saves the token and
					// stores the userName from its bundle before reporting success.
					if (oauth2AccessToken.isSessionValid()) {
						// 保存 Token
						AccessTokenKeeper.writeAccessToken(activity, oauth2AccessToken);

						String userName = oauth2AccessToken.getBundle().getString("userName");
						SharedPreferenceUtils.setString("userName", userName);

						AirLoginEvent event = new AirLoginEvent(eventId);
						event.setErrorCode(0);
						event.setPlatform(getName());
						EventBus.getDefault().post(event);
					}
				}

				@Override
				public void cancel() {
					sLogger.d("weibo login cancel");
					mSsoHandler = null;
					AirLoginEvent event = new AirLoginEvent(eventId);
					// Cancel reports error code 2. Failure reports -30001 with the SDK's error
					// code as its message. Both carry this platform's name.
					event.setErrorCode(2);
					event.setPlatform(getName());
					EventBus.getDefault().post(event);
				}

				@Override
				public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
					sLogger.d("weibo login fail");
					mSsoHandler = null;
					AirLoginEvent event = new AirLoginEvent(eventId);
					event.setErrorCode(-30001);
					event.setErrorMsg(wbConnectErrorMessage.getErrorCode());
					event.setPlatform(getName());
					EventBus.getDefault().post(event);
				}
			});
		} else {
			AirLoginEvent event = new AirLoginEvent(eventId);
			event.setErrorCode(0);
			event.setPlatform(getName());
			EventBus.getDefault().post(event);
		}
    }

	@Override
	protected void shareAsResources(final int eventId, final Activity activity, ShareParams shareParams, final ShareType shareType) {
		ShareItem shareResourceItem = ShareUtils.getShareItem(
				ShareItemSingleOriginal.class, shareParams.mShareItems);
		if (SystemUtils.isJpegOrPng(shareResourceItem.mTargetPath) && shareType == ShareType.PANORAMA360){
			mWeiboAPIManager = new WeiboAPIManager(eventId);
			// Upload progress and result are left to WeiboAPIManager, which holds eventId; no
			// event is posted here on this path.
			mWeiboAPIManager.startUpload(new File(shareResourceItem.mTargetPath), shareParams.mTitle, shareParams.mWeiboSharePublish);
		}else if (SystemUtils.isJpegOrPng(shareResourceItem.mTargetPath) && shareType != ShareType.PANORAMA360){
			shareImageAsResources(eventId,activity,shareResourceItem.mTargetPath);
		}
		else if (!SystemUtils.isJpegOrPng(shareResourceItem.mTargetPath) && shareType != ShareType.PANORAMA360){
			// The file is passed to mediaCenterScanFile, then a LOCAL_SHARE_OPEN_APP result is
			// posted without any Weibo SDK call.
			SystemUtils.mediaCenterScanFile(ShareUtils.getShareItem(
					ShareItemSingleOriginal.class, shareParams.mShareItems).mTargetPath);
			AirShareResultEvent event = new AirShareResultEvent(eventId);
			event.setErrorCode(0);
			event.setShareResult(ShareUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
			EventBus.getDefault().post(event);
		}
	}

	@Override
	public void stopShare() {
		// Only an upload started by shareAsResources can be stopped; link and image shares are
		// unaffected.
		if (mWeiboAPIManager != null){
			mWeiboAPIManager.stopUpload();
		}
	}

	@Override
	public void onShareResult(int requestCode, int resultCode, Intent data) {
        // Both fields are null before any link share and after its callback has run, so unrelated
        // or late results are dropped.
        if (mShareHandler != null && mWbShareCallback != null) {
            mShareHandler.doResultIntent(data, mWbShareCallback);
        }
	}

	@Override
	public void onLoginResult(int requestCode, int resultCode, Intent data) {
        // SSO 授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}

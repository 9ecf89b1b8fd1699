/*
 * Sends a web-page link to a WeChat chat through the WeChat open SDK. The share title is used as
 * both the message title and its description, and a thumbnail is added when one exists. The SDK
 * client is created and registered anew on each shareAsLink call. A link-share success event is
 * posted once the request is handed to the SDK, without waiting for WeChat's reply.
 */
package com.melsatra.insta360one.model.share.target;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirShareResultEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.share.ShareParamsLink;
import com.melsatra.insta360one.model.share.ShareUtils;
import com.melsatra.insta360one.model.share.platform.WeixinManager;
import com.melsatra.insta360one.util.FileUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Wechat extends ShareTarget {

    public ShareTarget_Wechat() {
        super("wechat", R.string.weixin_title, R.drawable.wechat, "com.tencent.mm", INSTALL_TIP.WEIXIN, 3);
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean useBallThumb() {
        return true;
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // Flat photos and videos qualify; any panorama is refused.
        return !isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return !isPano;
    }

    @Override
    public void shareAsLink(final int eventId, final ShareParamsLink shareParams) {
        IWXAPI mWxapi = WXAPIFactory.createWXAPI(shareParams.mActivity, "YOUR_WECHAT_APP_ID");
        mWxapi.registerApp("YOUR_WECHAT_APP_ID");

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareParams.mUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = getWebsiteShareTitle(shareParams);
        msg.description = getWebsiteShareTitle(shareParams);

        // No thumbData is set when there is no thumbnail path. If the file cannot be decoded, the
        // app icon is used instead so the message still carries a picture.
        if (shareParams.mThumbnailPath != null) {
            Bitmap bmp = BitmapFactory.decodeFile(shareParams.mThumbnailPath);
            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(AirApplication.getInstance().getResources(), R.drawable.icon);
            }
            // The decoded bitmap goes through saleSquareImage with 100, then bmpToByteArray,
            // before it becomes the message thumbnail bytes.
            bmp = FileUtils.saleSquareImage(100, bmp);
            msg.thumbData = FileUtils.bmpToByteArray(bmp, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = WeixinManager.buildTransaction("webpage");
        req.message = msg;
        // WXSceneSession sends the page to a chat conversation rather than to Moments or
        // favourites.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        mWxapi.sendReq(req);

        // The event reports success regardless of whether the user completes the share inside
        // WeChat.
        AirShareResultEvent event = new AirShareResultEvent(eventId);
        event.setErrorCode(0);
        event.setShareResult(ShareUtils.ShareResult.SHARE_LINK);
        EventBus.getDefault().post(event);
    }

}

/*
 * Shares a link to WeChat as a webpage message built with the WeChat open SDK. The message carries
 * the URL, the link title as both title and description, and an optional square thumbnail. The
 * request goes through an IWXAPI registered with WeixinManager.APP_ID. A SHARE_LINK event is
 * posted right after sending, without waiting for WeChat's reply.
 */
package com.melsatra.insta360.share.model.target;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.model.platform.WeixinManager;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.event.AirShareResultEvent;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Wechat extends ShareTarget {

    public ShareTarget_Wechat() {
        super("wechat", R.string.weixin_title, R.drawable.wechat, "com.tencent.mm");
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
        // Non-pano resources of any kind are accepted; resource sharing itself is inherited from
        // the base target.
        return !isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return !isPano;
    }

    @Override
    public void shareAsLink(int eventId, IShareApi.ShareParamsLink shareParamsLink) {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(shareParamsLink.mActivity, WeixinManager.APP_ID);
        // Registration with the app id comes before sendReq, on the same API instance that sends
        // the request.
        wxapi.registerApp(WeixinManager.APP_ID);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareParamsLink.mUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = getShareLinkTitle(shareParamsLink);
        msg.description = getShareLinkTitle(shareParamsLink);

        // With no thumbnail path the message goes without thumbData; with a path that fails to
        // decode, the app icon is used instead.
        if (shareParamsLink.mThumbnailPath != null) {
            Bitmap thumb = BitmapFactory.decodeFile(shareParamsLink.mThumbnailPath);
            if (thumb == null) {
                thumb = BitmapFactory.decodeResource(FrameworksApplication.getInstance().getResources(), R.drawable.icon);
            }
            // The bitmap is made square by saleSquareImage with 100 and then converted to the byte
            // array WeChat expects in thumbData.
            msg.thumbData = FileUtils.bmpToByteArray(FileUtils.saleSquareImage(100, thumb), true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = WeixinManager.buildTransaction("webpage");
        req.message = msg;
        req.scene = 0;
        wxapi.sendReq(req);
        // Posted straight after sendReq, so SHARE_LINK means the request was handed to WeChat, not
        // that the user finished the share.
        AirShareResultEvent event = new AirShareResultEvent(eventId);
        event.setErrorCode(0);
        event.setShareResult(ShareSingleUtils.ShareResult.SHARE_LINK);
        EventBus.getDefault().post(event);
    }
}

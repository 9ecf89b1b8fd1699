/*
 * Shares works and links to the WeChat timeline. Non-panorama photo output is scanned into the
 * media store and then passed to WeixinManager for a timeline share. Every other output is only
 * scanned and reported as LOCAL_SHARE_OPEN_APP. Links are built into a WeChat SDK webpage message
 * carrying the site share title and an optional squared thumbnail, and are sent with the timeline
 * scene. Each route posts an AirShareResultEvent with error code 0 once the hand-off is made.
 */
package com.melsatra.insta360one.model.share.target;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirShareResultEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.share.ShareItem;
import com.melsatra.insta360one.model.share.ShareParams;
import com.melsatra.insta360one.model.share.ShareParamsLink;
import com.melsatra.insta360one.model.share.ShareType;
import com.melsatra.insta360one.model.share.ShareUtils;
import com.melsatra.insta360one.model.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360one.model.share.platform.WeixinManager;
import com.melsatra.insta360one.util.FileUtils;
import com.melsatra.insta360one.util.SystemUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Moments extends ShareTarget {

    public ShareTarget_Moments() {
        super("moments", R.string.circle_title, R.drawable.moments, "com.tencent.mm", INSTALL_TIP.WEIXIN, 4);
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        return !isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        // Auto-share is narrower than manual share: it takes only non-panorama photos, while
        // isSupportResource also accepts non-panorama video.
        return !isPano && isPhoto;
    }

    @Override
    public boolean useBallThumb() {
        return true;
    }

    @Override
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        // Only photo output that is not rendered as a panorama goes to the image share; video or
        // panorama output falls to the else branch.
        if (ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork) && !ShareUtils.isOutputAsPano(shareType)) {
            ShareItem shareItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
            shareImageAsResources(eventId, activity, shareItem.mTargetPath);
        } else {
            ShareItem shareItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
            // The file is only made visible in the media store and reported as
            // LOCAL_SHARE_OPEN_APP instead of SHARE_RESOURCE.
            SystemUtils.mediaCenterScanFile(shareItem.mTargetPath);
            AirShareResultEvent event = new AirShareResultEvent(eventId);
            event.setErrorCode(0);
            event.setShareResult(ShareUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    protected void shareImageAsResources(final int eventId, final Activity activity, String filePath) {
        // The share waits for the scan callback and uses the path the scanner reports;
        // SHARE_RESOURCE is posted right after exeMomentsShare returns.
        MediaScannerConnection.scanFile(activity, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                WeixinManager.exeMomentsShare(activity, path);

                AirShareResultEvent event = new AirShareResultEvent(eventId);
                event.setErrorCode(0);
                event.setShareResult(ShareUtils.ShareResult.SHARE_RESOURCE);
                EventBus.getDefault().post(event);
            }
        });
    }

    @Override
    public void shareAsLink(int eventId, ShareParamsLink shareParamsLink) {
        // A fresh API handle is created and registered with the app id on every link share, before
        // sendReq is called.
        IWXAPI mWxapi = WXAPIFactory.createWXAPI(shareParamsLink.mActivity, "YOUR_WECHAT_APP_ID");
        mWxapi.registerApp("YOUR_WECHAT_APP_ID");

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareParamsLink.mUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = getWebsiteShareTitle(shareParamsLink);

        // The description repeats the title.
        msg.description = getWebsiteShareTitle(shareParamsLink);

        // 设置缩略图
        String shareLinkThumbnailPath = shareParamsLink.mThumbnailPath;
        // With no thumbnail path the message is sent without thumbData; a path that fails to
        // decode falls back to the app icon resource.
        if (shareLinkThumbnailPath != null) {
            Bitmap thumb = BitmapFactory.decodeFile(shareLinkThumbnailPath);
            if (thumb == null) {
                thumb = BitmapFactory.decodeResource(AirApplication.getInstance().getResources(), R.drawable.icon);
            }
            Bitmap bitmap = FileUtils.saleSquareImage(100, thumb);
            msg.thumbData = FileUtils.bmpToByteArray(bitmap, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id comes from WeixinManager with the "webpage" tag; WXSceneTimeline
        // sends the message to the timeline rather than to a chat.
        req.transaction = WeixinManager.buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        mWxapi.sendReq(req);

        // Success is posted right after sendReq, without waiting for any reply from the WeChat
        // app.
        AirShareResultEvent event = new AirShareResultEvent(eventId);
        event.setErrorCode(0);
        event.setShareResult(ShareUtils.ShareResult.SHARE_LINK);
        EventBus.getDefault().post(event);
    }
}

/*
 * Shares to WeChat Moments. Resources are shared as an image only when the output is a photo and
 * not a panorama; otherwise the original file is scanned into the media store and the result says
 * to open the app. Image sharing waits for a MediaScannerConnection scan and passes the scanned
 * path to WeixinManager.exeMomentsShare, while link sharing builds a WeChat SDK webpage message
 * aimed at the timeline scene. Every path posts an AirShareResultEvent keyed by the caller's
 * eventId.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.model.platform.WeixinManager;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.event.AirShareResultEvent;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;
import com.melsatra.insta360.util.SystemUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Moments extends ShareTarget {

    public ShareTarget_Moments() {

        super("moments", R.string.circle_title, R.drawable.moments, "com.tencent.mm");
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

        // Auto-share needs a non-panorama photo, while isSupportResource also accepts non-panorama
        // videos.
        return !isPano && isPhoto;
    }

    @Override
    public boolean useBallThumb() {

        return true;
    }

    @Override
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {

        // Either condition sends the work down the scan-only path: e.g. a video output fails
        // isOutputAsPhoto, and a panoramic photo passes it but matches isOutputAsPano.
        if (!ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork) ||
                ShareSingleUtils.isOutputAsPano(shareType)) {
            SystemUtils.mediaCenterScanFile(ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles).mTargetPath);

            AirShareResultEvent event = new AirShareResultEvent(eventId);
            event.setErrorCode(0);
            event.setShareResult(ShareSingleUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
            EventBus.getDefault().post(event);
            return;
        } else {
            String filePath = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles).mTargetPath;
            shareImageAsResources(eventId, activity, filePath);
        }
    }

    @Override
    protected void shareImageAsResources(final int eventId, final Activity activity, String filePath) {

        MediaScannerConnection.scanFile(activity, new String[]{filePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // The SHARE_RESOURCE event is posted only after the scan completes and
                        // exeMomentsShare is called, not when scanFile is first requested.
                        WeixinManager.exeMomentsShare(activity, path);

                        AirShareResultEvent event = new AirShareResultEvent(eventId);
                        event.setErrorCode(0);
                        event.setShareResult(ShareSingleUtils.ShareResult.SHARE_RESOURCE);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    @Override
    public void shareAsLink(int eventId, IShareApi.ShareParamsLink shareParamsLink) {

        IWXAPI mWxapi = WXAPIFactory.createWXAPI(shareParamsLink.mActivity, WeixinManager.APP_ID);
        // The API handle is created and registered with WeixinManager.APP_ID on every link share,
        // and sendReq below uses this same instance.
        mWxapi.registerApp(WeixinManager.APP_ID);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareParamsLink.mUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = getShareLinkTitle(shareParamsLink);
        // The title and the description both carry the same link title text.
        msg.description = getShareLinkTitle(shareParamsLink);
        String shareLinkThumbnailPath = shareParamsLink.mThumbnailPath;
        // With no thumbnail path, thumbData stays unset; when the path fails to decode, the app
        // icon resource is used instead, and the bitmap is passed to saleSquareImage with 100 and
        // then encoded by bmpToByteArray.
        if (shareLinkThumbnailPath != null) {
            Bitmap thumb = BitmapFactory.decodeFile(shareLinkThumbnailPath);
            if (thumb == null) {
                thumb = BitmapFactory.decodeResource(FrameworksApplication.getInstance().getResources(), R.drawable.icon);
            }
            Bitmap bitmap = FileUtils.saleSquareImage(100, thumb);
            msg.thumbData = FileUtils.bmpToByteArray(bitmap, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = WeixinManager.buildTransaction("webpage");
        req.message = msg;
        // WXSceneTimeline sends the message to Moments rather than to a chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        mWxapi.sendReq(req);

        // Error code 0 is posted as soon as sendReq returns; the WeChat response is not awaited
        // here.
        AirShareResultEvent event = new AirShareResultEvent(eventId);
        event.setErrorCode(0);
        event.setShareResult(ShareSingleUtils.ShareResult.SHARE_LINK);
        EventBus.getDefault().post(event);
    }
}

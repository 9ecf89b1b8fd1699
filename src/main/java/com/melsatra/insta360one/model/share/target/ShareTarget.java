/*
 * Models one share destination: its id, display-name resource, icon, app package, install tip and
 * platform code, plus the default behaviour for sharing to it. A caller invokes share(), which
 * asks ShareUtils for the share way and either sends the media file itself or copies the link
 * fields into a ShareParamsLink and hands it to the overridable shareAsLink. Outcomes go out on
 * the default EventBus as AirLoginEvent or AirShareResultEvent carrying the caller's event id.
 * Subclasses opt into capabilities by overriding the flags that are false here and the empty link
 * and result hooks.
 */
package com.melsatra.insta360one.model.share.target;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirLoginEvent;
import com.melsatra.insta360one.event.AirShareResultEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirLanguageManager;
import com.melsatra.insta360one.model.manager.model.Language;
import com.melsatra.insta360one.model.share.ShareItem;
import com.melsatra.insta360one.model.share.ShareParams;
import com.melsatra.insta360one.model.share.ShareParamsLink;
import com.melsatra.insta360one.model.share.ShareResourceUtils;
import com.melsatra.insta360one.model.share.ShareType;
import com.melsatra.insta360one.model.share.ShareUtils;
import com.melsatra.insta360one.model.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SystemUtils;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget implements Serializable {
    protected static Logger sLogger = Logger.getLogger(ShareTarget.class);
    /**
     * Null means installation has not been checked yet; isInstalled fills it on first call and
     * later calls reuse that answer.
     */
    protected Boolean mIsInstalled;

    public interface ID {
        String link = "link";
        String local = "local";
        String copy_link = "copy_link";
        String open_link = "open_link";
        String facebook = "facebook";
        String twitter = "twitter";
        String weibo = "weibo";
        String wechat = "wechat";
        String moments = "moments";
        String qq = "qq";
        String qzone = "qzone";
        String line = "line";
        String messenger = "messenger";
        String whatsapp = "whatsapp";
        String kakaoTalk = "kakaoTalk";
        String kakaoStory = "kakaoStory";
        String youtube = "youtube";
        String snapchat = "snapchat";
        String instagram = "instagram";
        String neoshare = "neoshare";
        String insta_community = "insta_community";
        String veer = "veer";
    }

    public interface PACKAGE_NAME {
        String PACKAGE_NAME_SNAPCHAT = "com.snapchat.android";
        String PACKAGE_NAME_TWITTER = "com.twitter.android";
        String PACKAGE_NAME_WEIXIN = "com.tencent.mm";
        String PACKAGE_NAME_QQ = "com.tencent.mobileqq";
        String PACKAGE_NAME_QZONE = "com.qzone";
        String PACKAGE_NAME_SINA = "com.sina.weibo";
        String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
        String PACKAGE_NAME_LINE = "jp.naver.line.android";
        String PACKAGE_NAME_MESSENGER = "com.facebook.orca";
        String PACKAGE_NAME_WHATSAPP = "com.whatsapp";
        String PACKAGE_NAME_KAKAOTALK = "com.kakao.talk";
        String PACKAGE_NAME_KAKAOSTORY = "com.kakao.story";
        String PACKAGE_NAME_YOUTUBE = "com.google.android.youtube";
        String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";
        String PACKAGE_NAME_NEOSHARE = "cn.nubia.neoshare";
        String PACKAGE_NAME_VEER = "com.garsavo.veer";
    }

    /**
     * Each tip except SNAPCHAT is a string-resource lookup that runs when this interface is
     * initialised, so the application instance must exist by then.
     */
    public interface INSTALL_TIP {
        String SNAPCHAT = "";
        String YOUTUBE = AirApplication.getInstance().getResources().getString(R.string.youtube);
        String LINE = AirApplication.getInstance().getResources().getString(R.string.line);
        String QQ = AirApplication.getInstance().getResources().getString(R.string.qq);
        String MESSENGER = AirApplication.getInstance().getResources().getString(R.string.messenger);
        String TWITTER = AirApplication.getInstance().getResources().getString(R.string.twitter);
        String WEIXIN = AirApplication.getInstance().getResources().getString(R.string.weixin);
        String FACEBOOK = AirApplication.getInstance().getResources().getString(R.string.facebook);
        String SINA = AirApplication.getInstance().getResources().getString(R.string.weibo);
        String WHATSAPP = AirApplication.getInstance().getResources().getString(R.string.whatsapp);
        String KAKAOTALK = AirApplication.getInstance().getResources().getString(R.string.kakaotalk);
        String KAKAOSTORY = AirApplication.getInstance().getResources().getString(R.string.kakaostory);
        String INSTAGRAM = AirApplication.getInstance().getResources().getString(R.string.instagram);
        String QZONE = AirApplication.getInstance().getResources().getString(R.string.qzone);
        String NEOSHARE = AirApplication.getInstance().getResources().getString(R.string.neoshare);
    }

    public enum ThumbType {
        MAGIC_BALL,
        LITTLE_STAR,
        THUMB_2D
    }

    public interface PLATFORM {
        int SHARE_TO_FACEBOOK = 1;
        int SHARE_TO_TWITTER = 2;
        int SHARE_TO_WEIXIN = 3;
        int SHARE_TO_CIRCLE = 4;
        int SHARE_TO_SINA = 5;
        int SHARE_TO_QQ = 6;
        int SHARE_TO_QZONE = 7;
        int SHARE_TO_WHATSAPP = 8;
        int SHARE_TO_MESSENGER = 9;
        int SHARE_TO_LINE = 10;
        int SHARE_TO_YOUTUBE = 11;
        int SHARE_TO_KAKAOTALK = 12;
        int SHARE_TO_KAKAOSTORY = 13;
        int SHARE_TO_INSTAGRAM = 14;
        int SHARE_TO_NEOSHARE = 15;
        int SHARE_TO_INSTA_COMMUNITY = 16;
        int SHARE_TO_VEER = 17;
    }

    private String id;
    private Integer nameResId;
    private int iconRes;
    private String packagename;
    private String installTip;
    private int platform;

    /**
     * Only the resource id of the name is kept; getName resolves it on each call against the
     * application's current resources.
     */
    public ShareTarget(String id, Integer nameResId, int iconRes, String
            packagename, String installTip, int platform) {
        this.id = id;
        this.nameResId = nameResId;
        this.iconRes = iconRes;
        this.packagename = packagename;
        this.installTip = installTip;
        this.platform = platform;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return AirApplication.getInstance().getResources().getString(nameResId);
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * The capability flags here and below all answer false in this base class, so a target
     * supports links, resources or auto sharing only if a subclass overrides them.
     */
    public boolean isSupportLink() {
        return false;
    }

    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        return false;
    }

    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return false;
    }

    public String getAppPackageName() {
        return packagename;
    }

    public String getInstallTip() {
        return installTip;
    }

    public int getPlatform() {
        return platform;
    }

    public boolean useBallThumb() {
        return false;
    }

    /**
     * For example, a panorama on a target whose useBallThumb returns true gets MAGIC_BALL, a
     * panorama on any other target gets LITTLE_STAR, and a non-panorama gets THUMB_2D whatever
     * useBallThumb says.
     */
    public ThumbType getThumbType(boolean isPano) {
        if (isPano) {
            if (useBallThumb()) {
                return ThumbType.MAGIC_BALL;
            }
            return ThumbType.LITTLE_STAR;
        }
        return ThumbType.THUMB_2D;
    }

    public boolean isInstalled() {
        // The package lookup runs once per instance, so an app installed or removed after the
        // first call is not noticed by this object.
        if (mIsInstalled == null) {
            mIsInstalled = ShareUtils.isPackageAvailable(AirApplication.getInstance(),
                    getAppPackageName());
        }
        return mIsInstalled;
    }

    public String getWebsiteShareTitle(ShareParamsLink shareParamsLink) {
        // The Chinese title is chosen only when the current language is simplified Chinese; every
        // other language gets the English title.
        return AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE) ? shareParamsLink.mTitle_cn : shareParamsLink.mTitle_en;
    }

    /**
     * @param eventId login event id
     * @param activity the activity which call this method.
     */
    public void login(int eventId, Activity activity) {
        // This base login does no real sign-in: it immediately posts a success event named with
        // the target's display name, and subclasses override it where a platform needs
        // authentication.
        AirLoginEvent loginEvent = new AirLoginEvent(eventId);
        loginEvent.setErrorCode(0); // Set default result as no error
        loginEvent.setPlatform(getName());
        EventBus.getDefault().post(loginEvent);
    }

    /**
     * Share as link or as resources, depending on the share way.
     * @param eventId share event id
     */
    public void share(int eventId, Activity activity, ShareType shareType, ShareParams shareParams) {
        // The share way depends on this target, the share type and the work in the params;
        // RESOURCE sends the file, LINK sends a web link.
        switch (ShareUtils.getShareWay(this, shareType, shareParams.mAirWork)) {
            case RESOURCE:
                sLogger.d(getClass().getSimpleName() + " share as resources");
                shareAsResources(eventId, activity, shareParams, shareType);
                break;
            case LINK:
                sLogger.d(getClass().getSimpleName() + " share as link");
                shareAsLink(eventId, shareParams, activity);
                break;
            // Any other share way does nothing and posts no result event.
            default:
                break;
        }
    }

    public void stopShare() {

    }

    private void shareAsLink(int eventId, ShareParams shareParams, Activity activity) {
        // Only the titles, url, thumbnail path and url and the activity are carried over; the
        // overridable shareAsLink works from this link object.
        ShareParamsLink shareParamsLink = new ShareParamsLink();
        shareParamsLink.mTitle_cn = shareParams.mTitle_cn;
        shareParamsLink.mTitle_en = shareParams.mTitle_en;
        shareParamsLink.mUrl = shareParams.mUrl;
        shareParamsLink.mThumbnailPath = shareParams.mThumbnailPath;
        shareParamsLink.mThumbnailUrl = shareParams.mThumbnailUrl;
        shareParamsLink.mActivity = activity;
        shareAsLink(eventId, shareParamsLink);
    }

    /**
     * Empty in this base class, so a LINK share does nothing unless a subclass overrides this
     * method.
     */
    public void shareAsLink(int eventId, ShareParamsLink shareParamsLink) {
    }

    /*==============================================================
     *                      Base Share
     *=============================================================*/
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        // The single original item supplies the file path that the media type check below
        // examines.
        ShareItem shareItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);

        // For example, a JPEG or PNG path with a non-panorama type is shared as an image, any
        // other path with a non-panorama type as a video, and a PANORAMA360 share type falls
        // through both branches so nothing is sent or posted.
        if (SystemUtils.isJpegOrPng(shareItem.mTargetPath) && shareType != ShareType.PANORAMA360) {
            shareImageAsResources(eventId, activity, shareItem.mTargetPath);
        } else if (!SystemUtils.isJpegOrPng(shareItem.mTargetPath)
                && shareType != ShareType.PANORAMA360) {
            shareVideoAsResources(eventId, activity, shareItem.mTargetPath);
        }
    }

    protected void shareImageAsResources(final int eventId, final Activity activity,
                                         String targetPath) {
        sLogger.d("shareImageAsResources");
        // The file is scanned first so the callback receives a media Uri that can be handed to the
        // target app.
        MediaScannerConnection.scanFile(activity, new String[]{targetPath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String s, Uri uri) {
                        // The empty string is passed as the text, so only the image Uri and this
                        // target's package go to ShareResourceUtils.
                        ShareResourceUtils.exeShare(activity, "", getAppPackageName(), uri, ShareResourceUtils.Type.Image);
                        // Success is posted right after the share is launched, so it reports that
                        // the share was started, not that the target app finished it.
                        AirShareResultEvent event = new AirShareResultEvent(eventId);
                        event.setErrorCode(0);
                        event.setShareResult(ShareUtils.ShareResult.SHARE_RESOURCE);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    protected void shareVideoAsResources(final int eventId, final Activity activity,
                                         String targetPath) {
        sLogger.d("shareVideoAsResources");
        // Same flow as the image path, except the Uri is shared with the video type.
        MediaScannerConnection.scanFile(activity, new String[]{targetPath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String s, Uri uri) {
                        ShareResourceUtils.exeShare(activity, "", getAppPackageName(), uri, ShareResourceUtils.Type.Video);
                        AirShareResultEvent event = new AirShareResultEvent(eventId);
                        event.setErrorCode(0);
                        event.setShareResult(ShareUtils.ShareResult.SHARE_RESOURCE);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    protected void showUmengDialog() {
        // The dialog is shown only when the library has one configured and it is not already
        // visible, so repeated calls do not show it twice.
        if (Config.dialog != null && !Config.dialog.isShowing()) {
            SocializeUtils.safeShowDialog(Config.dialog);
        }
    }

    protected void hideUmengDialog() {
        // Mirrors showUmengDialog: it closes the dialog only if one exists and is showing.
        if (Config.dialog != null && Config.dialog.isShowing()) {
            SocializeUtils.safeCloseDialog(Config.dialog);
        }
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof ShareTarget)) {
            return false;
        }
        ShareTarget target = (ShareTarget) object;
        // Two targets are equal when their ids match, whatever their other fields hold.
        return this.id.equals(target.id);
    }

    /**
     * Both result hooks do nothing here; subclasses that launch another activity override them to
     * handle its result.
     */
    public void onShareResult(int requestCode, int platformCode, Intent data) {

    }

    public void onLoginResult(int requestCode, int platformCode, Intent data) {

    }

    // Shares title and url as plain text through the system share intent
    protected void systemShareText(Activity activity, String title, String url) {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.setType("text/*");
        // The message is the title, a newline, then the url; title "T" and url "U" give "T" and
        // "U" on two lines.
        StringBuilder builder = new StringBuilder();
        builder.append(title).append("\n");
        builder.append(url);
        share_intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
        // The intent is addressed to this target's package so the text opens in that app rather
        // than in a chooser.
        share_intent.setPackage(getAppPackageName());
        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share_intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share_intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivity(share_intent);
    }

    /**
     * Inner, not static, so it can call hideUmengDialog on the enclosing target once a result
     * arrives; each callback posts a result event for the stored event id with error code 0 on
     * success, -9999 on error or -12005 on cancel.
     */
    public class UmengListener implements UMShareListener, Serializable {

        private int mEventId;

        public UmengListener(int eventId) {
            mEventId = eventId;
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            sLogger.d("shareLink onResult:" + share_media);
            postUmengShareResultEvent(mEventId, 0);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            sLogger.d("shareLink onError:" + share_media);
            postUmengShareResultEvent(mEventId, -9999);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            sLogger.d("shareLink onCancel:" + share_media);
            postUmengShareResultEvent(mEventId, -12005);
        }

        private void postUmengShareResultEvent(int eventId, int errorCode) {
            AirShareResultEvent event = new AirShareResultEvent(eventId);
            event.setErrorCode(errorCode);
            // Only a success result carries SHARE_LINK_WITH_CALLBACK; error and cancel events
            // carry just their code.
            if (errorCode == 0) {
                event.setShareResult(ShareUtils.ShareResult.SHARE_LINK_WITH_CALLBACK);
            }
            EventBus.getDefault().post(event);
            // The dialog is closed after every outcome, success, error or cancel alike.
            hideUmengDialog();
        }

    }
}

package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for the Umeng share SDK 6.0 (never on a registry). Posting is the QQ client's job:
 * the link is handed to QQ and its result read through UMShareAPI; without QQ the listener
 * hears an error.
 */
public class ShareAction {
    static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private String mText;
    private String mTitle;
    private String mTargetUrl;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        mTitle = title;
        return this;
    }

    /**
     * The image is ignored in this stub, so only text goes out, while Umeng attaches it to the
     * share.
     */
    public ShareAction withMedia(UMImage media) {
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        mTargetUrl = url;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);
        intent.setType("text/plain");
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{mTitle, mText, mTargetUrl}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        intent.putExtra("appId", PlatformConfig.sQQAppId);
        if (PlatformConfig.sQQAppId == null || intent.resolveActivity(mActivity.getPackageManager()) == null) {
            if (mListener != null) {
                mListener.onError(mPlatform, new IllegalStateException("QQ is not installed or not set up"));
            }
            return;
        }
        UMShareAPI.get(mActivity).await(mPlatform, mListener);
        mActivity.startActivityForResult(intent, UMShareAPI.REQUEST_CODE_SHARE);
    }
}

package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Sina Weibo SDK 4.x (not served). Posting is the Weibo client's job: this
 * hands the message to the client and reads the result code the client sends back.
 */
public class WbShareHandler {
    public static final int REQUEST_CODE_SHARE = 765;
    private static final String KEY_ERR_CODE = "_weibo_resp_errcode";
    private static final int ERR_OK = 0;
    private static final int ERR_CANCEL = 1;

    private final Activity mActivity;
    private boolean mRegistered;

    public WbShareHandler(Activity activity) {
        mActivity = activity;
    }

    public boolean registerApp() {
        mRegistered = WbSdk.getAuthInfo() != null;
        return mRegistered;
    }

    /** Without the client (the only way this stand-in posts) nothing is sent, as with onlyClient. */
    public void shareMessage(WeiboMultiMessage message, boolean onlyClient) {
        if (!mRegistered || !WbSdk.isWbInstall(mActivity)) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (message.textObject != null && message.textObject.text != null) {
            text.append(message.textObject.text);
        }
        if (message.mediaObject != null && message.mediaObject.actionUrl != null) {
            text.append(' ').append(message.mediaObject.actionUrl);
        }
        Intent intent = new Intent("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY");
        intent.setPackage("com.sina.weibo");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString().trim());
        intent.putExtra("_weibo_appKey", WbSdk.getAuthInfo().getAppKey());
        if (message.imageObject != null) {
            intent.putExtra("_weibo_message_image", message.imageObject.imageData);
        }
        mActivity.startActivityForResult(intent, REQUEST_CODE_SHARE);
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null || callback == null || !data.hasExtra(KEY_ERR_CODE)) {
            return;
        }
        int code = data.getIntExtra(KEY_ERR_CODE, -1);
        if (code == ERR_OK) {
            callback.onWbShareSuccess();
        } else if (code == ERR_CANCEL) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}

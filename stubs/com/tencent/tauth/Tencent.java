package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * Stand-in for the QQ open SDK 3.x (not served). Sharing is the QQ client's job: an image share
 * is handed to QQ for a result, and QQ's answer, which the activity that handed it over receives,
 * reaches the share's listener through onActivityResultData; without QQ the listener hears an
 * error.
 */
public class Tencent {
    public static final int ERROR_QQ_NOT_INSTALLED = -6;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQUEST_QQ_SHARE = 10103;
    private static IUiListener sListener;
    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // Only imageLocalUrl and appName are read from params in this stub. The QQ SDK also reads
        // keys such as the share type, title and target url, and can share without a local image.
        String imagePath = params.getString("imageLocalUrl");
        if (imagePath == null || !new File(imagePath).exists()) {
            listener.onError(new UiError(-5, "no image at imageLocalUrl", imagePath));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        intent.putExtra("appName", params.getString("appName"));
        intent.putExtra("appId", mAppId);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
            return;
        }
        sListener = listener;
        activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
    }

    /** QQ's answer to the share handed to it: done (RESULT_OK) or cancelled. */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data) {
        IUiListener listener = sListener;
        if (requestCode != REQUEST_QQ_SHARE || listener == null) {
            return;
        }
        sListener = null;
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data);
        } else {
            listener.onCancel();
        }
    }
}

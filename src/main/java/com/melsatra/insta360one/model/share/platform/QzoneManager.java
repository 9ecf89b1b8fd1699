/*
 * Shares a local image to Qzone by passing Tencent's shareToQQ a bundle with the image path, the
 * app name and fixed request-type and flag values; the outcome goes to the caller's IUiListener.
 */
package com.melsatra.insta360one.model.share.platform;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QzoneManager {

    public static void exeQzonePhotoShare(String photoPath, Activity context, IUiListener listener) {
        final Bundle params = new Bundle();
        params.putString("imageLocalUrl", photoPath);
        params.putString("appName", "Insta360One");
        params.putInt("req_type", 5);
        params.putInt("cflag", 1);

        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        // The Qzone image share goes through the QQ share entry point
        tencent.shareToQQ(context, params, listener);
    }

}

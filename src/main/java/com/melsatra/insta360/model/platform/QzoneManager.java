/*
 * Shares a local image to QQ through the Tencent SDK: a Bundle carries the path, app name and
 * share type, and shareToQQ reports the outcome to the caller's IUiListener.
 */
package com.melsatra.insta360.model.platform;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QzoneManager {

    public static void exeQzonePhotoShare(String imagePath, Activity activity, IUiListener iUiListener) {
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", imagePath);//本地路径
        params.putString("appName", "SampleCamApp");//应用名字
        params.putInt("req_type", 5);//设置分享类型为纯图片分享
        params.putInt("cflag", 1);
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        tencent.shareToQQ(activity, params, iUiListener);
    }

}

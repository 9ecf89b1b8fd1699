package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.tauth.Tencent;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng share SDK 6.0 (never on a registry): reads the result of a share, and
 * hands the QQ SDK the results of the shares made through it.
 */
public class UMShareAPI {
    static final int REQUEST_CODE_SHARE = 10103;
    private static UMShareAPI sInstance;

    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    void await(SHARE_MEDIA platform, UMShareListener listener) {
        mPlatform = platform;
        mListener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareListener listener = mListener;
        if (requestCode != REQUEST_CODE_SHARE || listener == null) {
            // a share made through the QQ SDK itself hears QQ's answer there
            Tencent.onActivityResultData(requestCode, resultCode, data);
            return;
        }
        mListener = null;
        if (resultCode == Activity.RESULT_OK) {
            listener.onResult(mPlatform);
        } else {
            listener.onCancel(mPlatform);
        }
    }
}

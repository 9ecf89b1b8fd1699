package com.kakao.kakaolink;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Stand-in for the Kakao link SDK 1.x (not served): reads the app key from the manifest and
 * hands the message to KakaoTalk as a kakaolink:// intent.
 */
public class KakaoLink {
    private static final String APP_KEY_PROPERTY = "com.kakao.sdk.AppKey";
    private final String mAppKey;

    private KakaoLink(String appKey) {
        mAppKey = appKey;
    }

    public static KakaoLink getKakaoLink(Context context) throws KakaoParameterException {
        String appKey = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                appKey = info.metaData.getString(APP_KEY_PROPERTY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no key below
        }
        if (appKey == null) {
            throw new KakaoParameterException("no " + APP_KEY_PROPERTY + " in the manifest");
        }
        return new KakaoLink(appKey);
    }

    public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
        return new KakaoTalkLinkMessageBuilder(mAppKey);
    }

    public void sendMessage(KakaoTalkLinkMessageBuilder builder, Context context) throws KakaoParameterException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(builder.build()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new KakaoParameterException("KakaoTalk is not installed");
        }
        context.startActivity(intent);
    }
}

package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

/**
 * Stand-in for the Sina Weibo SDK 4.x (not served). Sign-in is the Weibo client's job: this asks
 * the client for a token and reads its answer, keeping the token before it hands it on; without
 * the client it reports a failure.
 */
public class SsoHandler {
    public static final int REQUEST_CODE_SSO_AUTH = 32973;
    public static final String ERROR_NOT_INSTALLED = "The Weibo client is not installed.";

    private final Activity mActivity;
    private WbAuthListener mListener;

    public SsoHandler(Activity activity) {
        mActivity = activity;
    }

    public void authorize(WbAuthListener listener) {
        mListener = listener;
        AuthInfo info = WbSdk.getAuthInfo();
        // Without the Weibo client, or before WbSdk.install has set an AuthInfo, this stub fails
        // at once with ERROR_NOT_INSTALLED. The SDK's authorize instead falls back to signing in
        // on a web page when the client is missing.
        if (!WbSdk.isWbInstall(mActivity) || info == null) {
            mListener = null;
            listener.onFailure(new WbConnectErrorMessage(ERROR_NOT_INSTALLED, ERROR_NOT_INSTALLED));
            return;
        }
        Intent intent = new Intent();
        intent.setClassName("com.sina.weibo", "com.sina.weibo.SSOActivity");
        intent.putExtra("appKey", info.getAppKey());
        intent.putExtra("redirectUri", info.getRedirectUrl());
        intent.putExtra("scope", info.getScope());
        intent.putExtra("packagename", mActivity.getPackageName());
        mActivity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        WbAuthListener listener = mListener;
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        mListener = null;
        if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            listener.cancel();
            return;
        }
        String error = data.getStringExtra("error");
        Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(data.getExtras());
        if (error != null || !token.isSessionValid()) {
            listener.onFailure(new WbConnectErrorMessage(error, data.getStringExtra("error_description")));
        } else {
            AccessTokenKeeper.writeAccessToken(mActivity, token);
            listener.onSuccess(token);
        }
    }
}

package com.sina.weibo.sdk.auth;

/** Stand-in for the Sina Weibo SDK 4.x (not served): the sign-in outcome. */
public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}

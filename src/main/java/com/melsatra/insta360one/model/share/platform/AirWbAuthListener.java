/*
 * Receives the outcome of a Weibo authorization: the granted OAuth2 token, a connection error
 * message, or a user cancel.
 */
package com.melsatra.insta360one.model.share.platform;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public interface AirWbAuthListener {
    void onSuccess(Oauth2AccessToken oauth2AccessToken);

    void onFailure(WbConnectErrorMessage errorMessage);

    void onCancel();
}

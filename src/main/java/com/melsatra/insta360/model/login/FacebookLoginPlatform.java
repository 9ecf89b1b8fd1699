/*
 * Implements the platform steps with the Facebook SDK. auth registers a callback on the SDK
 * LoginManager. It then either reports success at once when a valid access token exists, or starts
 * a login that asks for publish_actions; that login's result comes back through onActivityResult,
 * and the callback turns it into an auth event. The token step has nothing to fetch, because the
 * SDK keeps the current token. The profile step asks the Graph API for /me and maps the reply into
 * a platform-info event.
 */
package com.melsatra.insta360.model.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melsatra.insta360.event.AirThirdPartyLoginAuthEvent;
import com.melsatra.insta360.event.AirThirdPartyLoginGetPlatformInfoEvent;
import com.melsatra.insta360.event.AirThirdPartyLoginGetTokenEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.model.thirdparty.facebook.FbUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginPlatform implements BaseLoginPlatform {

    private static Logger sLogger = Logger.getLogger(FacebookLoginPlatform.class);
    private Activity mActivity;
    /**
     * Set for each auth and cleared when the login callback fires, so only results that arrive
     * during a pending login reach the SDK.
     */
    private CallbackManager mCallbackManager;

    public FacebookLoginPlatform(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void auth(final int eventId) {
        // A fresh manager per attempt; the callback captures eventId, so the events it posts carry
        // this attempt's id.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                sLogger.d("fb auth success");
                mCallbackManager = null;
                AirThirdPartyLoginAuthEvent event = new AirThirdPartyLoginAuthEvent(eventId);
                event.setErrorCode(0);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onCancel() {
                sLogger.d("fb auth cancel");
                mCallbackManager = null;
                AirThirdPartyLoginAuthEvent event = new AirThirdPartyLoginAuthEvent(eventId);
                // Cancel is reported as -18000, the value the manager treats as a user cancel.
                event.setErrorCode(-18000);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onError(FacebookException e) {
                sLogger.d("fb auth error");
                mCallbackManager = null;
                AirThirdPartyLoginAuthEvent event = new AirThirdPartyLoginAuthEvent(eventId);
                // FbUtil maps the exception message to a numeric code, which the manager passes on
                // to the caller.
                event.setErrorCode(FbUtil.getFbLoginErrorCode(e.getMessage()));
                EventBus.getDefault().post(event);
            }
        });

        // A current unexpired token means the user is already signed in, so no login screen is
        // shown and success is posted straight away.
        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
            mCallbackManager = null;
            AirThirdPartyLoginAuthEvent event = new AirThirdPartyLoginAuthEvent(eventId);
            event.setErrorCode(0);
            EventBus.getDefault().post(event);
        } else {
            List<String> permissions = Arrays.asList("publish_actions");
            // The login asks for publishing rights visible to everyone; the SDK opens its own
            // screen and answers through the host activity's result.
            LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE);
            LoginManager.getInstance().logInWithPublishPermissions(mActivity, permissions);
        }
    }

    @Override
    public void getToken(int eventId) {
        // Always succeeds, because the Graph request in the next step reads the SDK's current
        // access token directly.
        AirThirdPartyLoginGetTokenEvent event = new AirThirdPartyLoginGetTokenEvent(eventId);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    @Override
    public void getThirdPlatformInfo(final int eventId) {
        Bundle parameters = new Bundle();
        // token_for_business becomes the event token, name the bind name and picture.data.url the
        // avatar; the whole reply is kept as user data.
        parameters.putString("fields", "id,name,first_name,last_name,age_range,link,gender,locale,timezone,token_for_business,picture");
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me",
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        sLogger.d("fb auth getThirdPlatformInfo response: " + response.toString());
                        if (response.getError() == null) {
                            AirThirdPartyLoginGetPlatformInfoEvent event = new AirThirdPartyLoginGetPlatformInfoEvent(eventId);
                            event.setErrorCode(0);
                            try {
                                JSONObject jobj = response.getJSONObject();
                                // Each field is optional; a missing one leaves its event field
                                // unset, but the event is still posted with code 0.
                                if (jobj.has("token_for_business")) {
                                    event.mToken = jobj.getString("token_for_business");
                                }
                                if (jobj.has("name")) {
                                    event.mBindName = jobj.getString("name");
                                }
                                if (jobj.has("picture")) {
                                    if (jobj.getJSONObject("picture").has("data")) {
                                        event.mAvatar = jobj.getJSONObject("picture").getJSONObject("data").getString("url");
                                    }
                                }
                                event.mUserData = jobj.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            EventBus.getDefault().post(event);
                        } else {
                            AirThirdPartyLoginGetPlatformInfoEvent event = new AirThirdPartyLoginGetPlatformInfoEvent(eventId);
                            // A Graph error forwards Facebook's own error code to the manager.
                            event.setErrorCode(response.getError().getErrorCode());
                            EventBus.getDefault().post(event);
                        }
                    }
                });
        // Runs asynchronously; onCompleted posts the result later.
        request.executeAsync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null once the login callback has fired or when the token was already valid, so stray
        // results are ignored.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}

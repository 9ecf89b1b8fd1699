/*
 * Fetches the logged-in user's Facebook profile fields through the Graph API and sends them to the
 * app server as a binding. recordFbUserInfo is the entry point: if no Profile is loaded yet, it
 * waits for the SDK's current Profile. Then sendUserInfoToServer calls getUserInfo, whose listener
 * turns the response into an FbBindingProfile and posts its id and extra JSON through
 * AirApi.facebookBinding.
 */
package com.melsatra.insta360.model.platform;

import android.os.Bundle;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.model.api.AirApi;
import com.melsatra.insta360.model.api.airresult.FacebookBindingResult;
import com.melsatra.insta360.model.api.support.InstaApiError;
import com.melsatra.insta360.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360.model.thirdparty.facebook.FbBindingProfile;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FBGraphAPIUtils {
    public static final Logger SLogger = Logger.getLogger(FBGraphAPIUtils.class);

    /**
     * 获取 Facebook 用户信息
     */
    public static void getUserInfo(final GetFbUserInfoLinstener getFbUserInfoLinstener) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,first_name,last_name,age_range,link,gender,locale,timezone,updated_time,verified");

        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + Profile.getCurrentProfile().getId(),
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        SLogger.i("binding facebook response: " + response.toString());
                        if (response.getError() != null) {

                        } else {
                            if (getFbUserInfoLinstener != null) {
                                getFbUserInfoLinstener.onGetFbUserInfoLinstener(response);
                            }
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * 发送 Fb 绑定信息到服务器
     */
    public static void sendUserInfoToServer() {
        // Runs only after a successful Graph response, and the server's answer is ignored by empty
        // handlers.
        FBGraphAPIUtils.getUserInfo(new GetFbUserInfoLinstener() {
            @Override
            public void onGetFbUserInfoLinstener(GraphResponse response) {
                String userToken = "";
                LoginUser loginUser = LoginUser.getInstance();
                if (loginUser != null) {
                    userToken = loginUser.getUserToken();
                }
                JSONObject jsonObject = response.getJSONObject();
                // Parses the Graph JSON; only its id and extra JSON are sent to the server.
                FbBindingProfile fbBindingProfile = new FbBindingProfile(jsonObject);
                Map<String, String> map = new HashMap<>();

                map.put("gender", fbBindingProfile.getGender());
                map.put("age_range", fbBindingProfile.getAge_range().toString());
                AirApi.facebookBinding(
                        fbBindingProfile.getId(),
                        fbBindingProfile.getExtraJson()
                ).subscribe(new InstaApiSubscriber<FacebookBindingResult>() {
                    @Override
                    public void onApiSuccess(FacebookBindingResult result) {

                    }

                    @Override
                    public void onApiError(final InstaApiError error) {
                    }

                    @Override
                    public void onPlainError(final Throwable e) {
                    }
                });
            }
        });
    }

    public static void recordFbUserInfo() {
        // getUserInfo reads the current Profile's id. When none is loaded, a tracker waits for the
        // first profile change, stops itself so it fires once, and then sends.
        if (Profile.getCurrentProfile() == null) {
            ProfileTracker profileTracker;
            profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                    stopTracking();
                    sendUserInfoToServer();
                }
            };
            profileTracker.startTracking();
        } else {
            sendUserInfoToServer();
        }
    }

    /**
     * Called only on a successful Graph response, with the raw response.
     */
    public interface GetFbUserInfoLinstener {
        void onGetFbUserInfoLinstener(GraphResponse response);
    }

}

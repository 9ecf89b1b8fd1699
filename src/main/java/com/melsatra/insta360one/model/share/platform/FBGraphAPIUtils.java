/*
 * Fetches the logged-in Facebook user's profile fields through the Graph API and binds them to the
 * app account on the app's server. recordFbUserInfo is the entry point: it waits for a current
 * Profile if none is loaded, then sendUserInfoToServer calls getUserInfo, whose callback parses
 * the response and posts the binding. A failure at any stage ends the flow silently, with no
 * callback or retry.
 */
package com.melsatra.insta360one.model.share.platform;

import android.os.Bundle;

import com.melsatra.insta360one.model.account.LoginUser;
import com.melsatra.insta360one.model.api.apiresult.FacebookBindingResult;
import com.melsatra.insta360one.model.api.packapi.ShareApi;
import com.melsatra.insta360one.model.api.support.InstaApiError;
import com.melsatra.insta360one.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360one.model.thirdparty.facebook.FbBindingProfile;
import com.melsatra.insta360one.util.Logger;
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
     * Requests the listed fields for the current profile's id with the current token, so a Profile
     * must already be loaded. The listener runs only when the response has no error, and a null
     * listener means the response is dropped.
     */
    public static void getUserInfo(final GetFbUserInfoLinstener getFbUserInfoLinstener) {
        Bundle params = new Bundle();
        params.putString("fields", "id,name,first_name,last_name,age_range,link,gender,locale,timezone,updated_time,verified");
        GraphRequest userIDRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/" + Profile.getCurrentProfile().getId(), params, HttpMethod.GET,
        new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                SLogger.i("binding facebook response: " + response.toString());
                if (response.getError() == null) {
                    if (getFbUserInfoLinstener != null)
                        getFbUserInfoLinstener.onGetFbUserInfoLinstener(response);
                }
            }
        });
        userIDRequest.executeAsync();
    }

    public interface GetFbUserInfoLinstener {
        void onGetFbUserInfoLinstener(GraphResponse response);
    }

    /**
     * The login token is null when no LoginUser instance exists; the binding sends the profile id
     * and its extra JSON along with that token, and every result is ignored.
     */
    public static void sendUserInfoToServer() {
        getUserInfo(new GetFbUserInfoLinstener() {
            @Override
            public void onGetFbUserInfoLinstener(GraphResponse response) {
                LoginUser loginUser = LoginUser.getInstance();
                String loginUserToken = loginUser == null ? null: loginUser.getUserToken();
                JSONObject jsonObject = response.getJSONObject();
                FbBindingProfile fbBindingProfile = new FbBindingProfile(jsonObject);
                Map<String, String> map = new HashMap<>();
                map.put("gender", fbBindingProfile.getGender());
                map.put("age_range", fbBindingProfile.getAge_range().toString());
                ShareApi.facebookBinding(fbBindingProfile.getId(), fbBindingProfile.getExtraJson(), loginUserToken)
                        .subscribe(new InstaApiSubscriber<FacebookBindingResult>() {
                    @Override
                    public void onApiSuccess(FacebookBindingResult facebookBindingResult) {

                    }

                    @Override
                    public void onApiError(InstaApiError error) {

                    }

                    @Override
                    public void onPlainError(Throwable e) {

                    }
                });
            }
        });
    }

    /**
     * With no profile loaded yet, a ProfileTracker waits for the first profile change and stops
     * itself so that it sends only once; otherwise the info is sent at once.
     */
    public static void recordFbUserInfo() {
        Profile profile = Profile.getCurrentProfile();
        if (null == profile) {
            ProfileTracker profileTracker = new ProfileTracker() {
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
}

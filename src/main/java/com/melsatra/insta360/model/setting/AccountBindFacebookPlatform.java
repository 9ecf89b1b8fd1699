/*
 * Binds a Facebook account through the Facebook login SDK and reports each outcome as an event on
 * the default EventBus, tagged with the caller's eventId. bind registers a callback on a fresh
 * CallbackManager and starts a publish-permission login. The hosting Activity must then pass its
 * activity result to onLoginResult, which feeds that same CallbackManager so the callback can
 * receive the outcome. Binding state and the account name are read from the SDK's current access
 * token and profile and are not stored here. unbind revokes permissions with a Graph DELETE
 * request and logs out only when the response reports success.
 */
package com.melsatra.insta360.model.setting;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.insta360.event.AirAccountBindEvent;
import com.melsatra.insta360.event.AirAccountBindGetProfileEvent;
import com.melsatra.insta360.event.AirAccountUnbindEvent;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountBindFacebookPlatform extends AccountBindBasePlatform {

    /**
     * Created on the first getInstance call without locking, so all callers share one object and
     * therefore one CallbackManager.
     */
    private static AccountBindFacebookPlatform mInstance;

    /**
     * Replaced on each bind call and read by onLoginResult.
     */
    private CallbackManager mCallbackManager;

    private AccountBindFacebookPlatform() {
    }

    public static AccountBindFacebookPlatform getInstance() {
        if (mInstance == null) {
            mInstance = new AccountBindFacebookPlatform();
        }
        return mInstance;
    }

    @Override
    public boolean isBind(int eventId) {
        // The account counts as bound only while the SDK holds a current token that has not
        // expired; eventId is not used.
        return AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();
    }

    @Override
    public void bind(final int eventId, Activity activity) {
        // A new CallbackManager on each bind replaces the previous one, so onLoginResult routes
        // results only to the latest registration.
        mCallbackManager = CallbackManager.Factory.create();
        // 监听回调者
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                sLogger.d("account bind facebook onSuccess");
                // The profile can arrive after the token. In that case success is posted only once
                // the tracker sees the profile change, so getAccountName, which needs a non-null
                // profile, can return a name when listeners react.
                if (Profile.getCurrentProfile() == null) {
                    ProfileTracker profileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                            // Tracking stops at the first change so that the bind event is posted
                            // once.
                            stopTracking();
                            AirAccountBindEvent airEvent = new AirAccountBindEvent(eventId);
                            airEvent.setErrorCode(0);
                            EventBus.getDefault().post(airEvent);
                        }
                    };
                    profileTracker.startTracking();
                } else {
                    AirAccountBindEvent airEvent = new AirAccountBindEvent(eventId);
                    airEvent.setErrorCode(0);
                    EventBus.getDefault().post(airEvent);
                }
            }

            @Override
            public void onCancel() {
                sLogger.d("account bind facebook onCancel");
                AirAccountBindEvent airEvent = new AirAccountBindEvent(eventId);
                // A cancel is posted with -19000, the same code the Weibo class posts on cancel.
                airEvent.setErrorCode(-19000);
                EventBus.getDefault().post(airEvent);
            }

            @Override
            public void onError(FacebookException exception) {
                sLogger.d("account bind facebook onError");
                AirAccountBindEvent airEvent = new AirAccountBindEvent(eventId);
                // Every login exception maps to the shared network error code, whatever its cause.
                airEvent.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                EventBus.getDefault().post(airEvent);
            }

        });
        // The login asks for publish_actions with audience EVERYONE. Its result returns through
        // the Activity's onActivityResult into onLoginResult.
        List<String> permissions = Collections.singletonList("publish_actions");
        LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE);
        LoginManager.getInstance().logInWithPublishPermissions(activity,permissions);
    }

    @Override
    public void unbind(final int eventId, Activity activity) {
        // An event with -19002 is posted before the revoke request is sent. A second event with 0
        // or -19001 follows when the response arrives.
        final AirAccountUnbindEvent airEvent = new AirAccountUnbindEvent(eventId);
        airEvent.setErrorCode(-19002);
        EventBus.getDefault().post(airEvent);

        // 取消授权
        GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions", null, HttpMethod.DELETE, new GraphRequest.Callback() {

            @Override
            public void onCompleted(GraphResponse response) {
                sLogger.d("account unbind facebook complete");
                // A missing JSON body is handled like success being false and posts -19001.
                JSONObject result = response.getJSONObject();
                if (result != null) {
                    try {
                        // If the success key is absent or is not a boolean, the catch below only
                        // prints the trace and no second event is posted.
                        boolean success = result.getBoolean("success");
                        if (success) {
                            sLogger.d("account unbind facebook success");
                            // Logging out clears the SDK's current token, so isBind turns false
                            // only after the server confirms the revoke.
                            LoginManager.getInstance().logOut();
                            final AirAccountUnbindEvent airEvent = new AirAccountUnbindEvent(eventId);
                            airEvent.setErrorCode(0);
                            EventBus.getDefault().post(airEvent);
                        } else {
                            sLogger.d("account unbind facebook fail");
                            final AirAccountUnbindEvent airEvent = new AirAccountUnbindEvent(eventId);
                            airEvent.setErrorCode(-19001);
                            EventBus.getDefault().post(airEvent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    sLogger.d("account unbind facebook fail");
                    final AirAccountUnbindEvent airEvent = new AirAccountUnbindEvent(eventId);
                    airEvent.setErrorCode(-19001);
                    EventBus.getDefault().post(airEvent);
                }
            }
        });
        // The request runs asynchronously, so unbind returns before onCompleted posts the result.
        graphRequest.executeAsync();
    }

    @Override
    public void updateToken(final int eventId, Activity activity) {
        // Asks the SDK to refresh the current token. Both callbacks are empty, so no event is
        // posted for eventId either way.
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(AccessToken accessToken) {
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException exception) {

            }
        });
    }

    @Override
    public void onLoginResult(int requestCode, int resultCode,
                              Intent data) {
        // Results are dropped until bind has run once and created the manager.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getAccountName() {
        String[] mAccountName = new String[1];
        mAccountName[0] = null;
        // The name is taken from the current profile only while the token is valid. Otherwise, or
        // if the profile has not loaded yet, null is returned.
        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
            if (Profile.getCurrentProfile() != null) {
                mAccountName[0] = Profile.getCurrentProfile().getName();
            }
        }
        return mAccountName[0];
    }

    /**
     * Posts an AirAccountBindGetProfileEvent the next time the SDK's current profile changes, then
     * stops tracking. Nothing is posted if the profile never changes after this call.
     */
    public void initProfile(final int eventId) {
        // 通知监听类
        ProfileTracker profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                stopTracking();
                final AirAccountBindGetProfileEvent airEvent = new AirAccountBindGetProfileEvent(eventId);
                EventBus.getDefault().post(airEvent);
            }
        };
        profileTracker.startTracking();
    }

}

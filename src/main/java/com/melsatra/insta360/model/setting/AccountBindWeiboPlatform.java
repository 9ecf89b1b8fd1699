/*
 * Binds a Weibo account through the Weibo SDK's single sign-on flow and posts bind and unbind
 * results as events on the default EventBus. bind creates an SsoHandler, and the Activity result
 * must reach it through onLoginResult. The token is kept by AccessTokenKeeper and the user name in
 * shared preferences under userName. isBind and getAccountName read those stored values, not
 * in-memory state.
 */
package com.melsatra.insta360.model.setting;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.melsatra.insta360.event.AirAccountBindEvent;
import com.melsatra.insta360.event.AirAccountUnbindEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.greenrobot.eventbus.EventBus;

public class AccountBindWeiboPlatform extends AccountBindBasePlatform {

    /**
     * Created on the first getInstance call without locking.
     */
    private static AccountBindWeiboPlatform mInstance;
    /**
     * Set only while an authorization is pending. It is cleared in each callback, so a late or
     * repeated activity result is ignored.
     */
    private SsoHandler mWbSsoHandler;

    public static AccountBindWeiboPlatform getInstance() {
        if (mInstance == null) {
            mInstance = new AccountBindWeiboPlatform();
        }
        return mInstance;
    }

    @Override
    public boolean isBind(int eventId) {
        // Compares the stored expiry with System.currentTimeMillis, so the account is bound only
        // while that expiry lies in the future.
        return AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance()).getExpiresTime() > System.currentTimeMillis();
    }

    @Override
    public void bind(final int eventId, final Activity activity) {
        mWbSsoHandler = new SsoHandler(activity);
        mWbSsoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken token) {
                sLogger.i("weibo live onSuccess");
                // An invalid session posts no event at all, but the handler is still cleared
                // below.
                if (token.isSessionValid()) {
                    AccessTokenKeeper.writeAccessToken(activity,token);
                    // The user name is read from the token's bundle and saved under userName for
                    // getAccountName.
                    String userName = token.getBundle().getString("userName");
                    SharedPreferenceUtils.setString("userName", userName);
                    sLogger.i("weibo live: mWbAccessToken present: " + !TextUtils.isEmpty(AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance()).getToken()));
                    AirAccountBindEvent airEvent = new AirAccountBindEvent(eventId);
                    airEvent.setErrorCode(0);
                    EventBus.getDefault().post(airEvent);
                }
                mWbSsoHandler = null;
            }

            @Override
            public void cancel() {
                sLogger.i("weibo live cancel");
                mWbSsoHandler = null;
                AirAccountBindEvent airEvent = new AirAccountBindEvent(eventId);
                // A cancel is posted with -19000, the same code the Facebook class uses.
                airEvent.setErrorCode(-19000);
                EventBus.getDefault().post(airEvent);
            }

            @Override
            public void onFailure(WbConnectErrorMessage errorMessage) {
                sLogger.i("weibo live onFailure");
                mWbSsoHandler = null;
                AirAccountBindEvent airEvent = new AirAccountBindEvent(eventId);
                // A failure is posted with -30001 and carries the SDK's error code string as its
                // message.
                airEvent.setErrorCode(-30001);
                airEvent.setErrorMsg(errorMessage.getErrorCode());
                EventBus.getDefault().post(airEvent);
            }
        });
    }

    @Override
    public void unbind(int eventId, Activity activity) {
        // Unbinding only clears the locally stored token and always reports 0. The saved userName
        // stays, but getAccountName reads it only while the stored token is unexpired.
        AccessTokenKeeper.clear(FrameworksApplication.getInstance());
        AirAccountUnbindEvent airEvent = new AirAccountUnbindEvent(eventId);
        airEvent.setErrorCode(0);
        EventBus.getDefault().post(airEvent);
    }

    @Override
    public void updateToken(int eventId, Activity activity) {
        Oauth2AccessToken mOauth2AccessToken = AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance());
        String refreshToken = mOauth2AccessToken.getRefreshToken();
        // A refresh is tried only when a refresh token is stored. The listener ignores both the
        // response and any error, so nothing is posted for eventId.
        if (!TextUtils.isEmpty(refreshToken)) {
            AccessTokenKeeper.refreshToken("YOUR_WEIBO_APP_KEY", activity, new RequestListener() {

                @Override
                public void onComplete(String response) {
                }

                @Override
                public void onWeiboException(WeiboException e) {
                }

            });
        }
    }

    @Override
    public void onLoginResult(int requestCode, int resultCode,
                              Intent data) {
        // Forwards the result only during a pending bind, while the handler is set.
        if (mWbSsoHandler != null) {
            mWbSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public String getAccountName() {
        Oauth2AccessToken mWbAccessToken = AccessTokenKeeper
                .readAccessToken(FrameworksApplication.getInstance());
        String mAccountName = null;
        if (mWbAccessToken.getExpiresTime() > System
                .currentTimeMillis()) {
            mAccountName = SharedPreferenceUtils.getString("userName", "");
            // 判断，如果存储的用户名userName 为空，就显示uid
            if (mAccountName == null || mAccountName.equals("")) {
                mAccountName = mWbAccessToken.getUid();
            }
        }
        return mAccountName;
    }
}

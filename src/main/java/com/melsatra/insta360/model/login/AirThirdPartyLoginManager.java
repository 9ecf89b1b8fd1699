/*
 * Drives a three-step third-party sign-in (authorize, fetch token, fetch profile) over the default
 * EventBus and reports one combined outcome. A caller picks a platform with setPlatform, calls
 * auth with an id, and forwards activity results. Each platform posts step events, which the
 * subscriber methods here match against the stored id and answer by starting the next step. The
 * last step, or any failure, ends in a single AirThirdPartyLoginOverallGetPlatformInfoEvent
 * carrying the id, an error code and, on success, name, token, avatar and raw user data.
 */
package com.melsatra.insta360.model.login;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.insta360.event.AirThirdPartyLoginAuthEvent;
import com.melsatra.insta360.event.AirThirdPartyLoginGetPlatformInfoEvent;
import com.melsatra.insta360.event.AirThirdPartyLoginGetTokenEvent;
import com.melsatra.insta360.event.AirThirdPartyLoginOverallGetPlatformInfoEvent;
import com.melsatra.insta360.frameworks.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AirThirdPartyLoginManager {

    /**
     * Only facebook and wechat map to a platform; setPlatform rejects email.
     */
    public enum LoginPlatform {
        facebook,
        wechat,
        email
    }

    private static Logger sLogger = Logger.getLogger(AirThirdPartyLoginManager.class);
    /**
     * Lazily created singleton; the constructor registers it on the bus, so the subscriber methods
     * below are live from the first getInstance call onward.
     */
    private static AirThirdPartyLoginManager sInstance;
    private BaseLoginPlatform mLoginPlatform;
    /**
     * Id of the latest auth call; step events with any other id are ignored, so callbacks from an
     * earlier attempt cannot advance the current one.
     */
    private int mEventId;

    private AirThirdPartyLoginManager() {
        EventBus.getDefault().register(this);
    }

    public static AirThirdPartyLoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new AirThirdPartyLoginManager();
        }
        return sInstance;
    }

    /**
     * The email platform has no third-party auth (an email signs in on the account screens), so
     * it is refused here rather than leaving the previous platform (or null) for auth.
     */
    public AirThirdPartyLoginManager setPlatform(Activity activity, LoginPlatform loginPlatform) {
        switch (loginPlatform) {
            case facebook:
                mLoginPlatform = new FacebookLoginPlatform(activity);

                break;
            case wechat:
                mLoginPlatform = new WechatLoginPlatform();
                break;
            default:
                throw new IllegalArgumentException("No third-party login for " + loginPlatform);
        }

        // Only the Wechat platform declares a subscriber method, for the Wechat app's reply, so it
        // alone is registered; the isRegistered check prevents a double registration.
        if (!EventBus.getDefault().isRegistered(mLoginPlatform)
                && mLoginPlatform instanceof WechatLoginPlatform) {
            EventBus.getDefault().register(mLoginPlatform);
        }

        // Returns the singleton so calls can chain, e.g. getInstance().setPlatform(activity,
        // wechat).auth(7).
        return sInstance;
    }

    public void auth(int eventId) {
        mEventId = eventId;
        // Throws NullPointerException when setPlatform was never called.
        mLoginPlatform.auth(eventId);
    }

    /**
     * The host activity has to forward its results here, since the Facebook login finishes through
     * them; before any setPlatform the call is dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mLoginPlatform != null) {
            mLoginPlatform.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * BACKGROUND delivery keeps these handlers off the main thread, which matters because Wechat's
     * getToken and getThirdPlatformInfo, started from here, make blocking HTTP calls.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAirThirdPartyLoginAuthEvent(AirThirdPartyLoginAuthEvent event) {
        if (event.getEventId() == mEventId) {
            switch (event.getErrorCode()) {
                // Authorization done; the chain moves to the token step with the same id.
                case 0:
                    sLogger.d("third auth recieve onThirdAuthEvent ok");
                    mLoginPlatform.getToken(mEventId);
                    break;
                // -18000 is the value both platforms post for a user cancel; it is passed through
                // unchanged so callers can tell a cancel from a failure.
                case -18000:
                    sLogger.d("third auth recieve onThirdAuthEvent cancel");
                    // Every terminal branch in these handlers unregisters the platform, ending its
                    // subscription for this attempt.
                    EventBus.getDefault().unregister(mLoginPlatform);
                    AirThirdPartyLoginOverallGetPlatformInfoEvent airCancelEvent = new AirThirdPartyLoginOverallGetPlatformInfoEvent(mEventId);
                    airCancelEvent.setErrorCode(-18000);
                    EventBus.getDefault().post(airCancelEvent);
                    break;
                default:
                    sLogger.d("third auth recieve onThirdAuthEvent error");
                    EventBus.getDefault().unregister(mLoginPlatform);
                    AirThirdPartyLoginOverallGetPlatformInfoEvent airErrorEvent = new AirThirdPartyLoginOverallGetPlatformInfoEvent(mEventId);
                    airErrorEvent.setErrorCode(event.getErrorCode());
                    EventBus.getDefault().post(airErrorEvent);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAirThirdPartyLoginGetTokenEvent(AirThirdPartyLoginGetTokenEvent event) {
        if (event.getEventId() == mEventId) {
            switch (event.getErrorCode()) {
                // Token in hand; the profile request is the last step.
                case 0:
                    sLogger.d("third auth recieve AirThirdLoginGetTokenEvent ok");
                    mLoginPlatform.getThirdPlatformInfo(mEventId);
                    break;
                default:
                    sLogger.d("third auth recieve AirThirdLoginGetTokenEvent error");
                    EventBus.getDefault().unregister(mLoginPlatform);
                    AirThirdPartyLoginOverallGetPlatformInfoEvent airErrorEvent = new AirThirdPartyLoginOverallGetPlatformInfoEvent(mEventId);
                    airErrorEvent.setErrorCode(event.getErrorCode());
                    EventBus.getDefault().post(airErrorEvent);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAirThirdPartyLoginGetPlatformInfoEvent(AirThirdPartyLoginGetPlatformInfoEvent event) {
        if (event.getEventId() == mEventId) {
            switch (event.getErrorCode()) {
                case 0:
                    sLogger.d("third auth receive AirThirdLoginGetPlatformInfoEvent ok");
                    EventBus.getDefault().unregister(mLoginPlatform);
                    // Copies the profile fields into the combined event, the only event callers
                    // need to listen for.
                    AirThirdPartyLoginOverallGetPlatformInfoEvent airEvent = new AirThirdPartyLoginOverallGetPlatformInfoEvent(mEventId);
                    airEvent.mBindName = event.mBindName;
                    airEvent.mToken = event.mToken;
                    airEvent.mAvatar = event.mAvatar;
                    airEvent.mUserData = event.mUserData;
                    airEvent.setErrorCode(0);
                    EventBus.getDefault().post(airEvent);
                    break;
                default:
                    sLogger.d("third auth receive AirThirdLoginGetPlatformInfoEvent error");
                    EventBus.getDefault().unregister(mLoginPlatform);
                    AirThirdPartyLoginOverallGetPlatformInfoEvent airErrorEvent = new AirThirdPartyLoginOverallGetPlatformInfoEvent(mEventId);
                    airErrorEvent.setErrorCode(event.getErrorCode());
                    EventBus.getDefault().post(airErrorEvent);
            }
        }
    }
}

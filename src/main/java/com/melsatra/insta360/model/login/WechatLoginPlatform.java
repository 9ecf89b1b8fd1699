/*
 * Implements the platform steps against Wechat's OAuth flow. auth sends an authorization request
 * through the Wechat app with a random state. The app's reply reaches this object as a bus event,
 * which is why the manager registers it; the subscriber stores the returned code and state and
 * posts an auth event under the saved id. getToken then exchanges the code for an access token and
 * openid over HTTP, but only when the returned state equals the one sent. getThirdPlatformInfo
 * uses that pair to fetch the profile. Fields carry data between these calls, so they must run in
 * that order on one instance.
 */
package com.melsatra.insta360.model.login;

import android.content.Intent;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.event.AirThirdPartyLoginAuthEvent;
import com.melsatra.insta360.event.AirThirdPartyLoginGetPlatformInfoEvent;
import com.melsatra.insta360.event.AirThirdPartyLoginGetTokenEvent;
import com.melsatra.insta360.event.AirThirdPartyLoginWechatAuthResponseEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.IOException;
import java.security.SecureRandom;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class WechatLoginPlatform implements BaseLoginPlatform {

    private static Logger sLogger = Logger.getLogger(WechatLoginPlatform.class);
    /**
     * Code and state from the Wechat app's reply, set by the bus subscriber below and read by
     * getToken.
     */
    private String mCode, mState;
    /**
     * Filled by getToken and used by getThirdPlatformInfo to build the profile request.
     */
    private String mAccess_token, mOpenid;
    /**
     * State sent with the last request; it is cleared after one match, so a reply can be used for
     * only one token exchange.
     */
    private String mAuthState;
    /**
     * Saved by auth so the reply event, handled below, can be tagged with the id the manager
     * expects.
     */
    private int mEventId;

    public WechatLoginPlatform() {
    }

    @Override
    public void auth(int eventId) {
        mEventId = eventId;

        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope is what the userinfo call in the last step relies on.
        req.scope = "snsapi_userinfo";
        mAuthState = newAuthState();
        req.state = mAuthState;
        // Returns at once; the result arrives later as AirThirdPartyLoginWechatAuthResponseEvent.
        Groups.getInstance().getWXApi().sendReq(req);
    }

    /**
     * Builds a fixed prefix plus 32 lowercase hex digits from 16 random bytes. With %02x the byte
     * 0x0a becomes "0a" and the byte -1 becomes "ff", so every byte adds exactly two characters.
     */
    private static String newAuthState() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder("insta360air_auth_");
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    @Override
    public void getToken(int eventId) {
        mEventId = eventId;
        // Compares the state returned by Wechat with the one sent; with no pending state or a
        // different one, the method returns without a request or an event.
        if (mAuthState != null && mAuthState.equals(mState)) {
            mAuthState = null;
            String serverURL = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID" +
                    "&secret=YOUR_WECHAT_APP_SECRET" +
                    "&code=" + mCode +
                    "&grant_type=authorization_code";
            HttpGet httpRequest = new HttpGet(serverURL);

            HttpResponse httpResponse = null;

            try {
                // Blocking request, run on the background thread of the manager's bus handler.
                httpResponse = new DefaultHttpClient().execute(httpRequest);
            } catch (IOException e) {
                e.printStackTrace();
                AirThirdPartyLoginGetTokenEvent event = new AirThirdPartyLoginGetTokenEvent(eventId);
                // A network failure is reported with the Wechat SDK's ERR_COMM code, so the
                // manager sees a nonzero error.
                event.setErrorCode(BaseResp.ErrCode.ERR_COMM);
                EventBus.getDefault().post(event);
                return;
            }

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                try {
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    sLogger.d("third auth Wechat getToken success");
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A reply without access_token is treated as a failure even with status
                        // 200; openid is optional.
                        if (jsonObject.has("access_token")) {
                            mAccess_token = jsonObject.getString("access_token");
                        } else {
                            AirThirdPartyLoginGetTokenEvent errorEvent = new AirThirdPartyLoginGetTokenEvent(eventId);
                            errorEvent.setErrorCode(BaseResp.ErrCode.ERR_COMM);
                            EventBus.getDefault().post(errorEvent);
                            return;
                        }
                        if (jsonObject.has("openid")) {
                            mOpenid = jsonObject.getString("openid");
                        }
                        AirThirdPartyLoginGetTokenEvent event = new AirThirdPartyLoginGetTokenEvent(eventId);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                sLogger.d("third auth Wechat getToken fail error code: " + httpResponse.getStatusLine().getStatusCode());
                AirThirdPartyLoginGetTokenEvent event = new AirThirdPartyLoginGetTokenEvent(eventId);
                // For any non-200 status, the HTTP status itself becomes the error code, e.g. 500.
                event.setErrorCode(httpResponse.getStatusLine().getStatusCode());
                EventBus.getDefault().post(event);
            }
        }
    }

    @Override
    public void getThirdPlatformInfo(int eventId) {
        String serverURL = "https://api.weixin.qq.com/sns/userinfo?access_token=" + mAccess_token +
                "&openid=" + mOpenid;
        HttpGet httpRequest = new HttpGet(serverURL);

        HttpResponse httpResponse = null;

        try {
            httpResponse = new DefaultHttpClient().execute(httpRequest);
        } catch (IOException e) {
            e.printStackTrace();
            AirThirdPartyLoginGetPlatformInfoEvent event = new AirThirdPartyLoginGetPlatformInfoEvent(eventId);
            event.setErrorCode(BaseResp.ErrCode.ERR_COMM);
            EventBus.getDefault().post(event);
            return;
        }

        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            try {
                String result = EntityUtils.toString(httpResponse.getEntity());
                // EntityUtils decodes a body that names no charset as ISO-8859-1. Encoding back to
                // ISO-8859-1 recovers the raw bytes, which are then read as UTF-8 so non-Latin
                // nicknames survive.
                sLogger.d("third auth Wechat getThirdPlatformInfo success result: " + new String(result.getBytes("ISO-8859-1"), "UTF-8"));
                try {
                    JSONObject jsonObject = new JSONObject(new String(result.getBytes("ISO-8859-1"), "UTF-8"));
                    String nickname = null, unionid = null, avatar = null;
                    if (jsonObject.has("nickname")) {
                        nickname = jsonObject.getString("nickname");
                    }
                    if (jsonObject.has("unionid")) {
                        unionid = jsonObject.getString("unionid");
                    }
                    if (jsonObject.has("headimgurl")) {
                        avatar = jsonObject.getString("headimgurl");
                    }
                    AirThirdPartyLoginGetPlatformInfoEvent event = new AirThirdPartyLoginGetPlatformInfoEvent(eventId);
                    event.setErrorCode(0);
                    event.mBindName = nickname;
                    // unionid, not openid, is passed as the token; any missing field stays null.
                    event.mToken = unionid;
                    event.mAvatar = avatar;
                    event.mUserData = jsonObject.toString();
                    EventBus.getDefault().post(event);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            sLogger.d("third auth Wechat getThirdPlatformInfo fail error code: " + httpResponse.getStatusLine().getStatusCode());
            AirThirdPartyLoginGetPlatformInfoEvent event = new AirThirdPartyLoginGetPlatformInfoEvent(eventId);
            event.setErrorCode(httpResponse.getStatusLine().getStatusCode());
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Nothing to do here: the Wechat reply arrives as a bus event, not an activity result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAirThirdPartyLoginWechatAuthResponseEvent(AirThirdPartyLoginWechatAuthResponseEvent event) {
        // Maps the Wechat reply to an auth event under the id saved by auth. Success stores code
        // and state for getToken, a user cancel becomes -18000 as on Facebook, and other codes
        // pass through unchanged.
        if (event.getErrorCode() == 0) {
            mCode = event.mCode;
            mState = event.mState;
            AirThirdPartyLoginAuthEvent authEvent = new AirThirdPartyLoginAuthEvent(mEventId);
            authEvent.setErrorCode(0);
            EventBus.getDefault().post(authEvent);
        } else if (event.getErrorCode() == BaseResp.ErrCode.ERR_USER_CANCEL) {
            AirThirdPartyLoginAuthEvent authEvent = new AirThirdPartyLoginAuthEvent(mEventId);
            authEvent.setErrorCode(-18000);
            EventBus.getDefault().post(authEvent);
        } else {
            AirThirdPartyLoginAuthEvent authEvent = new AirThirdPartyLoginAuthEvent(mEventId);
            authEvent.setErrorCode(event.getErrorCode());
            EventBus.getDefault().post(authEvent);
        }
    }
}

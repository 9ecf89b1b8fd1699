/*
 * Receives WeChat SDK callbacks: handleIntent on the shared IWXAPI calls onReq or onResp, and each
 * one closes the activity. A successful SendAuth response whose state starts with the app prefix
 * posts an auth event on the default EventBus, with error 0, the code and the state. A successful
 * response with any other state posts nothing, and a failed one posts the SDK error code. Other
 * response types only close the activity.
 */
package com.melsatra.insta360one.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.event.AirThirdPartyLoginWechatAuthResponseEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static Logger mLogger = Logger.getLogger(WXEntryActivity.class);
    public static final String TAG = WXEntryActivity.class.getSimpleName();

    /**
     * Taken from the Groups singleton when the activity is constructed.
     */
    private IWXAPI mWxapi = Groups.getInstance().getWXApi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Intents delivered to an existing instance go through the SDK the same way as in
        // onCreate.
        mWxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // finish() only schedules closing, so the event posting below still runs.
        finish();

        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;

            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                String state = resp.state;

                // Only responses to this app's auth request ("insta360air_auth_" and a random
                // suffix, which WechatLoginPlatform checks in full) go on. state is assumed
                // non-null here.
                if (state.startsWith("insta360air_auth_")) {
                    String code = resp.code;

                    AirThirdPartyLoginWechatAuthResponseEvent authCodeResponseEvent = new AirThirdPartyLoginWechatAuthResponseEvent(FrameworksApplication.getInstance().getEventId());
                    authCodeResponseEvent.setErrorCode(0);
                    authCodeResponseEvent.mCode = code;
                    authCodeResponseEvent.mState = state;
                    
                    EventBus.getDefault().post(authCodeResponseEvent);
                }

            } else {
                // A failed auth response posts an event carrying the SDK error code, without
                // setting code or state.
                AirThirdPartyLoginWechatAuthResponseEvent authCodeResponseEvent = new AirThirdPartyLoginWechatAuthResponseEvent(FrameworksApplication.getInstance().getEventId());
                authCodeResponseEvent.setErrorCode(resp.errCode);
                EventBus.getDefault().post(authCodeResponseEvent);
            }
        }
    }

}

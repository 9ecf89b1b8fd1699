/*
 * Second step of binding a third-party login to an email. It receives the platform, token, bind
 * name, email (as "userName") and avatar as extras, asks for a password, and sends the same bind
 * request through AirAccountController, this time with the password. Replies are matched by event
 * id. Success builds the LoginUser, posts the settings and login-status events, and finishes with
 * result 1008, which the email step's onActivityResult passes on. Failures show a toast and
 * re-enable the form.
 */
package com.melsatra.insta360one.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengUserAnalytics;
import com.melsatra.insta360one.event.AirAccountDoBindEvent;
import com.melsatra.insta360one.event.AirSettingUpdateEvent;
import com.melsatra.insta360one.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360one.event.EdittextChangeEvent;
import com.melsatra.insta360one.model.account.LoginUser;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.login.AirThirdPartyLoginManager;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.ErrorCodeUtils;
import com.melsatra.insta360one.util.KeyboardUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_account_bind_email_with_pwd)
public class AccountBindEmailWithPwdActivity extends BaseActivity {

    private enum State {
        ENABLE,
        DISABLE,
    }

    @Bind(R.id.account_bind_email_with_pwd_et_pwd)
    AccountEditText mEtPwd;
    @Bind(R.id.account_bind_email_with_pwd_btn_ok)
    Button mBtnOk;
    @Bind(R.id.account_bind_email_with_pwd_tv_title)
    TextView mTvTitle;

    private int mEventId;
    private AirThirdPartyLoginManager.LoginPlatform mPlatform;
    private String mToken;
    private String mBindName;
    private String mUserName;
    private String mPwd;
    private String mAvatar;

    private State mState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData also sets the starting ENABLE state and refreshes the views, so this screen
        // needs no separate initUI step.
        initData();
    }

    protected void initData() {
        Intent it = getIntent();
        mToken = it.getStringExtra("token");
        mBindName = it.getStringExtra("bindName");
        mPlatform = (AirThirdPartyLoginManager.LoginPlatform)it.getSerializableExtra("platform");
        mUserName = it.getStringExtra("userName");
        mAvatar = it.getStringExtra("avatar");
        mState = State.ENABLE;
        updateUI();
    }

    private void updateUI(){
        switch (mState) {
            case ENABLE:
                mEtPwd.setEnabled(true);
                // The OK button is enabled only while the password field is non-empty.
                mBtnOk.setEnabled(mEtPwd.getText().isEmpty() ? false : true);
                break;
            case DISABLE:
                mEtPwd.setEnabled(false);
                mBtnOk.setEnabled(false);
                break;
        }
    }

    @OnClick(R.id.account_bind_email_with_pwd_btn_ok)
    public void doBind(View v){
        mPwd = mEtPwd.getText();

        KeyboardUtils.hideKeyboard(this);

        // Only emptiness is checked; the password is sent as typed.
        if(mPwd.isEmpty()) {
            AirToast airToast = new AirToast().setInfoText(R.string.pwd_null);
            showToast(airToast);
        } else {
            // Same request as the email step, except that mUserName carries the email passed in
            // and mPwd fills the password argument. A new event id lets the reply be matched
            // below.
            mEventId = AirApplication.getInstance().getEventId();
            AirAccountController.getInstance().doBind(mEventId, mPlatform.name(), mToken, mBindName, mUserName, "one", mPwd,mAvatar);
            mState = State.DISABLE;
            updateUI();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        mState = State.ENABLE;
        updateUI();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountDoBindEvent(AirAccountDoBindEvent event) {
        // Only the reply to this screen's latest request, matched by event id, is handled.
        if(mEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            // Unlike the email step, there are no cases for 1002 or 1009, so those codes fall
            // through to the default toast.
            case 0:
                UmengUserAnalytics.countSignupSuccessWay(mPlatform);
                LoginUser.build(event.mAccount,event.mToken,event.mUid, event.mPasswordTag);
                EventBus.getDefault().post(new AirSettingUpdateEvent(-107));
                EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(
                        AirApplication.getInstance().getEventId()));

                // 绑定成功，跳转到上一个Activity
                setResult(1008);
                finish();
                break;
            case -9998:
                AirToast airToast = new AirToast().setInfoText(R.string.network_error).setErrorCode(-9998);
                showToast(airToast);
                mState = State.ENABLE;
                updateUI();
                break;
            default:
                AirToast airApiToast = new AirToast().setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode())).setErrorCode(event.getErrorCode());
                showToast(airApiToast);
                mState = State.ENABLE;
                updateUI();
                break;
        }
    }
}

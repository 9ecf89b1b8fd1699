/*
 * Sign-in screen for the account passed in the launching intent. The password goes to
 * AirAccountController together with a new event id, and replies arrive as AirAccountSignInEvent
 * on the main thread. Only a reply whose id matches mEventId is handled. mState drives the button:
 * DISABLE while a request is pending and ENABLE otherwise, with ENABLE also requiring a non-empty
 * password. Any edit in the password widget posts EdittextChangeEvent, which sets ENABLE and
 * re-checks the button.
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
import com.melsatra.insta360one.event.AirAccountSignInEvent;
import com.melsatra.insta360one.event.AirSettingUpdateEvent;
import com.melsatra.insta360one.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360one.event.EdittextChangeEvent;
import com.melsatra.insta360one.model.account.LoginUser;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.ErrorCodeUtils;
import com.melsatra.insta360one.util.KeyboardUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_account_signin)
public class AccountSigninActivity extends BaseActivity {

    @Bind(R.id.account_signin_tv_account)
    TextView mTvAccount;
    @Bind(R.id.account_signin_et_pwd)
    AccountEditText mEtPwd;
    @Bind(R.id.account_signin_btn_signin)
    Button mBtnSignIn;

    private String mAccount;

    /**
     * Id of the latest sign-in request; a reply carrying any other id, such as one from an earlier
     * request, is ignored.
     */
    private int mEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        initData();
    }

    protected void initUI() {
        // Starts enabled, but while the password is still empty updateUI leaves the button
        // disabled.
        mState = State.ENABLE;
        updateUI();
    }

    protected void initData() {
        // The account from the "account" extra is shown in the title and reused for signIn and
        // LoginUser.build.
        mAccount = getIntent().getStringExtra("account");
        mTvAccount.setText(getString(R.string.signup_email_title, mAccount));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1012 is the request code used when opening the reset screen; if that screen returns
        // result code 1009, this screen closes too.
        if (requestCode == 1012 && resultCode == 1009) {
            finish();
        }
    }

    private void updateUI() {
        // For example, ENABLE with password "abc" shows the plain login label on an enabled
        // button, while DISABLE appends "..." and disables the button whatever the text is.
        switch (mState) {
            case DISABLE:
                mBtnSignIn.setText(getString(R.string.login) + "...");
                mBtnSignIn.setEnabled(false);
                break;
            case ENABLE:
                mBtnSignIn.setText(getString(R.string.login));
                if (mEtPwd.getText().isEmpty()) {
                    mBtnSignIn.setEnabled(false);
                } else {
                    mBtnSignIn.setEnabled(true);
                }
                break;
        }
    }

    @OnClick(R.id.signIn_tv_reset_pwd)
    public void onClickResetPasswordEntry(View view) {
        UmengUserAnalytics.countForgetPwd();
        Intent intent = new Intent(AccountSigninActivity.this, AccountResetPasswordActivity.class);
        startActivityForResult(intent, 1012);
    }

    @OnClick(R.id.account_signin_btn_signin)
    public void doSignin(View view) {
        String password = mEtPwd.getText();
        // An empty password shows a toast and sends no request.
        if (password.isEmpty()) {
            AirToast airToast = new AirToast().setInfoText(R.string.pwd_null);
            showToast(airToast);
            return;
        }

        KeyboardUtils.hideKeyboard(AccountSigninActivity.this);
        // Every attempt takes a new id from the application, so a reply can be matched to the
        // request that asked for it.
        mEventId = AirApplication.getInstance().getEventId();
        AirAccountController.getInstance().signIn(mEventId, mAccount, password);
        // The button is disabled after sending, until a reply or an edit sets ENABLE again.
        mState = State.DISABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        // This also runs while a request is pending, so any edit re-enables the button before the
        // reply arrives.
        mState = State.ENABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountSignInEvent(AirAccountSignInEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            // On error code 0, the logged-in user is built from the reply's token, uid and
            // password tag, settings and login-status listeners are notified, result 1007 is
            // returned to the caller, and the screen closes.
            case 0:
                LoginUser.build(mAccount, event.mToken, event.mUid, event.mPasswordTag);
                EventBus.getDefault().post(new AirSettingUpdateEvent(-107));
                EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AirApplication.getInstance().getEventId()));
                setResult(1007);
                finish();
                UmengUserAnalytics.countLoginSuccess();
                break;
            // -9998 is paired with the network error text; the button is re-enabled so the user
            // can try again.
            case -9998:
                AirToast airToast = new AirToast().setInfoText(R.string.network_error).setErrorCode(-9998);
                showToast(airToast);
                mState = State.ENABLE;
                updateUI();
                UmengUserAnalytics.countLoginFail("Network error");
                break;
            // Other codes are mapped to a message id through ErrorCodeUtils, and the event's error
            // message goes to analytics.
            default:
                AirToast apiAirToast = new AirToast().setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode())).setErrorCode(event.getErrorCode());
                showToast(apiAirToast);
                mState = State.ENABLE;
                updateUI();
                UmengUserAnalytics.countLoginFail(event.mErrorMsg);
                break;
        }
    }

    private enum State {
        ENABLE,
        DISABLE,
    }

    /**
     * Set in initUI before updateUI first reads it; the switch there cannot handle null.
     */
    private State mState;

}

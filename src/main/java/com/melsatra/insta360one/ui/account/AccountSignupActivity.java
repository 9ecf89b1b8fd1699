/*
 * Handles the password step of e-mail sign-up for the address passed in the "account" extra.
 * doSignup checks the password locally, sends a signup request tagged with a fresh event id, and
 * disables the form. Only an AirAccountSignupEvent carrying the same id is acted on. On success
 * the login is stored, a login change is announced on the bus, and a success screen is opened for
 * a result; when that screen returns 1012, this activity passes 1012 to its own caller and
 * finishes.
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
import com.melsatra.insta360one.event.AirAccountSignupEvent;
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

@LayoutId(R.layout.activity_account_signup)
public class AccountSignupActivity extends BaseActivity {
    @Bind(R.id.account_signup_tv_account)
    TextView mTvAccount;
    @Bind(R.id.account_signup_et_password)
    AccountEditText mEtPwd;
    @Bind(R.id.account_signup_btn_signup)
    Button mBtnSignup;

    private int mEventId;
    /**
     * Stays null until initData runs, and a switch on a null enum throws, so updateUI must not be
     * called before initData.
     */
    private State mState;
    /**
     * Address taken from the intent; it is shown on screen, sent with the password, and used to
     * build the login on success.
     */
    private String mAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1015 && resultCode == 1012) {
            // Passes the success screen's 1012 result on to this activity's caller before
            // finishing.
            setResult(1012);
            finish();
        }
    }

    protected void initData() {
        mAccount = getIntent().getStringExtra("account");
        mTvAccount.setText(getString(R.string.signin_email_title, mAccount));
        mState = State.ENABLE;
        updateUI();
    }

    private void updateUI() {
        switch (mState) {
            case ENABLE: {
                mEtPwd.setEnabled(true);
                // The button is enabled only when the password is non-empty; its length and
                // allowed characters are checked on click.
                if (!mEtPwd.getText().isEmpty()) {
                    mBtnSignup.setEnabled(true);
                } else {
                    mBtnSignup.setEnabled(false);
                }
                break;
            }
            case DISABLE: {
                mEtPwd.setEnabled(false);
                mBtnSignup.setEnabled(false);
                break;
            }
        }
    }

    @OnClick(R.id.account_signup_btn_signup)
    public void doSignup(View view) {
        UmengUserAnalytics.countSignupWithEmail();
        String password = mEtPwd.getText();
        KeyboardUtils.hideKeyboard(this);
        // Password must be 8-20 letters, digits or allowed symbols
        if (!password.isEmpty() && password.matches("^[a-zA-Z0-9\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\\\,\\.\\|\\?]{8,20}$")) {
            mEventId = AirApplication.getInstance().getEventId();
            AirAccountController.getInstance().signup(mEventId, mAccount, password, "one");
            mState = State.DISABLE;
            updateUI();
        } else {
            AirToast airToast = new AirToast().setInfoText(getString(R.string.pwd_error));
            showToast(airToast);
            UmengUserAnalytics.countSignupWithEmailFail("PasswordFormatError");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        mState = State.ENABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountSignupEvent(AirAccountSignupEvent event) {
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                // The return here works like break, because nothing follows the switch.
                case -9998:
                    AirToast airToast = new AirToast().setInfoText(R.string.network_error).setErrorCode(-9998);
                    showToast(airToast);
                    mState = State.ENABLE;
                    updateUI();
                    UmengUserAnalytics.countSignupWithEmailFail("NetworkError");
                    return;
                case 0:
                    UmengUserAnalytics.countSignupWithEmailSuccess();
                    UmengUserAnalytics.countSignupSuccessWay(AirThirdPartyLoginManager.LoginPlatform.email);
                    // The login is built from mAccount, the address this screen was opened with,
                    // together with the token, uid and password tag from the event.
                    LoginUser.build(mAccount, event.mToken, event.mUid, event.mPasswordTag);
                    EventBus.getDefault().post(new AirSettingUpdateEvent(-107));
                    EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AirApplication.getInstance().getEventId()));
                    Intent intent = new Intent(this, AccountSuccessActivity.class);
                    intent.putExtra("activity", "activity_signup");
                    // The form stays disabled. The success screen's 1012 result under request code
                    // 1015 is handled in onActivityResult.
                    startActivityForResult(intent, 1015);
                    break;
                default:
                    AirToast airApiToast = new AirToast()
                            .setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode()))
                            .setErrorCode(event.getErrorCode());
                    showToast(airApiToast);
                    mState = State.ENABLE;
                    updateUI();
                    // The server's error message is recorded as the failure reason.
                    UmengUserAnalytics.countSignupWithEmailFail(event.mErrorMsg);
                    break;
            }
        }
    }

    private enum State {
        ENABLE,
        DISABLE
    }
}

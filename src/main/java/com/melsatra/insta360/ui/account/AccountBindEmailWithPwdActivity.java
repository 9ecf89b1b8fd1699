/*
 * Second step of third-party email binding, reached when the chosen email already has a password
 * account. The intent supplies the platform, token, bind name, email (as userName) and avatar. The
 * user enters the password, and the OK button sends everything to AirAccountController with a new
 * event id, then disables the input. The matching AirAccountDoBindEvent either stores the login
 * and returns result 1008, which AccountBindEmailActivity passes on, or shows an error and
 * re-enables the input.
 */
package com.melsatra.insta360.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengUserAnalytics;
import com.melsatra.insta360.event.AirAccountDoBindEvent;
import com.melsatra.insta360.event.AirSettingUpdateEvent;
import com.melsatra.insta360.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.event.EdittextChangeEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.model.login.AirThirdPartyLoginManager;
import com.melsatra.insta360.ui.view.HeaderBar;
import com.melsatra.insta360.util.ErrorCodeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountBindEmailWithPwdActivity extends FrameworksActivity {

    private enum State {
        ENABLE,
        DISABLE,
    }

    AccountEditText mEtPwd;
    Button mBtnOk;
    TextView mTvTitle;

    private State mState;

    private AirThirdPartyLoginManager.LoginPlatform mPlatform;
    private String mToken;
    private String mBindName;
    private String mUserName;
    private String mPwd;
    private String mAvatar;

    /**
     * Id of the pending bind request. Result events with any other id are ignored.
     */
    private int mEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_bind_email_with_pwd);
        final AccountEditText etPwd = (AccountEditText) findViewById(R.id.account_bind_email_with_pwd_et_pwd);
        etPwd.setHint(FrameworksStringUtils.getInstance().getString(R.string.input_pwd));
        final TextView tvOk = (TextView) findViewById(R.id.account_bind_email_with_pwd_btn_ok);
        tvOk.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));

        mBtnOk = (Button) findViewById(R.id.account_bind_email_with_pwd_btn_ok);
        mEtPwd = (AccountEditText) findViewById(R.id.account_bind_email_with_pwd_et_pwd);
        mTvTitle = (TextView) findViewById(R.id.account_bind_email_with_pwd_tv_title);
        HeaderBar headerBar = (HeaderBar) findViewById(R.id.headerBar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.merge_account));

        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty password only shows a toast; a non-empty one starts a bind that
                // includes the password. The request id is replaced on each attempt, so earlier
                // replies no longer match.
                mPwd = mEtPwd.getText();

                KeyboardUtils.hideKeyboard(AccountBindEmailWithPwdActivity.this);

                if (mPwd.isEmpty()) {
                    AirToast airToast = new AirToast().setInfoText(R.string.pwd_null);
                    showToast(airToast);
                } else {
                    mEventId = FrameworksApplication.getInstance().getEventId();
                    AirAccountController.getInstance().doBind(mEventId, mPlatform.name(), mToken,
                            mBindName, mUserName, "one_android", mPwd, mAvatar);

                    mState = State.DISABLE;
                    updateUI();
                }
            }
        });

        // initData sets the state and calls updateUI, so it must run after mEtPwd and mBtnOk are
        // looked up.
        initData();
    }

    protected void initData() {
        Intent intent = getIntent();
        mToken = intent.getStringExtra("token");
        mBindName = intent.getStringExtra("bindName");
        mPlatform = (AirThirdPartyLoginManager.LoginPlatform) intent.getSerializableExtra("platform");
        mUserName = intent.getStringExtra("userName");
        mAvatar = intent.getStringExtra("avatar");

        mState = State.ENABLE;
        updateUI();
    }

    /**
     * ENABLE keeps the OK button off until the password field has text. DISABLE freezes both views
     * while a request is pending.
     */
    private void updateUI() {
        switch (mState) {
            case ENABLE:
                mEtPwd.setEnabled(true);
                mBtnOk.setEnabled(mEtPwd.getText().isEmpty() ? false : true);
                break;
            case DISABLE:
                mEtPwd.setEnabled(false);
                mBtnOk.setEnabled(false);
                break;
        }
    }

    /**
     * Any edit-text change event, whichever field posted it, resets the state to ENABLE and
     * recomputes the button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        mState = State.ENABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountDoBindEvent(AirAccountDoBindEvent event) {
        // Only the reply to the latest request is handled. Network errors and server errors both
        // show a toast and re-enable the input so the user can retry.
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                // 网络错误
                case FrameworksAppConstants.ErrorCode.NETWORK_ERROR:
                    AirToast airToast = new AirToast().setInfoText(R.string.network_error).setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                    showToast(airToast);
                    mState = State.ENABLE;
                    updateUI();
                    break;
                case 0:
                    UmengUserAnalytics.countSignupSuccessWay(mPlatform);
                    LoginUser.build(event.mAccount, event.mToken, event.mUid, event.mPasswordTag, event.mAvatar);
                    EventBus.getDefault().post(new AirSettingUpdateEvent(-107));
                    EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(FrameworksApplication.getInstance().getEventId()));

                    // 1008 is the success result that AccountBindEmailActivity watches for under
                    // request code 1010.
                    setResult(1008);
                    finish();

                    break;
                default:
                    AirToast airApiToast = new AirToast().setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode())).setErrorCode(event.getErrorCode());
                    showToast(airApiToast);
                    mState = State.ENABLE;
                    updateUI();
            }
        }
    }

}

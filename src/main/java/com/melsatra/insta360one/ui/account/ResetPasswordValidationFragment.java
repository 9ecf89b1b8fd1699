/*
 * Second step of the password reset: it shows where the captcha was sent and runs a resend
 * countdown on a background thread. It then submits the new password and captcha through
 * AirAccountController. The thread writes mProgress and posts button changes to the UI thread,
 * leaving 60 when it finishes. saveResetInfo stores that value with the email so a later visit can
 * resume it, and clearResetInfo resets both. Replies arrive as event-bus events matched against
 * mEventId. A successful reset stores the login user and opens AccountSuccessActivity; the host
 * finishes when that returns 1009.
 */
package com.melsatra.insta360one.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengUserAnalytics;
import com.melsatra.insta360one.event.AirAccountResetPasswordEvent;
import com.melsatra.insta360one.event.AirAccountSendCaptchaEvent;
import com.melsatra.insta360one.event.AirSettingUpdateEvent;
import com.melsatra.insta360one.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360one.event.EdittextChangeEvent;
import com.melsatra.insta360one.model.account.LoginUser;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.base.BaseFragment;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.ClosableThread;
import com.melsatra.insta360one.util.ErrorCodeUtils;
import com.melsatra.insta360one.util.KeyboardUtils;
import com.melsatra.insta360one.util.SettingPref;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.fragment_reset_password_validation)
public class ResetPasswordValidationFragment extends BaseFragment {

    @Bind(R.id.reset_password_validation_tv_tip)
    TextView mTvTip;
    @Bind(R.id.reset_password_validation_et_captcha)
    AccountEditText mEtCaptcha;
    @Bind(R.id.reset_password_validation_et_password)
    AccountEditText mEtPassword;
    @Bind(R.id.reset_password_validation_btn_send)
    Button mBtnSend;
    @Bind(R.id.reset_password_validation_btn_confirm)
    Button mBtnConfirm;

    private AccountResetPasswordActivity accountResetPasswordActivity;
    private State mState;
    /**
     * Seconds left in the resend countdown as written by the thread; 60 means none is running, and
     * it holds 0 until the thread first writes it.
     */
    private int mProgress;
    private int mEventId;
    /**
     * Newest countdown thread, closed in onDestroy and saveResetInfo.
     */
    public ResetPasswordValidationFragment.CountDownThread countDownThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        initUI();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the countdown, whose loop checks running before every tick.
        if (countDownThread != null)
            countDownThread.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1016 is the request code used when opening AccountSuccessActivity; on result 1009 the
        // host passes the same result up and closes.
        if (requestCode == 1016 && resultCode == 1009) {
            accountResetPasswordActivity.setResult(1009);
            accountResetPasswordActivity.finish();
        }
    }

    public void setParent(AccountResetPasswordActivity accountResetPasswordActivity) {
        this.accountResetPasswordActivity = accountResetPasswordActivity;
    }

    protected void initUI() {
        // Resumes from the saved count; a saved 60 runs the full countdown, as after a fresh
        // captcha mail.
        refreshCountDown();
        mState = State.ENABLE;
        updateUI();
    }

    public void updateUI() {
        switch (mState) {
            case ENABLE:
                // The captcha field is re-enabled only when no countdown is running (mProgress
                // 60); otherwise it keeps its current enabled state.
                if (mProgress == 60) {
                    mEtCaptcha.setEnabled(true);
                }
                mEtPassword.setEnabled(true);
                // Confirm stays disabled while either field is empty.
                if (mEtPassword.getText().isEmpty() || mEtCaptcha.getText().isEmpty()) {
                    mBtnConfirm.setEnabled(false);
                    return;
                }
                mBtnConfirm.setEnabled(true);
                break;
            case DISABLE:
                mEtCaptcha.setEnabled(false);
                mEtPassword.setEnabled(false);
                mBtnConfirm.setEnabled(false);
                break;
        }
    }

    public void refreshCountDown() {
        int countDownNum = SettingPref.getCountDownNum(getActivity());
        // Needs setParent to have run, since the tip reads the stored email from the host.
        mTvTip.setText(getString(R.string.send_verify_code_pre) + " " + accountResetPasswordActivity.getStoredEmail());
        startCountDown(countDownNum);
    }

    private void startCountDown(int countDownNum) {
        countDownThread = new CountDownThread(countDownNum);
        countDownThread.start();
    }

    @OnClick(R.id.reset_password_validation_btn_send)
    public void onSendClick(View view) {
        String email = accountResetPasswordActivity.getStoredEmail();
        // Requests a new captcha mail for the stored email; the form stays locked until the reply,
        // and a success restarts the countdown at 60.
        mEventId = AirApplication.getInstance().getEventId();
        AirAccountController.getInstance().sendCaptcha(mEventId, email, "forgetAccountPassword");
        mState = State.DISABLE;
        updateUI();
    }

    @OnClick(R.id.reset_password_validation_btn_confirm)
    public void onConfirmClick(View view) {
        String email = accountResetPasswordActivity.getStoredEmail();
        String password = mEtPassword.getText();
        String captcha = mEtCaptcha.getText();
        if (captcha.isEmpty()) {
            accountResetPasswordActivity.showToast(new AirToast().setInfoText(R.string.verify_code_null));
            return;
        }
        // The password must be 8 to 20 characters of letters, digits and the listed ASCII
        // punctuation; e.g. 'abc12345' passes, 'abc123' is too short.
        if (password.isEmpty() || !password.matches("^[a-zA-Z0-9\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\\\,\\.\\|\\?]{8,20}$")) {
            UmengUserAnalytics.countResetPwdFail("PasswordFormatError");
            accountResetPasswordActivity.showToast(new AirToast().setInfoText(R.string.pwd_error));
            return;
        }

        KeyboardUtils.hideKeyboard(getActivity());

        // The fresh id makes the reset reply the only one accepted, so a late captcha reply is
        // dropped.
        mEventId = AirApplication.getInstance().getEventId();
        AirAccountController.getInstance().resetPassword(mEventId, email, password, captcha);
        mState = State.DISABLE;
        updateUI();
    }

    private void setCountDownValue(final int seconds) {
        // Called from the countdown thread, so the view change is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBtnSend.setText(String.valueOf(seconds));
                mBtnSend.setEnabled(false);
            }
        });
    }

    private void resetSendButton() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBtnSend.setText(R.string.send_verify_code);
                mBtnSend.setEnabled(true);
            }
        });
    }

    public void saveResetInfo() {
        // Saves the remaining seconds and the email, then stops the countdown;
        // ResetPasswordIndexFragment skips resending for the same email while this count is not
        // 60.
        SettingPref.setCountDownNum(getActivity(), mProgress);
        SettingPref.setResetPwdEmail(getActivity(), accountResetPasswordActivity.getStoredEmail());
        if (countDownThread != null)
            countDownThread.close();
    }

    public void clearResetInfo() {
        SettingPref.setCountDownNum(getActivity(), 60);
        SettingPref.setResetPwdEmail(getActivity(), "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountSendCaptcha(AirAccountSendCaptchaEvent event) {
        if (mEventId != event.getEventId()) {
            // filter cache event
            return;
        }
        switch (event.getErrorCode()) {
            case 0:
                mState = State.ENABLE;
                updateUI();
                // Each successful send restarts the countdown at 60, which shows as 59 down to 1.
                startCountDown(60);
                break;
            case -9998:
                AirToast airToast = new AirToast().setInfoText(R.string.network_error).setErrorCode(-9998);
                accountResetPasswordActivity.showToast(airToast);
                mState = State.ENABLE;
                updateUI();
                break;
            default:
                AirToast airToast2 = new AirToast().setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode())).setErrorCode(event.getErrorCode());
                accountResetPasswordActivity.showToast(airToast2);
                mState = State.ENABLE;
                updateUI();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccuontResetPassword(AirAccountResetPasswordEvent event) {
        if (mEventId != event.getEventId()) {
            // filter cache event
            return;
        }
        switch (event.getErrorCode()) {
            case 0:
                // UmengUserAnalytics
                UmengUserAnalytics.countResetPwdSuccess();
                // 保存登录用户
                LoginUser.build(event.mAccount, event.mToken, event.mUid, event.mPasswordTag);
                // -107 is passed unchanged to the setting update event; the login status event
                // gets its own fresh id.
                EventBus.getDefault().post(new AirSettingUpdateEvent(-107));
                EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AirApplication.getInstance().getEventId()));
                // Clears the saved progress so a later reset starts with no pending countdown.
                clearResetInfo();
                // 跳转
                Intent intent = new Intent(accountResetPasswordActivity, AccountSuccessActivity.class);
                intent.putExtra("activity", "activity_reset_password_validation");
                // Started from the fragment so the result comes back to onActivityResult with code
                // 1016.
                startActivityForResult(intent, 1016);
                break;
            case -9998:
                UmengUserAnalytics.countResetPwdFail("NetworkError");

                AirToast airToast = new AirToast().setInfoText(R.string.network_error).setErrorCode(-9998);
                accountResetPasswordActivity.showToast(airToast);
                mState = State.ENABLE;
                updateUI();
                break;
            default:
                UmengUserAnalytics.countResetPwdFail(event.mErrorMsg);

                AirToast airToast2 = new AirToast().setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode())).setErrorCode(event.getErrorCode());
                accountResetPasswordActivity.showToast(airToast2);
                mState = State.ENABLE;
                updateUI();
                break;
        }
    }

    /**
     * Counts down once per second from the given count; after close the loop stops, and a closed
     * thread neither sets mProgress to 60 nor resets the button.
     */
    private class CountDownThread extends ClosableThread {
        int curIndex;

        public CountDownThread(int index) {
            curIndex = index;
        }

        @Override
        public void run() {
            int MAX_COUNT_NUM = 60;
            // Converts remaining seconds into elapsed ticks; e.g. count 60 gives index 0 and shows
            // 59 down to 1, count 25 gives 35 and shows 24 down to 1, and count 0 skips the loop
            // and resets at once.
            int index = 60 - curIndex;
            while (running && ++index < MAX_COUNT_NUM) {
                mProgress = MAX_COUNT_NUM - index;
                setCountDownValue(MAX_COUNT_NUM - index);
                try {
                    // An interrupt only cuts one tick short, because the exception is swallowed;
                    // the running flag is what ends the loop.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
            if (running) {
                mProgress = 60;
                resetSendButton();
            }
        }
    }

    private enum State {ENABLE, DISABLE}
}

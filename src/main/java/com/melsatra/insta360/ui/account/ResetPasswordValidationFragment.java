/*
 * Runs the second step of a password reset: the user enters the emailed code and a new password,
 * and the fragment asks AirAccountController to reset it. A background CountDownThread ticks the
 * send button's label from a start value down to 1 once per second and records each value in
 * mProgress. saveResetInfo and clearResetInfo persist that value and the email through
 * SettingPref, which ResetPasswordIndexFragment reads to decide whether to skip sending a new
 * code. As in the first step, requests carry a fresh mEventId, replies arrive as main-thread
 * EventBus events, and events with other ids are ignored. On a successful reset, the user is
 * logged in and a success screen is opened; its result closes the parent activity.
 */
package com.melsatra.insta360.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengUserAnalytics;
import com.melsatra.insta360.event.AirAccountResetPasswordEvent;
import com.melsatra.insta360.event.AirAccountSendCaptchaEvent;
import com.melsatra.insta360.event.AirSettingUpdateEvent;
import com.melsatra.insta360.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.event.EdittextChangeEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.util.ClosableThread;
import com.melsatra.insta360.util.ErrorCodeUtils;
import com.melsatra.insta360.util.SettingPref;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResetPasswordValidationFragment extends FrameworksFragment {

    /**
     * Must be set through setParent before onCreateView, because refreshCountDown in initUI
     * already reads the stored email from it.
     */
    private AccountResetPasswordActivity accountResetPasswordActivity;
    /**
     * The most recently started countdown. Only this reference is closed by onDestroy and
     * saveResetInfo.
     */
    public CountDownThread countDownThread;
    /**
     * Last value shown on the send button, written from the countdown thread. It becomes 60 once a
     * countdown finishes, and that value re-enables the captcha field in updateUI.
     */
    private int mProgress;
    private State mState;

    /**
     * Id of the newest sendCaptcha or resetPassword request; replies carrying any other id are
     * dropped.
     */
    private int mEventId;

    Button mBtnSend, mBtnConfirm;

    TextView mTvTip;

    AccountEditText mEtPassword, mEtCaptcha;

    private enum State {
        ENABLE, DISABLE
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_reset_password_validation, container,
                false);

        ((TextView) contentView.findViewById(R.id.reset_password_validation_btn_send))
                .setText(FrameworksStringUtils.getInstance().getString(R.string.send_verify_code));

        ((TextView) contentView.findViewById(R.id.reset_password_validation_tv_tip))
                .setText(FrameworksStringUtils.getInstance().getString(R.string.send_verify_code_pre));

        ((TextView) contentView.findViewById(R.id.reset_password_validation_btn_confirm))
                .setText(FrameworksStringUtils.getInstance().getString(R.string.sure));

        ((AccountEditText) contentView.findViewById(R.id.reset_password_validation_et_password))
                .setHint(FrameworksStringUtils.getInstance().getString(R.string.new_pwd));

        ((AccountEditText) contentView.findViewById(R.id.reset_password_validation_et_captcha))
                .setHint(FrameworksStringUtils.getInstance().getString(R.string.verify_code));

        mBtnSend = (Button) contentView.findViewById(R.id.reset_password_validation_btn_send);
        mEtCaptcha = (AccountEditText) contentView.findViewById(R.id.reset_password_validation_et_captcha);
        mBtnConfirm = (Button) contentView.findViewById(R.id.reset_password_validation_btn_confirm);
        mEtPassword = (AccountEditText) contentView.findViewById(R.id.reset_password_validation_et_password);
        mTvTip = (TextView) contentView.findViewById(R.id.reset_password_validation_tv_tip);

        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resending uses the email held by the parent activity, not any field on this
                // screen.
                String storedEmail = accountResetPasswordActivity.getStoredEmail();
                mEventId = FrameworksApplication.getInstance().getEventId();
                AirAccountController.getInstance().sendCaptcha(mEventId, storedEmail, "forgetAccountPassword");
                // The send button is not re-enabled here; it stays disabled until a countdown ends
                // in resetSendButton.
                mState = State.DISABLE;
                updateUI();
            }
        });

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = accountResetPasswordActivity.getStoredEmail();
                String pwd = mEtPassword.getText();
                String captcha = mEtCaptcha.getText();
                // The captcha is checked before the password, so an empty captcha is reported even
                // if the password is also invalid.
                if (captcha.isEmpty())
                    accountResetPasswordActivity.showToast(new AirToast().setInfoText(R.string.verify_code_null));
                else if (pwd.isEmpty() || !pwd.matches("^[a-zA-Z0-9\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\\\,\\.\\|\\?]{8,20}$")) {
                    // Reached when the password is empty or fails the pattern: 8 to 20 characters,
                    // each an ASCII letter, a digit or one of the listed symbols. Spaces and
                    // non-ASCII characters are rejected. For example, "abc12345" passes and "abc
                    // 1234" fails.
                    UmengUserAnalytics.countResetPwdFail("PasswordFormatError");
                    AirToast airToast = new AirToast();
                    airToast.setInfoText(R.string.pwd_error);
                    accountResetPasswordActivity.showToast(airToast);
                } else {
                    KeyboardUtils.hideKeyboard(getActivity());
                    mEventId = FrameworksApplication.getInstance().getEventId();
                    // The reply arrives as AirAccountResetPasswordEvent and is matched by the
                    // mEventId just taken.
                    AirAccountController.getInstance().resetPassword(mEventId, email, pwd, captcha);
                    mState = State.DISABLE;
                    updateUI();
                }
            }
        });
        initUI();

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the countdown thread so it stops posting button updates after the fragment is
        // gone.
        if (countDownThread != null) {
            countDownThread.close();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1016 is the request code used when the success screen is started. Only when that screen
        // returns 1009 is the value passed on and the parent closed.
        if (requestCode == 1016 && resultCode == 1009) {
            // 设置返回值
            accountResetPasswordActivity.setResult(1009);
            // 关闭
            accountResetPasswordActivity.finish();
        }
    }

    public void setParent(AccountResetPasswordActivity accountResetPasswordActivity) {
        this.accountResetPasswordActivity = accountResetPasswordActivity;
    }

    /**
     * Starts the countdown from the saved value before unlocking, so the send button begins in its
     * counting, disabled state.
     */
    protected void initUI() {
        refreshCountDown();
        mState = State.ENABLE;
        updateUI();
    }

    public void updateUI() {
        switch (mState) {
            case ENABLE:
                // The captcha field is enabled only when mProgress is 60; otherwise this branch
                // leaves its enabled state as it was.
                if (mProgress == 60)
                    mEtCaptcha.setEnabled(true);
                mEtPassword.setEnabled(true);
                // Confirm needs both the password and the captcha to be non-empty; format checks
                // happen only on click.
                if (mEtPassword.getText().isEmpty() || mEtCaptcha.getText().isEmpty())
                    mBtnConfirm.setEnabled(false);
                else
                    mBtnConfirm.setEnabled(true);
                break;
            case DISABLE:
                mEtCaptcha.setEnabled(false);
                mEtPassword.setEnabled(false);
                mBtnConfirm.setEnabled(false);
                break;
        }
    }

    /**
     * The countdown resumes from SettingPref, so a value saved by saveResetInfo, for example 40,
     * continues from there instead of restarting at 60.
     */
    public void refreshCountDown() {
        int num = SettingPref.getCountDownNum(getActivity());
        mTvTip.setText(FrameworksStringUtils.getInstance().getString(R.string.send_verify_code_pre) + " " + accountResetPasswordActivity.getStoredEmail());
        startCountDown(num);
    }

    private void startCountDown(int index) {
        countDownThread = new CountDownThread(index);
        countDownThread.start();
    }

    /**
     * Called from CountDownThread, so the view changes are posted to the UI thread; each tick also
     * keeps the button disabled.
     */
    private void setCountDownValue(final int time) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBtnSend.setText(String.valueOf(time));
                mBtnSend.setEnabled(false);
            }
        });
    }

    // Counts down once per second from curIndex, then re-enables the send button
    private class CountDownThread extends ClosableThread {

        /**
         * Starting value; the thread first shows curIndex minus one.
         */
        int curIndex;

        public CountDownThread(int index) {
            curIndex = index;
        }

        @Override
        public void run() {
            // Worked through with curIndex 60: i starts at 0, the first ++i gives 1, and 59 is
            // shown. The last pass has i at 59 and shows 1, so 59 values are shown about one
            // second apart. With curIndex 0, i starts at 60, and the loop is skipped.
            int max = 60;
            int i = max - curIndex;
            // The pre-increment makes the exit test i < max, so the value 0 is never shown.
            while (running && ++i < max) {
                mProgress = max - i;
                setCountDownValue(max - i);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }

            }
            // Skipped if the thread was closed mid-count, so a closed countdown neither sets
            // mProgress to 60 nor re-enables the button.
            if (running) {
                mProgress = 60;
                resetSendButton();
            }
        }
    }

    /**
     * Posts to the UI thread because it runs at the end of CountDownThread.run.
     */
    private void resetSendButton() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBtnSend.setText(FrameworksStringUtils.getInstance().getString(R.string.send_verify_code));
                mBtnSend.setEnabled(true);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Saves the countdown value and email so ResetPasswordIndexFragment can reuse the code already
     * sent, then closes the thread.
     */
    public void saveResetInfo() {
        SettingPref.setCountDownNum(getActivity(), mProgress);
        SettingPref.setResetPwdEmail(getActivity(), accountResetPasswordActivity.getStoredEmail());
        if(countDownThread != null)
            countDownThread.close();
    }

    /**
     * Stores 60 and an empty email, the values ResetPasswordIndexFragment treats as no pending
     * reset.
     */
    public void clearResetInfo() {
        SettingPref.setCountDownNum(getActivity(), 60);
        SettingPref.setResetPwdEmail(getActivity(), "");
    }

    /**
     * Re-evaluates the confirm button whenever an input changes; mState is left as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        updateUI();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountSendCaptcha(AirAccountSendCaptchaEvent event) {
        // Replies to earlier or unrelated requests are ignored.
        if (mEventId != event.getEventId())
            return;
        switch (event.getErrorCode()) {
            case FrameworksAppConstants.ErrorCode.NETWORK_ERROR:
                AirToast toast = new AirToast();
                toast.setInfoText(R.string.network_error);
                toast.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                accountResetPasswordActivity.showToast(toast);
                mState = State.ENABLE;
                updateUI();
                break;
            // The code was sent, so a new 60-second countdown starts and the send button shows 59
            // down to 1.
            case 0:
                mState = State.ENABLE;
                updateUI();
                startCountDown(60);
                break;
            default:
                AirToast airToast = new AirToast();
                airToast.setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode()));
                airToast.setErrorCode(event.getErrorCode());
                accountResetPasswordActivity.showToast(airToast);
                mState = State.ENABLE;
                updateUI();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccuontResetPassword(AirAccountResetPasswordEvent event) {
        if (mEventId != event.getEventId())
            return;
        switch (event.getErrorCode()) {
            case FrameworksAppConstants.ErrorCode.NETWORK_ERROR:
                UmengUserAnalytics.countResetPwdFail("NetworkError");
                AirToast airToast = new AirToast();
                airToast.setInfoText(R.string.network_error);
                airToast.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                accountResetPasswordActivity.showToast(airToast);
                mState = State.ENABLE;
                updateUI();
                break;
            case 0:
                UmengUserAnalytics.countResetPwdSuccess();
                // Builds the logged-in user from the account, token, uid, password tag and avatar
                // in the reply; a login-status event is posted afterwards.
                LoginUser.build(event.mAccount, event.mToken, event.mUid, event.mPasswordTag, event.mAvatar);
                EventBus.getDefault().post(new AirSettingUpdateEvent(-107));
                EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(FrameworksApplication.getInstance().getEventId()));

                // Cleared before leaving, so a later reset attempt sends a new code instead of
                // reusing this one.
                clearResetInfo();
                Intent intent = new Intent(accountResetPasswordActivity, AccountSuccessActivity.class);
                intent.putExtra("activity", "activity_reset_password_validation");
                // Started from the fragment with request code 1016 so the result comes back to
                // this fragment's onActivityResult.
                startActivityForResult(intent, 1016);
                break;
            default:
                UmengUserAnalytics.countResetPwdFail(event.mErrorMsg);
                AirToast toast = new AirToast();
                toast.setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode()));
                toast.setErrorCode(event.getErrorCode());
                accountResetPasswordActivity.showToast(toast);
                mState = State.ENABLE;
                updateUI();
                break;
        }
    }
}

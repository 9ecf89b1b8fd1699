/*
 * Runs the first step of a password reset: the user enters an email, the fragment checks its
 * format locally, then asks AirAccountController for the account type. Depending on the answer, it
 * either requests a verification code or passes the email to the parent activity's doValidate.
 * Results arrive as EventBus events on the main thread, and each handler drops any event whose id
 * differs from mEventId, the id of the newest request. mState drives updateUI, which locks the
 * field and button while a request is outstanding and unlocks them on every outcome. The parent
 * activity must be supplied through setParent before any click or event is handled, because
 * toasts, keyboard hiding, validation and the dialog all go through it.
 */
package com.melsatra.insta360.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengUserAnalytics;
import com.melsatra.insta360.event.AirAccountCheckTypeEvent;
import com.melsatra.insta360.event.AirAccountSendCaptchaEvent;
import com.melsatra.insta360.event.EdittextChangeEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;
import com.melsatra.insta360.model.login.AirThirdPartyLoginManager;
import com.melsatra.insta360.util.ErrorCodeUtils;
import com.melsatra.insta360.util.SettingPref;
import com.melsatra.insta360.util.SystemUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResetPasswordIndexFragment extends FrameworksFragment {

    private static Logger sLogger = Logger.getLogger(ResetPasswordIndexFragment.class);
    /**
     * Set only through setParent; every click and event handler dereferences it, so it must be
     * assigned before the view receives input.
     */
    private AccountResetPasswordActivity accountResetPasswordActivity;
    private String mAccount;
    private State mState;
    /**
     * Id of the latest request sent from this screen. A new id is taken before each checkType or
     * sendCaptcha call, so a late reply to an older request no longer matches and is ignored.
     */
    private int mEventId;

    AccountEditText mEtAccount;

    Button mBtnSend;

    /**
     * ENABLE means the form accepts input; DISABLE means a request is in flight and both the field
     * and the button are locked.
     */
    private enum State {
        ENABLE, DISABLE
    }

    public void setParent(AccountResetPasswordActivity accountResetPasswordActivity) {
        this.accountResetPasswordActivity = accountResetPasswordActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The button label and hint are set in code from FrameworksStringUtils rather than taken
        // from the layout.
        View contentView = inflater.inflate(R.layout.fragment_reset_password_index, container,
                false);

        ((TextView) contentView.findViewById(R.id.reset_password_btn_send))
                .setText(FrameworksStringUtils.getInstance().getString(R.string.send_verify_code));

        ((AccountEditText) contentView.findViewById(R.id.reset_password_index_et_account))
                .setHint(FrameworksStringUtils.getInstance().getString(R.string.input_email));

        mEtAccount = (AccountEditText) contentView.findViewById(R.id.reset_password_index_et_account);
        mBtnSend = (Button) contentView.findViewById(R.id.reset_password_btn_send);
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time and kept in mAccount so the event handlers can reuse the
                // exact address that was checked.
                mAccount = mEtAccount.getText();
                KeyboardUtils.hideKeyboard(accountResetPasswordActivity);

                if (mAccount.isEmpty() || !mAccount.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}")) {
                    AirToast toast = new AirToast();
                    toast.setInfoText(R.string.email_error);
                    accountResetPasswordActivity.showToast(toast);
                    // The early return leaves mState unchanged, so the form stays usable for
                    // another attempt.
                    UmengUserAnalytics.countResetPwdFail("EmailFormatError");
                    return;
                } else {
                    mEventId = FrameworksApplication.getInstance().getEventId();
                    AirAccountController.getInstance().checkType(mEventId, mAccount);
                    // Locks the form until onAirAccountCheckTypeEvent answers for this mEventId.
                    mState = State.DISABLE;
                    updateUI();
                }
            }
        });
        // Runs after the views and listener exist, because updateUI reads both mEtAccount and
        // mBtnSend.
        initUI();

        return contentView;
    }

    protected void initUI() {
        mState = State.ENABLE;
        updateUI();
    }

    /**
     * In ENABLE, the field is always editable, but the button also needs non-empty text. In
     * DISABLE, both are locked regardless of content.
     */
    private void updateUI() {
        switch (mState) {
            case ENABLE:
                mEtAccount.setEnabled(true);
                mBtnSend.setEnabled(mEtAccount.getText().isEmpty() ? false : true);
                break;
            case DISABLE:
                mEtAccount.setEnabled(false);
                mBtnSend.setEnabled(false);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Writes 60 and an empty email, the same values onAirAccountCheckTypeEvent treats as "no reset
     * in progress", so the next check will send a fresh code.
     */
    public void clearResetInfo() {
        SettingPref.setCountDownNum(getActivity(), 60);
        SettingPref.setResetPwdEmail(getActivity(), "");
    }

    /**
     * Any text change puts the form back into ENABLE so the send button follows the field's
     * emptiness again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        mState = State.ENABLE;
        updateUI();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountCheckTypeEvent(AirAccountCheckTypeEvent event) {
        // Replies tagged with another id belong to an earlier or unrelated request and must not
        // change this screen.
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
            case 0:
                // A type other than "signup" or "bind" falls through and unlocks the form again.
                if (event.mType.equals("signup")) {
                    // The stored email and countdown come from a previous reset attempt. If the
                    // same email is entered and the saved countdown is not 60, for example 35, the
                    // code is reused and the user goes straight to validation without another
                    // sendCaptcha.
                    if (mAccount.equals(SettingPref.getResetPwdEmail(getActivity())) && SettingPref.getCountDownNum(getActivity()) != 60) {
                        sLogger.d("air api: continue");
                        accountResetPasswordActivity.doValidate(mAccount);
                        mState = State.ENABLE;
                        updateUI();
                        break;
                    } else {
                        sLogger.d("air api: send captcha");
                        // A fresh id is taken here so the coming AirAccountSendCaptchaEvent, not
                        // this check-type event, is what onAirAccountSendCaptcha accepts.
                        mEventId = FrameworksApplication.getInstance().getEventId();
                        AirAccountController.getInstance().sendCaptcha(mEventId, mAccount, "forgetAccountPassword");
                        mState = State.DISABLE;
                        updateUI();
                        break;
                    }
                } else if (event.mType.equals("bind")){
                    showBindedDialog(event.mPlatform, event.mBindName);
                    mState = State.ENABLE;
                    updateUI();
                    break;
                }
                mState = State.ENABLE;
                updateUI();
                break;
            // Any other non-zero code is mapped to a message through ErrorCodeUtils, and the form
            // is unlocked so the user can retry.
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
    public void onAirAccountSendCaptcha(AirAccountSendCaptchaEvent event) {
        // Only the reply to the sendCaptcha call made from onAirAccountCheckTypeEvent gets past
        // this check.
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
            // The code was sent, so the parent moves on to validation with the same address.
            case 0:
                accountResetPasswordActivity.doValidate(mAccount);
                mState = State.ENABLE;
                updateUI();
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

    private static final String TAG_SHOW_BINDED_DIALOG = "tag_show_binded_dialog";
    /**
     * Shows a one-button dialog naming the bound platform and an abbreviated bind name. Facebook
     * and WeChat platform names are replaced by localized titles; any other name is shown as
     * passed in.
     */
    private void showBindedDialog(String loginType, String bindName) {
        // The account is already bound to a third-party login; tell the user which one
        if (loginType.equals(AirThirdPartyLoginManager.LoginPlatform.facebook.name())) {
            loginType = FrameworksStringUtils.getInstance().getString(R.string.facebook_title);
        } else if (loginType.equals(AirThirdPartyLoginManager.LoginPlatform.wechat.name())) {
            loginType = FrameworksStringUtils.getInstance().getString(R.string.weixin_title);
        }
        UmengUserAnalytics.countEmailAlreadySignup();
        AirConfirmDialog airConfirmDialog = new AirConfirmDialog();
        // The cancel button is hidden, so onConfirmClicked is the only path back to an unlocked
        // form.
        airConfirmDialog.setIcon(R.drawable.all_ic_problem)
                .setCancelBtnVisible(false)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.binded_account_tip, loginType, SystemUtils.getThirdLoginAbbrBindName(bindName)))
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        mState = State.ENABLE;
                        updateUI();
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                })
                .show(accountResetPasswordActivity.getSupportFragmentManager(), TAG_SHOW_BINDED_DIALOG);
    }

}

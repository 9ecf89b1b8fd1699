/*
 * First step of the password reset: the user enters an email, it is checked against a local
 * pattern, then AirAccountController is asked what kind of account it belongs to and the reply
 * arrives as an event-bus event. For a signup account the flow either jumps straight to the host's
 * validation step, when a saved countdown for the same email is still pending, or first requests a
 * captcha mail. For a third-party bound account it shows a notice dialog. Each request takes a
 * fresh id kept in mEventId, and replies with another id are dropped. mState locks the inputs
 * while a request is pending.
 */
package com.melsatra.insta360one.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengUserAnalytics;
import com.melsatra.insta360one.event.AirAccountCheckTypeEvent;
import com.melsatra.insta360one.event.AirAccountSendCaptchaEvent;
import com.melsatra.insta360one.event.EdittextChangeEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.login.AirThirdPartyLoginManager;
import com.melsatra.insta360one.ui.base.BaseFragment;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.ErrorCodeUtils;
import com.melsatra.insta360one.util.KeyboardUtils;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SettingPref;
import com.melsatra.insta360one.util.SystemUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.fragment_reset_password_index)
public class ResetPasswordIndexFragment extends BaseFragment {

    /**
     * Fragment manager tag under which the bound-account dialog is shown.
     */
    private static final String TAG_SHOW_BINDED_DIALOG = "tag_show_binded_dialog";

    @Bind(R.id.reset_password_index_et_account)
    AccountEditText mEtAccount;
    @Bind(R.id.reset_password_btn_send)
    Button mBtnSend;
    /**
     * Host activity set through setParent; toasts, keyboard hiding, the dialog's fragment manager
     * and the move to validation all use it, so setParent must run before any click or event.
     */
    private AccountResetPasswordActivity accountResetPasswordActivity;
    /**
     * DISABLE while a check-type or send-captcha request is in flight, ENABLE otherwise.
     */
    private State mState;
    /**
     * Email read at the last send click, reused when the replies arrive.
     */
    private String mAccount;
    /**
     * Id of the newest request; replies carrying any other id are ignored.
     */
    private int mEventId;

    private static Logger sLogger = Logger.getLogger(ResetPasswordIndexFragment.class);


    public void setParent(AccountResetPasswordActivity accountResetPasswordActivity) {
        this.accountResetPasswordActivity = accountResetPasswordActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // initUI runs only after super has inflated the layout, because it touches the bound
        // views.
        initUI();
        return rootView;
    }

    protected void initUI() {
        mState = State.ENABLE;
        updateUI();
    }

    // 设置ui
    private void updateUI() {
        switch (mState) {
            case ENABLE:
                mEtAccount.setEnabled(true);
                // Send is clickable only with a non-empty account; text changes re-run this
                // through onEditTextChangeEvent.
                mBtnSend.setEnabled(!mEtAccount.getText().isEmpty());
                break;
            case DISABLE:
                mEtAccount.setEnabled(false);
                mBtnSend.setEnabled(false);
                break;
        }
    }

    @OnClick(R.id.reset_password_btn_send)
    public void sendCaptcha(View view) {
        mAccount = mEtAccount.getText();

        // 隐藏键盘
        KeyboardUtils.hideKeyboard(accountResetPasswordActivity);
        // 邮箱格式是否正确
        if (mAccount.isEmpty() || !mAccount.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}")) {
            AirToast airToast = new AirToast().setInfoText(R.string.email_error);
            accountResetPasswordActivity.showToast(airToast);

            UmengUserAnalytics.countResetPwdFail("EmailFormatError");
            return;
        }
        // 请求check type
        mEventId = AirApplication.getInstance().getEventId();
        // The fresh id is stored before the request goes out so the matching reply can be
        // recognised.
        AirAccountController.getInstance().checkType(mEventId, mAccount);

        // Inputs stay locked until a check-type reply or a text edit unlocks them.
        mState = State.DISABLE;
        updateUI();
    }

    /**
     * Writes the pair that onAirAccountCheckTypeEvent reads as "no saved reset": a countdown of 60
     * and an empty email.
     */
    public void clearResetInfo() {
        SettingPref.setCountDownNum(getActivity(), 60);
        SettingPref.setResetPwdEmail(getActivity(), "");
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        // Any text change unlocks the form, even while a request is still pending.
        mState = State.ENABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountCheckTypeEvent(AirAccountCheckTypeEvent event) {
        if (mEventId != event.getEventId()) {
            // filter cache event
            return;
        }
        // Code 0 is success, -9998 is shown with the network error text, and any other code is
        // turned into a message through ErrorCodeUtils; every branch except a fresh captcha send
        // leaves the form enabled.
        switch (event.getErrorCode()) {
            case 0:
                if (event.mType.equals("signup")) {
                    // The same saved email with a saved countdown other than 60 means an earlier
                    // countdown is still pending, so no new mail is requested; e.g. a saved 25 for
                    // this address jumps to validation, while a saved 60 sends a new captcha.
                    if (mAccount.equals(SettingPref.getResetPwdEmail(getActivity())) && SettingPref.getCountDownNum(getActivity()) != 60) {
                        // 有记录且不需要继续走check type 和send captcha流程
                        sLogger.d("air api: continue");
                        accountResetPasswordActivity.doValidate(mAccount);

                        mState = State.ENABLE;
                        updateUI();
                    } else {// 没有记录，走check type和send captcha流程
                        sLogger.d("air api: send captcha");
                        // The new id replaces the check-type one, so only the send-captcha reply
                        // is handled next.
                        mEventId = AirApplication.getInstance().getEventId();
                        AirAccountController.getInstance().sendCaptcha(mEventId, mAccount, "forgetAccountPassword");

                        mState = State.DISABLE;
                        updateUI();
                    }
                } else if (event.mType.equals("bind")) {
                    // 显示提示绑定对话框
                    showBindedDialog(event.mPlatform, event.mBindName);
                    mState = State.ENABLE;
                    updateUI();
                } else {
                    mState = State.ENABLE;
                    updateUI();
                }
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
    public void onAirAccountSendCaptcha(AirAccountSendCaptchaEvent event) {
        if (mEventId != event.getEventId()) {
            // filter cache event
            return;
        }
        switch (event.getErrorCode()) {
            case 0:
                // The captcha went out, so the host moves on to the validation step for mAccount.
                accountResetPasswordActivity.doValidate(mAccount);
                mState = State.ENABLE;
                updateUI();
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

    // case 显示绑定提示对话框
    private void showBindedDialog(String platform, String bindName) {
        // Only the facebook and wechat names are swapped for localized titles; any other platform
        // string appears in the title as given.
        if (platform.equals(AirThirdPartyLoginManager.LoginPlatform.facebook.name())) {
            platform = getString(R.string.facebook_title);
        } else if (platform.equals(AirThirdPartyLoginManager.LoginPlatform.wechat.name())) {
            platform = getString(R.string.weixin_title);
        }

        UmengUserAnalytics.countEmailAlreadySignup();

        // The dialog shows only a confirm button, which unlocks the form; its title combines the
        // platform with the bind name as shortened by SystemUtils.
        new AirConfirmDialog().setIcon(R.drawable.all_ic_problem)
                .setCancelBtnVisible(false)
                .setTitle(getString(R.string.binded_account_tip, platform, SystemUtils.getThirdLoginAbbrBindName(bindName)))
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

    private enum State {ENABLE, DISABLE}
}

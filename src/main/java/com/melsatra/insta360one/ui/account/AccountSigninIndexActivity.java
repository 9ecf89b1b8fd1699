/*
 * Runs the first sign-in screen. The user enters an e-mail address and continues, signs in through
 * Facebook or WeChat, or opens the reset-password or sign-up screens. Each request gets a fresh
 * event id stored in mEventId and disables the form. Replies come back as bus events on the main
 * thread, and a handler acts only when the event's id equals mEventId, so replies to superseded
 * requests are ignored. mState together with updateUI decides which controls are usable. Child
 * screens are started for a result, and onActivityResult finishes this screen for certain
 * request/result code pairs.
 */
package com.melsatra.insta360one.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengUserAnalytics;
import com.melsatra.insta360one.event.AirAccountBindSignInEvent;
import com.melsatra.insta360one.event.AirAccountCheckTypeEvent;
import com.melsatra.insta360one.event.AirSettingUpdateEvent;
import com.melsatra.insta360one.event.AirThirdPartyLoginOverallGetPlatformInfoEvent;
import com.melsatra.insta360one.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360one.event.EdittextChangeEvent;
import com.melsatra.insta360one.model.account.LoginUser;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.login.AirThirdPartyLoginManager;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.ErrorCodeUtils;
import com.melsatra.insta360one.util.KeyboardUtils;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SharedPreferenceUtils;
import com.melsatra.insta360one.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_account_signin_index)
public class AccountSigninIndexActivity extends BaseActivity {

    @Bind(R.id.account_signin_index_et_account)
    AccountEditText mEtAccount;
    @Bind(R.id.account_signin_index_btn_next_step)
    Button mBtnNextStep;
    @Bind(R.id.account_signin_index_ll_facebook)
    LinearLayout mLlFb;
    @Bind(R.id.account_signin_index_ll_wechat)
    LinearLayout mLlWeixin;

    private Logger sLogger = Logger.getLogger(AccountSigninIndexActivity.class);
    /**
     * Fragment tag under which the already-bound dialog is shown.
     */
    private static final String TAG_SHOW_BINDED_DIALOG = "tag_show_binded_dialog";
    /**
     * Address last read from the input. doSignin overwrites it, and the "signup" branch of the
     * check-type handler passes it on to the next screen.
     */
    private String mAccount = "";
    /**
     * Starts as DISABLE; initData switches it to ENABLE once the views are filled.
     */
    private State mState = State.DISABLE;
    /**
     * Id of the request whose reply is awaited. Each new request overwrites it, so only the newest
     * reply passes the equality checks in the subscribers.
     */
    private int mEventId;
    /**
     * Set by the Facebook or WeChat click before auth starts. It must be set before the
     * bind-sign-in request is sent, because that request and the e-mail-binding screen both read
     * it.
     */
    private AirThirdPartyLoginManager.LoginPlatform mPlatform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData reads the bound views, so it has to stay after super.onCreate.
        initData();
    }

    protected void initData() {
        // Prefills the field with the stored account, or with an empty string when none is saved;
        // an empty field keeps the next button disabled.
        mAccount = SharedPreferenceUtils.getString("app_login_user_account", "");
        mState = State.ENABLE;
        mEtAccount.setText(mAccount);
        updateUI();
    }

    private void updateUI() {
        // In ENABLE the next button depends only on whether the field has text: "" leaves it off
        // and "a" turns it on, because the format is checked only on click. DISABLE locks all four
        // controls while a request is pending.
        switch (mState) {
            case ENABLE: {
                if (mEtAccount.getText().isEmpty()) {
                    mBtnNextStep.setEnabled(false);
                } else {
                    mBtnNextStep.setEnabled(true);
                }
                mEtAccount.setEnabled(true);
                mLlFb.setEnabled(true);
                mLlWeixin.setEnabled(true);
                break;
            }
            case DISABLE: {
                mBtnNextStep.setEnabled(false);
                mEtAccount.setEnabled(false);
                mLlWeixin.setEnabled(false);
                mLlFb.setEnabled(false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * platform must be non-null, since equals is called on it. Enum names are mapped to localized
     * titles, and any other value is shown as given.
     */
    private void showBindedDialog(String platform, String bindName) {
        if (platform.equals(AirThirdPartyLoginManager.LoginPlatform.facebook.name())) {
            platform = getString(R.string.facebook_title);
        } else if (platform.equals(AirThirdPartyLoginManager.LoginPlatform.wechat.name())) {
            platform = getString(R.string.weixin_title);
        }
        UmengUserAnalytics.countEmailAlreadySignup();
        new AirConfirmDialog()
                .setIcon(R.drawable.all_ic_problem)
                .setCancelBtnVisible(false)
                .setTitle(getString(R.string.binded_account_tip, platform, SystemUtils.getThirdLoginAbbrBindName(bindName)))
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // The dialog has no visible cancel button, so confirming is the path that
                        // unlocks the form from here.
                        mState = State.ENABLE;
                        updateUI();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                })
                .show(getSupportFragmentManager(), TAG_SHOW_BINDED_DIALOG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each of these three pairs finishes this screen when the child started with that request
        // code returns the matching result code. Any other pair falls through without effect.
        if (requestCode == 1009 && resultCode == 1007) {
            finish();
        }
        if (requestCode == 1011 && resultCode == 1008) {
            finish();
        }
        if (requestCode == 1012 && resultCode == 1009) {
            finish();
        }
        // Results coming back from the sign-up flow
        if (requestCode == 1013 && resultCode != 1010) {
            if (resultCode == 1011) {
                // Result 1011 from the sign-up flow must carry an "account" extra. That address is
                // put into the field, and the form is unlocked.
                String account = data.getStringExtra("account");
                mEtAccount.setText(account);
                mState = State.ENABLE;
                updateUI();
            } else if (resultCode == 1012) {
                finish();
            } else if (resultCode == 1008) {
                finish();
            } else if (resultCode == 1018) {
                finish();
            }
        }

        // Every result is forwarded as well, including those already handled above, so the login
        // manager sees results delivered to this activity.
        AirThirdPartyLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.signInIndex_tv_reset_pwd)
    public void onClickResetPasswordEntry(View view) {
        UmengUserAnalytics.countForgetPwd();
        Intent intent = new Intent(this, AccountResetPasswordActivity.class);
        // Request code 1012 is matched in onActivityResult: a result of 1009 finishes this screen.
        startActivityForResult(intent, 1012);
    }

    @OnClick(R.id.signInIndex_tv_signup)
    public void onClickSignupEntry(View view) {
        UmengUserAnalytics.countSignup();
        Intent intent = new Intent(this, AccountSignupIndexActivity.class);
        // Request code 1013 is handled by the sign-up block in onActivityResult.
        startActivityForResult(intent, 1013);
    }

    @OnClick(R.id.account_signin_index_btn_next_step)
    public void doSignin(View view) {
        mAccount = mEtAccount.getText();
        KeyboardUtils.hideKeyboard(this);
        // Basic e-mail format check before asking the server for the account type
        if (!mAccount.isEmpty() && mAccount.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}")) {
            // The id is stored before the request is sent, so the AirAccountCheckTypeEvent that
            // comes back can be matched.
            mEventId = AirApplication.getInstance().getEventId();
            AirAccountController.getInstance().checkType(mEventId, mAccount);
            mState = State.DISABLE;
            updateUI();
        } else {
            AirToast airToast = new AirToast().setInfoText(R.string.email_error);
            showToast(airToast);
            UmengUserAnalytics.countLoginFail("EmailFormatError");
        }
    }

    @OnClick(R.id.account_signin_index_ll_facebook)
    public void onFacebookClick() {
        // If the package named here is not installed, a toast is shown and the method returns with
        // mState unchanged, so the form stays usable.
        if (!SystemUtils.isPackageAvailable(AirApplication.getInstance(), "com.facebook.katana")) {
            AirToast airToast = new AirToast()
                    .setInfoText(getString(R.string.install_apk_tip, getString(R.string.facebook_title)));
            showToast(airToast);
            return;
        }
        mPlatform = AirThirdPartyLoginManager.LoginPlatform.facebook;
        mEventId = AirApplication.getInstance().getEventId();
        // setPlatform hands this activity to the manager before auth. The outcome arrives as an
        // AirThirdPartyLoginOverallGetPlatformInfoEvent tagged with mEventId.
        AirThirdPartyLoginManager.getInstance().setPlatform(this, mPlatform).auth(mEventId);
        mState = State.DISABLE;
        updateUI();
    }

    @OnClick(R.id.account_signin_index_ll_wechat)
    public void onWechatClick() {
        if (!SystemUtils.isPackageAvailable(AirApplication.getInstance(), "com.tencent.mm")) {
            AirToast airToast = new AirToast()
                    .setInfoText(getString(R.string.install_apk_tip, getString(R.string.weixin_app)));
            showToast(airToast);
            return;
        }
        mPlatform = AirThirdPartyLoginManager.LoginPlatform.wechat;
        mEventId = AirApplication.getInstance().getEventId();
        AirThirdPartyLoginManager.getInstance().setPlatform(this, mPlatform).auth(mEventId);
        mState = State.DISABLE;
        updateUI();
        // Only this path shows loading; the platform-info handler hides it when the reply arrives.
        showLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        mState = State.ENABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirThirdPartyLoginOverallGetPlatformInfoEvent(AirThirdPartyLoginOverallGetPlatformInfoEvent event) {
        if (mEventId == event.getEventId()) {
            hideLoading();
            switch (event.getErrorCode()) {
                // -18000 comes with the cancel-authorization message and unlocks the form. Any
                // nonzero code other than this falls into the default branch.
                case -18000:
                    AirToast airCancelToast = new AirToast()
                            .setInfoText(R.string.cancel_authorization)
                            .setErrorCode(-18000);
                    showToast(airCancelToast);
                    mState = State.ENABLE;
                    updateUI();
                    break;
                case 0:
                    // A new id is taken because bindSignIn replies with its own event. The form
                    // stays disabled until that reply is handled.
                    mEventId = AirApplication.getInstance().getEventId();
                    AirAccountController.getInstance().bindSignIn(mEventId, mPlatform.name(), event.mToken, event.mBindName, event.mAvatar, event.mUserData);
                    break;
                default:
                    AirToast airToast = new AirToast()
                            .setInfoText(R.string.network_error)
                            .setErrorCode(event.getErrorCode());
                    showToast(airToast);
                    mState = State.ENABLE;
                    updateUI();
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountCheckTypeEvent(AirAccountCheckTypeEvent event) {
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                // -9998 is reported with the network-error text; any other nonzero code gets its
                // message from ErrorCodeUtils.
                case -9998:
                    UmengUserAnalytics.countSignupWithEmailFail("NetworkError");
                    AirToast airToast = new AirToast().setInfoText(R.string.network_error).setErrorCode(-9998);
                    showToast(airToast);
                    mState = State.ENABLE;
                    updateUI();
                    break;
                case 0:
                    // A type other than "signup" or "bind" enables the screen again.
                    if (event.mType.equals("signup")) {
                        // On the "signup" type, the address is sent to AccountSigninActivity under
                        // request code 1009; a result of 1007 from that screen finishes this one.
                        Intent intent = new Intent(this, AccountSigninActivity.class);
                        intent.putExtra("account", mAccount);
                        startActivityForResult(intent, 1009);
                        mState = State.ENABLE;
                        updateUI();
                    } else if (event.mType.equals("bind")) {
                        // On the "bind" type, the event carries the platform as a name string,
                        // which showBindedDialog maps to a title.
                        showBindedDialog(event.mPlatform, event.mBindName);
                        mState = State.ENABLE;
                        updateUI();
                    } else {
                        mState = State.ENABLE;
                        updateUI();
                    }
                    break;
                default: {
                    AirToast airToast2 = new AirToast()
                            .setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode()))
                            .setErrorCode(event.getErrorCode());
                    showToast(airToast2);
                    mState = State.ENABLE;
                    updateUI();
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountBindSignInEvent(AirAccountBindSignInEvent event) {
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case -9998: {
                    AirToast airToast = new AirToast().setInfoText(R.string.network_error);
                    showToast(airToast);
                    mState = State.ENABLE;
                    updateUI();
                    // The return ends the handler just as break would, because nothing follows the
                    // switch.
                    return;
                }
                case 0: {
                    // On success the login is stored, a settings update and a login-status change
                    // are posted on the default bus, and this screen closes.
                    LoginUser.build(event.mAccount, event.mToken, event.mUid, event.mPasswordTag);
                    EventBus.getDefault().post(new AirSettingUpdateEvent(-107));
                    EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AirApplication.getInstance().getEventId()));
                    finish();
                    break;
                }
                // Third-party account has no e-mail bound yet
                case 1001: {
                    // A third-party account without a linked e-mail goes to the binding screen
                    // with its token, bind name, platform and avatar. That screen's result 1008
                    // under request code 1011 finishes this one.
                    Intent intent = new Intent(this, AccountBindEmailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("token", event.mToken);
                    bundle.putString("bindName", event.mBindName);
                    bundle.putSerializable("platform", mPlatform);
                    bundle.putString("avatar", event.mAvatar);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1011);
                    mState = State.ENABLE;
                    updateUI();
                    break;
                }
                default: {
                    AirToast airApiToast = new AirToast()
                            .setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode()));
                    showToast(airApiToast);
                    mState = State.ENABLE;
                    updateUI();
                    break;
                }
            }
        }
    }

    private enum State {
        ENABLE,
        DISABLE
    }
}

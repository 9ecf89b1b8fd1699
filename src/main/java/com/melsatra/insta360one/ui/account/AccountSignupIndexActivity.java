/*
 * Runs the first step of signup, where the user either enters an email or picks a third-party
 * login; the screen reports back to its caller through result codes. Each tap starts an
 * asynchronous request tagged with a fresh event id and switches the form to DISABLE. The answer
 * arrives later as an EventBus event on the main thread, and each handler ignores events whose id
 * differs from mEventId. A third-party login is two requests in a row: platform authorization,
 * then a bind sign-in with the returned token. Follow-up screens are opened for a result, and
 * selected codes they return are passed straight up.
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
import com.melsatra.insta360one.ui.view.CircularProgress;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.ErrorCodeUtils;
import com.melsatra.insta360one.util.KeyboardUtils;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_account_signup_index)
public class AccountSignupIndexActivity extends BaseActivity {

    /**
     * Fragment tag shared by both confirmation dialogs on this screen.
     */
    private static final String TAG_SHOW_BINDED_DIALOG = "tag_show_binded_dialog";
    @Bind(R.id.account_signup_index_et_account)
    AccountEditText mEtAccount;
    @Bind(R.id.account_signup_index_btn_next_step)
    Button mBtnNextStep;
    @Bind(R.id.account_signup_index_pb_loading)
    CircularProgress mPbLoading;
    @Bind(R.id.account_signup_index_ll_facebook)
    LinearLayout mLlFb;
    @Bind(R.id.account_signup_index_ll_wechat)
    LinearLayout mLlWeixin;

    private Logger sLogger = Logger.getLogger(AccountSignupIndexActivity.class);
    /**
     * Id of the reply currently awaited. It is replaced on every new request, so replies to older
     * requests fail the id check in the subscribers and are dropped.
     */
    private int mEventId;
    /**
     * Starts as DISABLE, but initData switches it to ENABLE during onCreate. updateUI is the only
     * place that turns this value into widget states.
     */
    private State mState = State.DISABLE;
    /**
     * Platform of the latest third-party attempt. It is set before auth starts and read later for
     * the bind sign-in request and the bind-email screen, so it must be non-null by then.
     */
    private AirThirdPartyLoginManager.LoginPlatform mPlatform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // updateUI dereferences the bound views, so this call has to come after super.onCreate,
        // when they must already be bound.
        initData();
    }

    protected void initData() {
        mState = State.ENABLE;
        updateUI();
    }

    private void updateUI() {
        // ENABLE makes every control usable but keeps the next-step button off while the email
        // field is empty. DISABLE turns all controls off and shows the spinner while a request is
        // outstanding.
        switch (mState) {
            case ENABLE:
                if (mEtAccount.getText().isEmpty()) {
                    mBtnNextStep.setEnabled(false);
                } else {
                    mBtnNextStep.setEnabled(true);
                }
                mEtAccount.setEnabled(true);
                mPbLoading.setVisibility(View.GONE);
                mLlFb.setEnabled(true);
                mLlWeixin.setEnabled(true);
                break;
            case DISABLE:
                mBtnNextStep.setEnabled(false);
                mEtAccount.setEnabled(false);
                mPbLoading.setVisibility(View.VISIBLE);
                mLlWeixin.setEnabled(false);
                mLlFb.setEnabled(false);
                break;
        }
    }

    /**
     * Enum names from the event are mapped to display titles; any other platform string goes into
     * the dialog title unchanged.
     */
    private void showBindedDialog(String platform, String bindName) {
        // show the platform's display name
        if (platform.equals(AirThirdPartyLoginManager.LoginPlatform.facebook.name())) {
            platform = getString(R.string.facebook_title);
        } else if (platform.equals(AirThirdPartyLoginManager.LoginPlatform.wechat.name())) {
            platform = getString(R.string.weixin_title);
        }
        UmengUserAnalytics.countEmailAlreadySignup();
        new AirConfirmDialog()
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(getString(R.string.binded_account_tip, platform, SystemUtils.getThirdLoginAbbrBindName(bindName)))
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // Confirm returns result 1010 and closes the screen. Cancel only dismisses
                        // the dialog, and the form has already been re-enabled by the check-type
                        // handler.
                        AccountSignupIndexActivity.this.setResult(1010);
                        AccountSignupIndexActivity.this.finish();
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                })
                .show(getSupportFragmentManager(), TAG_SHOW_BINDED_DIALOG);
    }

    private void showAccountExistDialog() {
        UmengUserAnalytics.countEmailAlreadySignup();
        new AirConfirmDialog()
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(getString(R.string.account_exist_title, mEtAccount.getText().toString()))
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        Intent intent = new Intent();
                        // The entered email goes back under the extra "account" together with
                        // result 1011.
                        intent.putExtra("account", mEtAccount.getText());
                        AccountSignupIndexActivity.this.setResult(1011, intent);
                        AccountSignupIndexActivity.this.finish();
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
        // Result 1012 from the screen started with request 1014 (email signup) is passed up
        // unchanged and this screen closes; result 1008 from request 1011 (bind email) is handled
        // the same way.
        if (requestCode == 1014 && resultCode == 1012) {
            setResult(1012);
            finish();
        }

        // The third-party login manager still receives every result after these checks, whatever
        // the request code and even after finish has been called.
        if (requestCode == 1011 && resultCode == 1008) {
            setResult(1008);
            finish();
        }

        //third party login
        AirThirdPartyLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.account_signup_index_btn_next_step)
    public void doSignup(View view) {
        String account = mEtAccount.getText();
        KeyboardUtils.hideKeyboard(this);
        if (account.isEmpty() || !account.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}")) {
            AirToast airToast = new AirToast().setInfoText(getString(R.string.email_error));
            showToast(airToast);
            UmengUserAnalytics.countSignupWithEmailFail("EmailFormatError");
            return;
        }
        mEventId = AirApplication.getInstance().getEventId();
        AirAccountController.getInstance().checkType(mEventId, account);
        // The form locks only after the request is sent, and it stays locked until a reply or a
        // text-change event re-enables it.
        mState = State.DISABLE;
        updateUI();
    }

    @OnClick(R.id.account_signup_index_ll_facebook)
    public void onFacebookClick() {
        // Authorization is tried only when the Facebook app package is installed. Otherwise a
        // toast names the missing app and the form state is left alone.
        if (!SystemUtils.isPackageAvailable(AirApplication.getInstance(), "com.facebook.katana")) {
            AirToast airToast = new AirToast().setInfoText(getString(R.string.install_apk_tip, getString(R.string.facebook_title)));
            showToast(airToast);
            return;
        }
        // mPlatform must be set before auth, because the success branch of the platform-info
        // handler calls mPlatform.name().
        mPlatform = AirThirdPartyLoginManager.LoginPlatform.facebook;
        mEventId = AirApplication.getInstance().getEventId();
        AirThirdPartyLoginManager.getInstance().setPlatform(this, mPlatform).auth(mEventId);
        mState = State.DISABLE;
        updateUI();
    }

    @OnClick(R.id.account_signup_index_ll_wechat)
    public void onWechatClick() {
        // Same flow as onFacebookClick, but it checks for the WeChat app package and uses the
        // wechat platform.
        if (!SystemUtils.isPackageAvailable(AirApplication.getInstance(), "com.tencent.mm")) {
            AirToast airToast = new AirToast().setInfoText(getString(R.string.install_apk_tip, getString(R.string.weixin_app)));
            showToast(airToast);
            return;
        }
        mPlatform = AirThirdPartyLoginManager.LoginPlatform.wechat;
        mEventId = AirApplication.getInstance().getEventId();
        AirThirdPartyLoginManager.getInstance().setPlatform(this, mPlatform).auth(mEventId);
        mState = State.DISABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        // Any text change re-enables the form, so the next-step button follows whether the field
        // is empty.
        mState = State.ENABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirThirdPartyLoginOverallGetPlatformInfoEvent(AirThirdPartyLoginOverallGetPlatformInfoEvent event) {
        if (mEventId != event.getEventId()) return;
        switch (event.getErrorCode()) {
            // -18000 shows the cancel-authorization message and unlocks the form.
            case -18000:
                AirToast airCancelToast = new AirToast().setInfoText(R.string.cancel_authorization).setErrorCode(-18000);
                showToast(airCancelToast);
                mState = State.ENABLE;
                updateUI();
                break;
            case 0:
                // On success a fresh id is taken for the bind sign-in. The form stays locked
                // because the flow continues in onAirAccountBindSignInEvent, which must match this
                // new id.
                mEventId = AirApplication.getInstance().getEventId();
                AirAccountController.getInstance().bindSignIn(mEventId, mPlatform.name(), event.mToken, event.mBindName, event.mAvatar, event.mUserData);
                break;
            default:
                // Any other code shows the network-error text, with the code attached to the
                // toast.
                AirToast airToast = new AirToast().setInfoText(R.string.network_error).setErrorCode(event.getErrorCode());
                showToast(airToast);
                mState = State.ENABLE;
                updateUI();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountCheckTypeEvent(AirAccountCheckTypeEvent event) {
        if (mEventId != event.getEventId()) return;
        switch (event.getErrorCode()) {
            case 0:
                sLogger.d("packInsta data ok");
                // Code 0 with type "signup" means the email is already registered. Type "bind"
                // means it is tied to a third-party account. Any other type enables the form
                // again.
                if (event.mType.equals("signup")) {
                    showAccountExistDialog();
                    mState = State.ENABLE;
                    updateUI();
                } else if (event.mType.equals("bind")) {
                    showBindedDialog(event.mPlatform, event.mBindName);
                    mState = State.ENABLE;
                    updateUI();
                } else {
                    mState = State.ENABLE;
                    updateUI();
                }
                break;
            // -9998 counts as a network failure and is also recorded as a failed email signup in
            // analytics.
            case -9998:
                sLogger.d("packInsta data network error");
                AirToast airToast = new AirToast().setInfoText(R.string.network_error).setErrorCode(-9998);
                showToast(airToast);
                mState = State.ENABLE;
                updateUI();
                UmengUserAnalytics.countSignupWithEmailFail("NetworkError");
                break;
            default:
                sLogger.d("packInsta data error code: " + event.getErrorCode());
                // 1001 opens the email signup screen with the entered address under request 1014;
                // its result 1012 is relayed by onActivityResult. Every other code is turned into
                // a message by ErrorCodeUtils.
                if (event.getErrorCode() == 1001) {
                    Intent intent = new Intent(this, AccountSignupActivity.class);
                    intent.putExtra("account", mEtAccount.getText());
                    startActivityForResult(intent, 1014);
                } else {
                    AirToast airToast1 = new AirToast().setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode())).setErrorCode(event.getErrorCode());
                    showToast(airToast1);
                }
                // The form is re-enabled in both branches, including after the signup screen has
                // been launched.
                mState = State.ENABLE;
                updateUI();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountBindSignInEvent(AirAccountBindSignInEvent event) {
        if(mEventId != event.getEventId()) return;
        switch (event.getErrorCode()) {
            case 0:
                // On success the session is built from the reply, and two events announce the
                // settings and login-state change; the second gets its own fresh id. The screen
                // then closes with result 1018.
                LoginUser.build(event.mAccount, event.mToken, event.mUid, event.mPasswordTag);
                EventBus.getDefault().post(new AirSettingUpdateEvent(-107));
                EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AirApplication.getInstance().getEventId()));
                setResult(1018);
                finish();
                break;
            case 1001:
                // 1001 passes the third-party token, bind name, platform and avatar to the
                // bind-email screen under request 1011; a 1008 result from it is relayed by
                // onActivityResult. The user data from authorization is not forwarded here.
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
            case -9998: {
                // Unlike the platform-info handler, this toast carries no error code.
                AirToast airToast = new AirToast().setInfoText(R.string.network_error);
                showToast(airToast);
                mState = State.ENABLE;
                updateUI();
                break;
            }
            default: {
                AirToast airApiToast = new AirToast().setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode()));
                showToast(airApiToast);
                mState = State.ENABLE;
                updateUI();
                break;
            }
        }
    }

    private enum State {
        ENABLE, DISABLE
    }
}

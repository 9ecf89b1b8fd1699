/*
 * Runs the first registration screen, where the user either types an email and taps next or picks
 * Facebook or WeChat sign-in. Each action takes a fresh event id from the application and starts a
 * request through AirAccountController or AirThirdPartyLoginManager. It then locks the screen in
 * DISABLE. The matching EventBus subscriber runs on the main thread and acts only on events
 * carrying the stored id. An unregistered email leads to AccountSignupActivity and an unbound
 * platform to AccountBindEmailActivity, and result codes from those screens or a successful bind
 * sign-in go to the caller through setResult before finishing.
 */
package com.melsatra.insta360.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengUserAnalytics;
import com.melsatra.insta360.event.AirAccountBindSignInEvent;
import com.melsatra.insta360.event.AirAccountCheckTypeEvent;
import com.melsatra.insta360.event.AirSettingUpdateEvent;
import com.melsatra.insta360.event.AirThirdPartyLoginOverallGetPlatformInfoEvent;
import com.melsatra.insta360.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.event.EdittextChangeEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.CircularProgress;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.model.login.AirThirdPartyLoginManager;
import com.melsatra.insta360.ui.view.HeaderBar;
import com.melsatra.insta360.util.ErrorCodeUtils;
import com.melsatra.insta360.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountSignupIndexActivity extends FrameworksActivity {

    /**
     * Fragment tag used by both confirm dialogs, the bound-account one and the account-exist one.
     */
    private static final String TAG_SHOW_BINDED_DIALOG = "tag_show_binded_dialog";

    Button mBtnNextStep;
    AccountEditText mEtAccount;
    CircularProgress mPbLoading;
    LinearLayout mLlFb;
    LinearLayout mLlWeixin;

    /**
     * Two screen modes: ENABLE lets the user edit and tap, and DISABLE locks every input and shows
     * the spinner while a request is pending.
     */
    private enum State {
        ENABLE,
        DISABLE
    }

    private Logger sLogger = Logger.getLogger(AccountSignupIndexActivity.class);

    /**
     * Starts as DISABLE and becomes ENABLE in initData at the end of onCreate.
     */
    private State mState = State.DISABLE;
    /**
     * Id of the request in flight; every subscriber ignores events with another id, so a reply to
     * an earlier request changes nothing. It is replaced on each new request, including the
     * bindSignIn that follows a successful platform auth.
     */
    private int mEventId;
    /**
     * Platform chosen by the last Facebook or WeChat tap; read later for bindSignIn and passed to
     * the bind-email screen, so it is set before auth starts.
     */
    private AirThirdPartyLoginManager.LoginPlatform mPlatform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_signup_index);

        ((AccountEditText) findViewById(R.id.account_signup_index_et_account)).setHint(FrameworksStringUtils.getInstance().getString(R.string.input_email));
        ((TextView) findViewById(R.id.activity_account_signup_index_tv4)).setText(FrameworksStringUtils.getInstance().getString(R.string.weixin_title));
        ((TextView) findViewById(R.id.activity_account_signup_index_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.email));
        ((TextView) findViewById(R.id.activity_account_signup_index_tv3)).setText(FrameworksStringUtils.getInstance().getString(R.string.facebook_title));
        ((TextView) findViewById(R.id.activity_account_signup_index_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.other));
        ((TextView) findViewById(R.id.account_signup_index_btn_next_step)).setText(FrameworksStringUtils.getInstance().getString(R.string.next));
        ((HeaderBar) findViewById(R.id.headerBar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.register));

        // These fields must be assigned before initData runs, because updateUI touches every one
        // of them.
        mEtAccount = (AccountEditText) findViewById(R.id.account_signup_index_et_account);
        mLlFb = (LinearLayout) findViewById(R.id.account_signup_index_ll_facebook);
        mBtnNextStep = (Button) findViewById(R.id.account_signup_index_btn_next_step);
        mPbLoading = (CircularProgress) findViewById(R.id.account_signup_index_pb_loading);
        mLlWeixin = (LinearLayout) findViewById(R.id.account_signup_index_ll_wechat);

        mBtnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSignup();
            }
        });

        mLlFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFacebookClick();
            }
        });

        mLlWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWechatClick();
            }
        });

        // Comes after all views and listeners are bound, since updateUI reads and changes them.
        initData();
    }

    /**
     * Unlocks the screen; the next button still stays disabled while the account field is empty.
     */
    protected void initData() {
        mState = State.ENABLE;
        updateUI();
    }

    /**
     * Applies mState to the views, so callers set mState first and call this afterwards. In ENABLE
     * the next button follows the text alone: an empty field disables it, any text enables it, and
     * the email format is checked only in doSignup. DISABLE locks every input and shows the
     * progress view.
     */
    private void updateUI() {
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
            default:
                break;
        }
    }

    /**
     * The platform name from the server becomes a display title only when it equals the facebook
     * or wechat enum name; any other value is shown as it came. The bind name is shortened by
     * SystemUtils.getThirdLoginAbbrBindName before going into the title.
     */
    private void showBindedDialog(String platform, String bindName) {
        if (platform.equals(AirThirdPartyLoginManager.LoginPlatform.facebook.name())) {
            platform = FrameworksStringUtils.getInstance().getString(R.string.facebook_title);
        } else if (platform.equals(AirThirdPartyLoginManager.LoginPlatform.wechat.name())) {
            platform = FrameworksStringUtils.getInstance().getString(R.string.weixin_title);
        }

        UmengUserAnalytics.countEmailAlreadySignup();

        new AirConfirmDialog()
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.binded_account_tip,
                        platform, SystemUtils.getThirdLoginAbbrBindName(bindName)))
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // Confirming ends this screen with result 1010 for the caller.
                        setResult(1010);
                        finish();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                })
                .show(getSupportFragmentManager(), TAG_SHOW_BINDED_DIALOG);
    }

    /**
     * Shown when the email was registered through email signup; the typed address is put into the
     * title.
     */
    private void showAccountExistDialog() {
        UmengUserAnalytics.countEmailAlreadySignup();

        new AirConfirmDialog()
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.account_exist_title, mEtAccount.getText().toString()))
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        Intent intent = new Intent();
                        // The typed address goes back under the extra "account" along with result
                        // 1011.
                        intent.putExtra("account", mEtAccount.getText());
                        setResult(1011, intent);
                        finish();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                })
                .show(getSupportFragmentManager(), TAG_SHOW_BINDED_DIALOG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1014 passes result 1012 on, and request 1011 passes 1008 on; any other pair
        // keeps this screen open.
        super.onActivityResult(requestCode, resultCode, data);
        // 1014: signup screen, 1011: bind email screen; pass their success result on
        switch (requestCode) {
            case 1014 :
                switch (resultCode) {
                    case 1012 :
                        setResult(1012);
                        finish();
                        break;
                }
                break;
            case 1011 :
                switch (resultCode) {
                    case 1008 :
                        setResult(1008);
                        finish();
                }
        }
        // Reached for every request code, even after finish() above has run.
        AirThirdPartyLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks the email format locally and only then asks the server whether the address is taken;
     * the answer arrives as AirAccountCheckTypeEvent.
     */
    private void doSignup() {
        String account = mEtAccount.getText();
        KeyboardUtils.hideKeyboard(this);
        // The local part must start with a word character, followed by word characters, hyphens,
        // dots or plus signs. After @ come one or more domain labels, each ending in a dot, then a
        // suffix of 2 to 14 letters. Each label needs at least two characters because the class
        // after its first character uses +, so a one-letter label fails.
        if (!account.isEmpty() && account.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}")) {
            // The id is taken before sending so the reply can be matched against it.
            mEventId = FrameworksApplication.getInstance().getEventId();
            AirAccountController.getInstance().checkType(mEventId, account);
            // Locked after sending so taps during the request start nothing new.
            mState = State.DISABLE;
            updateUI();
        } else {
            AirToast airToast = new AirToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.email_error));
            showToast(airToast);

            UmengUserAnalytics.countSignupWithEmailFail("EmailFormatError");
        }
    }

    private void onFacebookClick() {
        // Auth needs the Facebook app installed; without it only a toast appears and the state
        // stays as it was.
        if (!SystemUtils.isPackageAvailable(FrameworksApplication.getInstance(), "com.facebook.katana")) {
            AirToast airToast = new AirToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.install_apk_tip, FrameworksStringUtils.getInstance().getString(R.string.facebook_title)));
            showToast(airToast);
        } else {
            // mPlatform and mEventId are set before auth so the platform-info event can be matched
            // and the later bindSignIn knows which platform it is for.
            mPlatform = AirThirdPartyLoginManager.LoginPlatform.facebook;
            mEventId = FrameworksApplication.getInstance().getEventId();
            AirThirdPartyLoginManager.getInstance().setPlatform(this, mPlatform).auth(mEventId);

            mState = State.DISABLE;
            updateUI();
        }
    }

    private void onWechatClick() {
        // Same flow as onFacebookClick, with the WeChat package and platform.
        if (!SystemUtils.isPackageAvailable(FrameworksApplication.getInstance(), "com.tencent.mm")) {
            AirToast airToast = new AirToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.install_apk_tip, FrameworksStringUtils.getInstance().getString(R.string.weixin_app)));
            showToast(airToast);
        } else {
            mPlatform = AirThirdPartyLoginManager.LoginPlatform.wechat;
            mEventId = FrameworksApplication.getInstance().getEventId();
            AirThirdPartyLoginManager.getInstance().setPlatform(this, mPlatform).auth(mEventId);

            mState = State.DISABLE;
            updateUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        // Any text change sets ENABLE, so updateUI works out the next button again from the new
        // text.
        mState = State.ENABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirThirdPartyLoginOverallGetPlatformInfoEvent(AirThirdPartyLoginOverallGetPlatformInfoEvent event) {
        // Second step of platform sign-in. On success the screen stays DISABLE until
        // AirAccountBindSignInEvent arrives.
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    // A new id, because the bind reply must match this request and not the auth
                    // one.
                    mEventId = FrameworksApplication.getInstance().getEventId();
                    // The platform token, bind name, avatar and user data from the auth result go
                    // to bindSignIn.
                    AirAccountController.getInstance().bindSignIn(mEventId, mPlatform.name(), event.mToken, event.mBindName, event.mAvatar, event.mUserData);
                    break;
                case -18000:
                    // authorization cancelled by the user
                    AirToast airCancelToast = new AirToast().setInfoText(R.string.cancel_authorization).setErrorCode(-18000);
                    showToast(airCancelToast);

                    mState = State.ENABLE;
                    updateUI();
                    break;
                default:
                    // Every code other than 0 and -18000 is shown as a network error together with
                    // the code.
                    AirToast airToast = new AirToast().setInfoText(R.string.network_error).setErrorCode(event.getErrorCode());
                    showToast(airToast);

                    mState = State.ENABLE;
                    updateUI();
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountCheckTypeEvent(AirAccountCheckTypeEvent event) {
        // Error code 0 means the email is already in use. Its type selects the dialog: "signup"
        // for an account registered by email, "bind" for one tied to a third-party platform. Any
        // other type unlocks the UI again.
        if (mEventId == event.getEventId()) {
            // Every branch ends in ENABLE, so the screen unlocks whatever the reply.
            switch (event.getErrorCode()) {
                case 0:
                    sLogger.d("packInsta data ok");
                    if (event.mType.equals("signup")) {
                        showAccountExistDialog();
                        mState = State.ENABLE;
                        updateUI();
                    } else if (event.mType.equals("bind")){
                        // The platform name and bind name from the event feed the dialog title.
                        showBindedDialog(event.mPlatform, event.mBindName);
                        mState = State.ENABLE;
                        updateUI();
                    } else {
                        mState = State.ENABLE;
                        updateUI();
                    }
                    break;
                case 1001 :
                    // account not registered yet, continue with signup
                    sLogger.d("packInsta data error code: " + event.getErrorCode());
                    // The typed email goes to the signup screen under the extra "account"; its
                    // result comes back as request 1014.
                    Intent intent = new Intent(this, AccountSignupActivity.class);
                    intent.putExtra("account", mEtAccount.getText());
                    startActivityForResult(intent, 1014);
                    mState = State.ENABLE;
                    updateUI();
                    break;
                case FrameworksAppConstants.ErrorCode.NETWORK_ERROR :
                    sLogger.d("packInsta data network error");
                    AirToast airToast = new AirToast().setInfoText(R.string.network_error).setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                    showToast(airToast);

                    mState = State.ENABLE;
                    updateUI();

                    // Only network failures are counted in analytics here; the default branch
                    // below records nothing.
                    UmengUserAnalytics.countSignupWithEmailFail("NetworkError");
                    break;
                default :
                    sLogger.d("packInsta data error code: " + event.getErrorCode());
                    // Other codes are mapped to a message by ErrorCodeUtils and shown together
                    // with the code.
                    AirToast airApiToast = new AirToast().setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode())).setErrorCode(event.getErrorCode());
                    showToast(airApiToast);

                    mState = State.ENABLE;
                    updateUI();

                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountBindSignInEvent(AirAccountBindSignInEvent event) {
        // Final step of platform sign-in, answering the bindSignIn request sent from the
        // platform-info handler.
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    // Success stores the session through LoginUser.build, then posts a settings
                    // update and a login-status change with a fresh event id, and returns 1018 to
                    // the caller.
                    LoginUser.build(event.mAccount, event.mToken, event.mUid, event.mPasswordTag, event.mAvatar);

                    EventBus.getDefault().post(new AirSettingUpdateEvent(-107));
                    EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(FrameworksApplication.getInstance().getEventId()));
                    setResult(1018);
                    finish();
                    break;
                case 1001:
                    // no account bound to this platform yet, ask for an email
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
                case FrameworksAppConstants.ErrorCode.NETWORK_ERROR:
                    // Unlike the check-type subscriber, the toasts in this handler carry no error
                    // code.
                    AirToast airToast = new AirToast().setInfoText(R.string.network_error);
                    showToast(airToast);

                    mState = State.ENABLE;
                    updateUI();
                    break;
                default:
                    AirToast airApiToast = new AirToast().setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode()));
                    showToast(airApiToast);

                    mState = State.ENABLE;
                    updateUI();
                    break;
            }
        }
    }
}

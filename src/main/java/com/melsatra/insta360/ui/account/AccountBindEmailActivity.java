/*
 * Screen where a user who signed in through a third-party platform enters an email address to bind
 * to that login. The starting intent supplies the platform, token, bind name and avatar, and the
 * bind button sends them with the email to AirAccountController. The screen then waits for an
 * AirAccountDoBindEvent whose id matches the request. A State value drives updateUI, which freezes
 * the input while a request is pending. If the email already belongs to a password account, the
 * flow continues in AccountBindEmailWithPwdActivity, and a success result from there closes this
 * screen too.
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
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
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

public class AccountBindEmailActivity extends FrameworksActivity {
    private static final Logger sLogger = Logger.getLogger(AccountBindEmailActivity.class);

    private static final String TAG_SHOW_BINDED_DIALOG = "dialog_tag_show_binded_dialog";

    /**
     * ENABLE lets the user edit the field, and allows pressing bind only when the field has text.
     * DISABLE freezes both while a bind request is in flight.
     */
    private enum State {
        ENABLE,
        DISABLE,
    }

    AccountEditText mEtAccount;
    Button mBtnBind;

    private State mState;

    /**
     * Third-party login data read from the starting intent and sent unchanged with each bind
     * request. mAccount keeps the email last submitted so it can be forwarded to the password
     * page.
     */
    private AirThirdPartyLoginManager.LoginPlatform mPlatform;
    private String mToken;
    private String mBindName;
    private String mAvatar;
    private String mAccount;

    /**
     * Id of the latest bind request. Bind result events carrying any other id are ignored.
     */
    private int mEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_bind_email);

        final AccountEditText etAccount = (AccountEditText) findViewById(R.id.account_bind_email_et_account);
        etAccount.setHint(FrameworksStringUtils.getInstance().getString(R.string.input_email));
        final TextView tvTitle = (TextView) findViewById(R.id.activity_account_bind_email_tv1);
        tvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.email));
        final TextView tvBind = (TextView) findViewById(R.id.account_bind_email_btn_bind);
        tvBind.setText(FrameworksStringUtils.getInstance().getString(R.string.bind));

        mEtAccount = (AccountEditText) findViewById(R.id.account_bind_email_et_account);
        mBtnBind = (Button) findViewById(R.id.account_bind_email_btn_bind);

        HeaderBar headerBar = (HeaderBar) findViewById(R.id.headerBar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.bind_email));

        mBtnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBind();
            }
        });

        // initUI must run after both views are looked up, because updateUI dereferences them and
        // its switch needs mState to be non-null.
        initUI();
        initData();
    }

    protected void initUI() {
        mState = State.ENABLE;
        updateUI();
    }

    protected void initData() {
        Intent intent = getIntent();
        mToken = intent.getStringExtra("token");
        mBindName = intent.getStringExtra("bindName");
        mAvatar = intent.getStringExtra("avatar");
        mPlatform = (AirThirdPartyLoginManager.LoginPlatform) intent.getSerializableExtra("platform");

        sLogger.d("bind mPlatform" + mPlatform);
        sLogger.d("bind mBindName" + mBindName);
        // Logs only whether a token is present, never its value.
        sLogger.d("bind mToken" + (mToken != null ? "***" : null));
        sLogger.d("bind mAvatar" + mAvatar);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 从密码绑定页面返回，登录成功
            case 1010:
                // 1008 is the result that AccountBindEmailWithPwdActivity sets on success. Passing
                // it on and finishing closes both pages with the same success code for the caller.
                if (resultCode == 1008) {
                    setResult(1008);
                    finish();
                }
                break;
        }
    }

    public void updateUI() {
        switch (mState) {
            case ENABLE:
                mEtAccount.setEnabled(true);
                // The bind button stays disabled while the field is empty, even in the ENABLE
                // state.
                mBtnBind.setEnabled(mEtAccount.getText().isEmpty() ? false : true);
                break;
            case DISABLE:
                mEtAccount.setEnabled(false);
                mBtnBind.setEnabled(false);
                break;
        }
    }

    private void doBind() {
        mAccount = mEtAccount.getText();

        KeyboardUtils.hideKeyboard(this);
        // 验证邮箱
        boolean isEmail = !mAccount.isEmpty() && mAccount.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}");
        if (!isEmail) {
            AirToast airToast = new AirToast().setInfoText(R.string.email_error);
            showToast(airToast);
        } else {
            // A new event id for each attempt means only the reply to this attempt is handled. The
            // password argument is null here, while the password page sends the same call with a
            // password.
            mEventId = FrameworksApplication.getInstance().getEventId();
            AirAccountController.getInstance().doBind(mEventId, mPlatform.name(), mToken,
                    mBindName, mAccount, "one_android", null, mAvatar);

            // Disables the input until a result event puts the state back to ENABLE.
            mState = State.DISABLE;
            updateUI();
        }
    }

    /**
     * Shows a confirm-only dialog, with the cancel button hidden, naming the platform and an
     * abbreviated bind name. Confirming re-enables the input, and it also counts the event for
     * analytics.
     */
    private void showBindedDialog(String platform, String bindName) {
        UmengUserAnalytics.countEmailAlreadySignup();
        new AirConfirmDialog()
                .setIcon(R.drawable.all_ic_problem)
                .setCancelBtnVisible(false)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.binded_account_tip, platform, SystemUtils.getThirdLoginAbbrBindName(bindName)))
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
                .show(getSupportFragmentManager(), TAG_SHOW_BINDED_DIALOG);
    }

    /**
     * Any EdittextChangeEvent resets the state to ENABLE, because the event carries no source
     * view. updateUI then recomputes the button from the current text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        mState = State.ENABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountDoBindEvent(AirAccountDoBindEvent event) {
        // Replies to other requests, or to earlier attempts, are dropped here.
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
                    // Success stores the login returned in the event, posts a settings update and
                    // a login status change, then returns 1008 to the caller and finishes.
                    LoginUser.build(event.mAccount, event.mToken, event.mUid, event.mPasswordTag, event.mAvatar);
                    EventBus.getDefault().post(new AirSettingUpdateEvent(-107));
                    EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(FrameworksApplication.getInstance().getEventId()));

                    setResult(1008);
                    finish();

                    break;
                // 绑定的第三方账号已经绑定其它邮箱地址（1009）
                case 1009:
                    // The bind name reported in the event is shown, not the one from the intent.
                    showBindedDialog(event.mPlatform, event.mBindName);
                    mState = State.ENABLE;
                    updateUI();
                    break;
                // 该邮箱已经绑定了本地密码账号（1002）
                case 1002:
                    // Hands the same third-party data to the password page, along with the entered
                    // email as userName. Request code 1010 is the one onActivityResult matches.
                    Intent intent = new Intent(this, AccountBindEmailWithPwdActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("platform", mPlatform);
                    bundle.putString("bindName", mBindName);
                    bundle.putString("token", mToken);
                    bundle.putString("userName", mAccount);
                    bundle.putString("avatar", mAvatar);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1010);

                    mState = State.ENABLE;
                    updateUI();
                    break;
                default:
                    // Any other code shows the message that ErrorCodeUtils maps for it and
                    // re-enables the input so the user can retry.
                    AirToast airApiToast = new AirToast().setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode())).setErrorCode(event.getErrorCode());
                    showToast(airApiToast);
                    mState = State.ENABLE;
                    updateUI();
            }
        }
    }


}

/*
 * Lets a user who signed in through a third-party platform bind that login to an email address.
 * The platform, token, bind name and avatar arrive as intent extras. doBind checks the email
 * against a pattern, sends the request through AirAccountController tagged with a fresh event id,
 * and locks the form. The reply arrives as an AirAccountDoBindEvent on the main thread: code 0
 * stores the LoginUser and finishes with result 1008, code 1002 hands off to
 * AccountBindEmailWithPwdActivity, and other codes show a dialog or toast and re-enable the form.
 */
package com.melsatra.insta360one.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengUserAnalytics;
import com.melsatra.insta360one.event.AirAccountDoBindEvent;
import com.melsatra.insta360one.event.AirSettingUpdateEvent;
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
import com.melsatra.insta360one.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_account_bind_email)
public class AccountBindEmailActivity extends BaseActivity {

    private final static Logger sLogger = Logger.getLogger(AccountBindEmailActivity.class);

    private static final String TAG_SHOW_BINDED_DIALOG = "dialog_tag_show_binded_dialog";

    /**
     * ENABLE lets the user edit and submit; DISABLE locks the field and the button while a bind
     * request is waiting for its reply.
     */
    private enum State {
        ENABLE,
        DISABLE,
    }

    @Bind(R.id.account_bind_email_et_account)
    AccountEditText mEtAccount;
    @Bind(R.id.account_bind_email_btn_bind)
    Button mBtnBind;

    /**
     * Event id of the latest request; replies carrying any other id are ignored.
     */
    private int mEventId;
    private AirThirdPartyLoginManager.LoginPlatform mPlatform;
    private String mToken;
    private String mBindName;
    private String mAccount;
    private String mAvatar;


    private State mState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUI runs before initData, so the form starts enabled, with the button matching the
        // field's current text, before the extras are read.
        initUI();
        initData();
    }

    protected void initUI() {
        mState = State.ENABLE;
        updateUI();
    }

    protected void initData() {
        Intent it = getIntent();
        mToken = it.getStringExtra("token");
        mBindName = it.getStringExtra("bindName");
        mAvatar = it.getStringExtra("avatar");
        mPlatform = (AirThirdPartyLoginManager.LoginPlatform)it.getSerializableExtra("platform");
        sLogger.d("bind mPlatform" + mPlatform);
        sLogger.d("bind mBindName" + mBindName);
        sLogger.d("bind mToken present: " + (mToken != null));
        sLogger.d("bind mAvatar" + mAvatar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1010 is the password screen opened for code 1002. When that screen finishes with
        // 1008 after a successful bind, this screen passes 1008 to its own caller and closes too.
        if (requestCode == 1010 && resultCode == 1008) {
            setResult(1008);
            finish();
        }
    }

    /**
     * In ENABLE the button is enabled only while the field is non-empty; in DISABLE both views are
     * locked whatever the text.
     */
    public void updateUI(){
        switch (mState) {
            case ENABLE:
                mEtAccount.setEnabled(true);
                mBtnBind.setEnabled(mEtAccount.getText().isEmpty() ? false : true);
                break;
            case DISABLE:
                mEtAccount.setEnabled(false);
                mBtnBind.setEnabled(false);
                break;
        }
    }

    @OnClick(R.id.account_bind_email_btn_bind)
    public void doBind(View v){
        mAccount = mEtAccount.getText();

        KeyboardUtils.hideKeyboard(this);

        if(mAccount.isEmpty() || ! mAccount.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}")) {
            AirToast airToast = new AirToast().setInfoText(R.string.email_error);
            showToast(airToast);
        } else {
            // A new event id is taken for each request so its reply can be matched in
            // onAirAccountDoBindEvent. The password argument is null because only the email is
            // known at this step.
            mEventId = AirApplication.getInstance().getEventId();
            AirAccountController.getInstance().doBind(mEventId, mPlatform.name(), mToken, mBindName, mAccount, "one", null,mAvatar);
            // The form stays locked until a reply or an EdittextChangeEvent re-enables it.
            mState = State.DISABLE;
            updateUI();
        }
    }

    private void showBindedDialog(String platform, String bindName) {
        UmengUserAnalytics.countEmailAlreadySignup();
        new AirConfirmDialog().setIcon(R.drawable.all_ic_problem)
                .setCancelBtnVisible(false)
                .setTitle(getString(R.string.binded_account_tip,
                        platform, SystemUtils.getThirdLoginAbbrBindName(bindName)))
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        mState = State.ENABLE;
                        updateUI();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                }).show(getSupportFragmentManager(), TAG_SHOW_BINDED_DIALOG);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        mState = State.ENABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountDoBindEvent(AirAccountDoBindEvent event) {
        if(mEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            // Forwards the typed email as "userName", together with the same platform, bind name,
            // token and avatar. The outcome comes back in onActivityResult under request 1010.
            case 1002:
                Intent intent = new Intent(AccountBindEmailActivity.this, AccountBindEmailWithPwdActivity.class);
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
            // The LoginUser is built from the account, token, uid and password tag in the reply
            // before the settings and login-status events are posted.
            case 0:
                UmengUserAnalytics.countSignupSuccessWay(mPlatform);
                LoginUser.build(event.mAccount,event.mToken,event.mUid, event.mPasswordTag);
                EventBus.getDefault().post(new AirSettingUpdateEvent(-107));
                EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AirApplication.getInstance().getEventId()));

                // 绑定成功，跳转到上一个Activity
                setResult(1008);
                finish();
                break;
            case 1009:
                // The dialog shows the platform and bind name carried by the reply, not the ones
                // from the intent.
                showBindedDialog(event.mPlatform, event.mBindName);
                mState = State.ENABLE;
                updateUI();
                break;
            case -9998:
                AirToast airToast = new AirToast().setInfoText(R.string.network_error).setErrorCode(-9998);
                showToast(airToast);
                mState = State.ENABLE;
                updateUI();
                break;
            default:
                // Any other code is turned into a message through ErrorCodeUtils.getMsgId and
                // shown with the code attached.
                AirToast airApiToast = new AirToast().setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode())).setErrorCode(event.getErrorCode());
                showToast(airApiToast);
                mState = State.ENABLE;
                updateUI();
                break;
        }
    }
}

/*
 * Runs the password step of email registration. It shows the email from the "account" extra,
 * checks the entered password, and sends a signup request tagged with a fresh event id, keeping
 * the form locked until the AirAccountSignupEvent with that id arrives. On success it stores the
 * login, posts the settings and login-status events, and opens the success screen. On failure it
 * shows a toast and unlocks the form. A result of 1012 from the success screen is passed on to
 * this screen's caller before it closes.
 */
package com.melsatra.insta360.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengUserAnalytics;
import com.melsatra.insta360.event.AirAccountSignupEvent;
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

public class AccountSignupActivity extends FrameworksActivity {

	Button mBtnSignup;
	TextView mTvAccount;
	AccountEditText mEtPwd;
	/**
	 * Id of the pending signup request. Replies carrying any other id are ignored.
	 */
	private int mEventId;
	/**
	 * Email read from the launching intent. It is shown in the header text, sent with the
	 * password, and stored through LoginUser.build on success.
	 */
	private String mAccount;

	/**
	 * Stays null until initData sets ENABLE, and updateUI switches on it, so updateUI must not run
	 * before initData.
	 */
	private State mState;

	private enum State {
		ENABLE, DISABLE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_signup);
		// 国际化字符串
        ((TextView) findViewById(R.id.account_signup_btn_signup)).setText(FrameworksStringUtils.getInstance().getString(R.string.register));
        ((AccountEditText) findViewById(R.id.account_signup_et_password)).setHint(FrameworksStringUtils.getInstance().getString(R.string.input_pwd));
        ((TextView) findViewById(R.id.activity_account_signup_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.pwd_error));
        ((HeaderBar) findViewById(R.id.headerBar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.email_register));

		mBtnSignup = (Button) findViewById(R.id.account_signup_btn_signup);
		mTvAccount = (TextView) findViewById(R.id.account_signup_tv_account);
		mEtPwd = (AccountEditText) findViewById(R.id.account_signup_et_password);

		mBtnSignup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSignup();
			}
		});

		initData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1015, the success screen, with result 1012 is acted on. That code is
		// relayed unchanged to this activity's caller.
		if(requestCode ==1015 && resultCode== 1012 )
		{
			setResult(1012);
			finish();
		}
	}

	protected void initData() {
		mAccount = getIntent().getStringExtra("account");
		mTvAccount.setText(FrameworksStringUtils.getInstance().getString(R.string.signin_email_title, mAccount));
		mState = State.ENABLE;
		updateUI();
	}

	private void updateUI() {
		switch (mState) {
		case ENABLE:
			mEtPwd.setEnabled(true);
			// Signup can be pressed only when the password field has text.
			if(!mEtPwd.getText().isEmpty()) {
				mBtnSignup.setEnabled(true);
			} else {
				mBtnSignup.setEnabled(false);
			}
			break;
		case DISABLE:
			mEtPwd.setEnabled(false);
			mBtnSignup.setEnabled(false);
			break;
		default:
			break;
		}
	}

	private void doSignup() {
		UmengUserAnalytics.countSignupWithEmail();
		String password = mEtPwd.getText();
		KeyboardUtils.hideKeyboard(this);
		// The password must be 8 to 20 characters, each an ASCII letter, a digit or one of the
		// listed symbols; spaces are rejected. For example, "abc12345" (8 characters) passes and
		// "abc1234" (7 characters) fails.
		if (!password.isEmpty() && password.matches("^[a-zA-Z0-9\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\\\,\\.\\|\\?]{8,20}$")) {
			mEventId = FrameworksApplication.getInstance().getEventId();
			// The fixed "one_android" argument is sent with every signup request.
			AirAccountController.getInstance().signup(mEventId, mAccount, password, "one_android");
			mState = State.DISABLE;
			updateUI();
			return;
		}
		AirToast airToast = new AirToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.pwd_error));
		showToast(airToast);
		UmengUserAnalytics.countSignupWithEmailFail("PasswordFormatError");
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEditTextChangeEvent(EdittextChangeEvent event) {
		mState = State.ENABLE;
		updateUI();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAirAccountSignupEvent(AirAccountSignupEvent event) {
		if (mEventId != event.getEventId()) {
			return;
		}
		
		switch (event.getErrorCode()) {
            case 0: {
				// 埋点
				UmengUserAnalytics.countSignupWithEmailSuccess();
				UmengUserAnalytics.countSignupSuccessWay(AirThirdPartyLoginManager.LoginPlatform.email);
                // 存入登录数据
                LoginUser.build(mAccount, event.mToken, event.mUid, event.mPasswordTag, event.mAvatar);
                // 通知设置更新
				EventBus.getDefault().post(new AirSettingUpdateEvent(-107));
                // 通知登录状态改变
				EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(FrameworksApplication.getInstance().getEventId()));
                // 跳转到注册成功页面
				Intent intent = new Intent(this, AccountSuccessActivity.class);
				intent.putExtra("activity", "activity_signup");
				// Request code 1015 is the one onActivityResult checks before relaying result
				// 1012.
				startActivityForResult(intent, 1015);
                break;
            }

			// 网络错误
			case FrameworksAppConstants.ErrorCode.NETWORK_ERROR: {
				AirToast airToast = new AirToast().setInfoText(R.string.network_error).setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
				showToast(airToast);
				mState = State.ENABLE;
				updateUI();
				UmengUserAnalytics.countSignupWithEmailFail("NetworkError");
				break;
			}
			default : {
                AirToast airApiToast = new AirToast().setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode())).setErrorCode(event.getErrorCode());
                showToast(airApiToast);
                mState = State.ENABLE;
                updateUI();
                // The failure is recorded in analytics under the event's error message.
                UmengUserAnalytics.countSignupWithEmailFail(event.mErrorMsg);
                break;
            }
		}
	}
}

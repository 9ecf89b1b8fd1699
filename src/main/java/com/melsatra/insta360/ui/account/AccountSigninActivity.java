/*
 * Signs in the account passed in the "account" intent extra, using the password typed on screen.
 * doSignin sends the request through AirAccountController under a fresh event id and switches to
 * DISABLE. The outcome arrives as an AirAccountSignInEvent on the main thread and is handled only
 * when its id matches. mState drives updateUI: ENABLE shows the plain label and enables the button
 * only for a non-empty password, while DISABLE adds "..." and disables it. A reset-password
 * activity that returns result 1009 also closes this screen.
 */
package com.melsatra.insta360.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengUserAnalytics;
import com.melsatra.insta360.event.AirAccountSignInEvent;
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
import com.melsatra.insta360.ui.view.HeaderBar;
import com.melsatra.insta360.util.ErrorCodeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountSigninActivity extends FrameworksActivity {

	TextView mTvAccount;
	Button mBtnSignIn;
	AccountEditText mEtPwd;

	private String mAccount;

	/**
	 * Tells whether a sign-in request is pending; only updateUI reads it.
	 */
	private State mState;
	/**
	 * Id of the latest sign-in request. Responses carrying any other id are ignored.
	 */
	private int mEventId;

	private enum State {
		ENABLE,
		DISABLE,
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_signin);

		((AccountEditText) findViewById(R.id.account_signin_et_pwd)).setHint(FrameworksStringUtils.getInstance().getString(R.string.input_pwd));
		((TextView) findViewById(R.id.account_signin_btn_signin)).setText(FrameworksStringUtils.getInstance().getString(R.string.login));
		((TextView) findViewById(R.id.signIn_tv_reset_pwd)).setText(FrameworksStringUtils.getInstance().getString(R.string.forget_pwd));
		((HeaderBar) findViewById(R.id.headerBar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.login));

		mTvAccount = (TextView) findViewById(R.id.account_signin_tv_account);
		mBtnSignIn = (Button) findViewById(R.id.account_signin_btn_signin);
		mEtPwd = (AccountEditText) findViewById(R.id.account_signin_et_pwd);

		mBtnSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doSignin();
			}
		});
		findViewById(R.id.signIn_tv_reset_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengUserAnalytics.countForgetPwd();
				Intent intent = new Intent(AccountSigninActivity.this, AccountResetPasswordActivity.class);
				// Request code 1012 is matched in onActivityResult.
				startActivityForResult(intent, 1012);
			}
		});

		initUI();
		initData();
	}

	protected void initUI() {
		mState = State.ENABLE;
		updateUI();
	}

	protected void initData() {
		mAccount = getIntent().getStringExtra("account");

		mTvAccount.setText(FrameworksStringUtils.getInstance().getString(R.string.signup_email_title, mAccount));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the reset-password flow ends with result 1009, sign-in closes as well.
		if (requestCode == 1012 && resultCode == 1009) {
			finish();
		}
	}

	private void updateUI() {
		switch (mState) {
			case ENABLE:
				mBtnSignIn.setText(FrameworksStringUtils.getInstance().getString(R.string.login));
				// An empty password keeps the button disabled, and any typed text enables it.
				if (mEtPwd.getText().isEmpty()) {
					mBtnSignIn.setEnabled(false);
				} else {
					mBtnSignIn.setEnabled(true);
				}
				break;
			case DISABLE:
				mBtnSignIn.setText(FrameworksStringUtils.getInstance().getString(R.string.login) + "...");
				mBtnSignIn.setEnabled(false);
				break;
		}
	}

	public void doSignin() {
		String password = mEtPwd.getText();
		if (password.isEmpty()) {
			AirToast toast = new AirToast().setInfoText(R.string.pwd_null);
			showToast(toast);
		} else {
			KeyboardUtils.hideKeyboard(AccountSigninActivity.this);
			// Each attempt gets a new id, so a late response to an earlier attempt fails the match
			// in onAccountSignInEvent.
			mEventId = FrameworksApplication.getInstance().getEventId();
			AirAccountController.getInstance().signIn(mEventId, mAccount, password);
			mState = State.DISABLE;
			updateUI();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEditTextChangeEvent(EdittextChangeEvent event) {
		mState = State.ENABLE;
		updateUI();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAccountSignInEvent(AirAccountSignInEvent event) {
		// Error code 0 means success. The user is built from the event's token, uid, password tag
		// and avatar, settings-update and login-status events are posted, and result 1007 goes
		// back to the caller.
		if (mEventId == event.getEventId()) {
			switch (event.getErrorCode()) {
				case 0:
					LoginUser.build(mAccount,
							event.mToken,
							event.mUid,
							event.mPasswordTag,
							event.mAvatar);

					// 更新App设置参数
					EventBus.getDefault().post(new AirSettingUpdateEvent(-107));

					// 发送登录成功事件
					EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(FrameworksApplication.getInstance().getEventId()));
					// 关闭登录页面
					setResult(1007);
					finish();
					UmengUserAnalytics.countLoginSuccess();

					break;
				// Network errors get a fixed message, while other codes are mapped to a message
				// through ErrorCodeUtils. Both paths return to ENABLE so the user can retry.
				case FrameworksAppConstants.ErrorCode.NETWORK_ERROR:
					AirToast toast = new AirToast().setInfoText(R.string.network_error).setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
					showToast(toast);
					mState = State.ENABLE;
					updateUI();
					UmengUserAnalytics.countLoginFail("Network error");
					break;
				default:
					AirToast airToast = new AirToast().setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode())).setErrorCode(event.getErrorCode());
					showToast(airToast);
					mState = State.ENABLE;
					updateUI();
					UmengUserAnalytics.countLoginFail(event.mErrorMsg);
					break;
			}
		}
	}
}

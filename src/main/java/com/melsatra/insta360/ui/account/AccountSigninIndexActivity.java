/*
 * Drives the sign-in entry screen: the user either types an email or taps Facebook or WeChat, and
 * each choice starts an asynchronous request tagged with a fresh event id. While a request is
 * pending, the ENABLE/DISABLE state locks the controls. EventBus replies whose id matches are
 * handled on the main thread. In the email path, the checkType reply either opens the password
 * sign-in screen or shows a dialog naming the bound platform. In the third-party path, the
 * authorization reply triggers bindSignIn, whose reply stores the login and closes, or opens the
 * bind-email screen. Child screens report back through result codes, and onActivityResult uses
 * them to decide whether this screen also closes.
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
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.model.login.AirThirdPartyLoginManager;
import com.melsatra.insta360.ui.view.HeaderBar;
import com.melsatra.insta360.util.ErrorCodeUtils;
import com.melsatra.insta360.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountSigninIndexActivity extends FrameworksActivity {

    /**
     * Fragment tag under which the bound-account dialog is shown.
     */
    private static final String TAG_SHOW_BINDED_DIALOG = "tag_show_binded_dialog";
	
	private Logger sLogger = Logger.getLogger(AccountSigninIndexActivity.class);

	AccountEditText mEtAccount;
	LinearLayout mLlFb;
	Button mBtnNextStep;
	LinearLayout mLlWeixin;
	/**
	 * Id of the most recent request. Every subscriber drops events carrying a different id, so
	 * replies to earlier or unrelated requests are ignored. Each new request overwrites it.
	 */
	private int mEventId;
	/**
	 * Email that was prefilled or last submitted. It is passed to the password screen when
	 * checkType reports type "signup".
	 */
	private String mAccount = "";
	/**
	 * Platform chosen by the last Facebook or WeChat tap. Its name goes to bindSignIn and it is
	 * handed to the bind-email screen, so it has to be set before auth starts.
	 */
	private AirThirdPartyLoginManager.LoginPlatform mPlatform;

	/**
	 * DISABLE while a request is outstanding. updateUI maps this value onto the widgets.
	 */
	private State mState = State.DISABLE;

	private enum State {
		ENABLE, DISABLE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_signin_index);
        // 国际化字符串
		((TextView) findViewById(R.id.activity_account_signin_index_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.email));
        ((TextView) findViewById(R.id.account_signin_index_btn_next_step)).setText(FrameworksStringUtils.getInstance().getString(R.string.next));
        ((TextView) findViewById(R.id.signInIndex_tv_reset_pwd)).setText(FrameworksStringUtils.getInstance().getString(R.string.forget_pwd));
        ((TextView) findViewById(R.id.signInIndex_tv_signup)).setText(FrameworksStringUtils.getInstance().getString(R.string.register));
        ((TextView) findViewById(R.id.activity_account_signin_index_tv4)).setText(FrameworksStringUtils.getInstance().getString(R.string.weixin_title));
        ((TextView) findViewById(R.id.activity_account_signin_index_tv3)).setText(FrameworksStringUtils.getInstance().getString(R.string.facebook_title));
        ((AccountEditText) findViewById(R.id.account_signin_index_et_account)).setHint(FrameworksStringUtils.getInstance().getString(R.string.input_email));
        ((TextView) findViewById(R.id.activity_account_signin_index_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.other));
        ((HeaderBar) findViewById(R.id.account_signin_index_header_bar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.login));

		mEtAccount = (AccountEditText) findViewById(R.id.account_signin_index_et_account);
		mLlFb = (LinearLayout) findViewById(R.id.account_signin_index_ll_facebook);
		mBtnNextStep = (Button) findViewById(R.id.account_signin_index_btn_next_step);
		mLlWeixin = (LinearLayout) findViewById(R.id.account_signin_index_ll_wechat);

		// 重置密码
		findViewById(R.id.signInIndex_tv_reset_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengUserAnalytics.countForgetPwd();
				Intent intent = new Intent(AccountSigninIndexActivity.this, AccountResetPasswordActivity.class);
				startActivityForResult(intent, 1012);
			}
		});
		// 注册
		findViewById(R.id.signInIndex_tv_signup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengUserAnalytics.countSignup();
				Intent intent = new Intent(AccountSigninIndexActivity.this, AccountSignupIndexActivity.class);
				startActivityForResult(intent, 1013);
			}
		});
		// 第一步（以邮箱方式登录）
		mBtnNextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSignin();
			}
		});
		// facebook
		mLlFb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFacebookClick();
			}
		});
		// weixin
		mLlWeixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onWechatClick();
			}
		});
		
		// Runs only after the views are bound, because it writes into mEtAccount and calls
		// updateUI.
		initData();
	}

	protected void initData() {
		// Prefills the last stored account. With the empty default the field starts blank, so
		// updateUI leaves the next button disabled.
		mAccount = SharedPreferenceUtils.getString("LOGIN_USER_ACCOUNT", "");
		mState = State.ENABLE;
		mEtAccount.setText(mAccount);
		updateUI();
	}

	/**
	 * In ENABLE the next button also needs non-empty text; for example, text "" gives a disabled
	 * button while the other inputs are enabled. DISABLE locks the field and both platform
	 * buttons, so a second request cannot start while one is pending.
	 */
	private void updateUI() {
		switch (mState) {
		case ENABLE:
			if(mEtAccount.getText().isEmpty()) {
				mBtnNextStep.setEnabled(false);
			} else {
				mBtnNextStep.setEnabled(true);
			}
			mEtAccount.setEnabled(true);
			mLlFb.setEnabled(true);
			mLlWeixin.setEnabled(true);
			break;
		case DISABLE:
			mBtnNextStep.setEnabled(false);
			mEtAccount.setEnabled(false);
			mLlWeixin.setEnabled(false);
			mLlFb.setEnabled(false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * platform is the raw name sent back in the event. The facebook and wechat names are replaced
	 * by localized titles, and any other value is shown as is. Only a confirm button is shown, and
	 * it unlocks the screen.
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
				.setCancelBtnVisible(false)
				.setTitle(FrameworksStringUtils.getInstance().getString(R.string.binded_account_tip, platform, SystemUtils.getThirdLoginAbbrBindName(bindName)))
				.setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
					@Override
					public void onCancelClicked() {

					}
					@Override
					public void onConfirmClicked() {
						mState = State.ENABLE;
						updateUI();
					}
				}).show(getSupportFragmentManager(), TAG_SHOW_BINDED_DIALOG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 【登录】
		if (requestCode == 1009 && resultCode == 1007) {
			finish();
		}
		// 【绑定邮箱】
		if (requestCode == 1011 && resultCode == 1008) {
			finish();
		}
		// 【重置密码】
		if (requestCode == 1012 && resultCode == 1009) {
			finish();
		}
		// 【注册】
		if (requestCode == 1013 && resultCode != 1010) {
			// 回填返回的账号
			if (resultCode == 1011) {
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

		// Runs for every result, after the checks above, so the third-party login manager also
		// sees results for requests it started itself.
		AirThirdPartyLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	private void doSignin() {
		mAccount = mEtAccount.getText();
		KeyboardUtils.hideKeyboard(this);
		// 邮箱格式
		if (!mAccount.isEmpty() && mAccount.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}")) {
			// A fresh id tags the checkType request, and the screen locks until a reply with this
			// id arrives.
			mEventId = FrameworksApplication.getInstance().getEventId();
			AirAccountController.getInstance().checkType(mEventId, mAccount);
			mState = State.DISABLE;
			updateUI();
			return;
		}
		// Empty or malformed input only shows a toast and records a failure. The state stays
		// ENABLE.
		AirToast airToast = new AirToast().setInfoText(R.string.email_error);
		showToast(airToast);
		UmengUserAnalytics.countLoginFail("EmailFormatError");
	}
	
	private void onFacebookClick() {
		// 是否安装了facebook应用
		if (!SystemUtils.isPackageAvailable(FrameworksApplication.getInstance(), "com.facebook.katana")) {
			AirToast airToast = new AirToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.install_apk_tip, FrameworksStringUtils.getInstance().getString(R.string.facebook_title)));
			showToast(airToast);
			return;
		}
		
		mPlatform = AirThirdPartyLoginManager.LoginPlatform.facebook;
		mEventId = FrameworksApplication.getInstance().getEventId();
		// setPlatform must be called before auth. The platform's answer comes back as
		// AirThirdPartyLoginOverallGetPlatformInfoEvent with this id.
		AirThirdPartyLoginManager.getInstance().setPlatform(this, mPlatform).auth(mEventId);
		mState = State.DISABLE;
		updateUI();
	}
	
	private void onWechatClick() {
		// 是否安装了微信应用
		if (!SystemUtils.isPackageAvailable(FrameworksApplication.getInstance(), "com.tencent.mm")) {
			AirToast airToast = new AirToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.install_apk_tip, FrameworksStringUtils.getInstance().getString(R.string.weixin_app)));
			showToast(airToast);
			return;
		}

		mPlatform = AirThirdPartyLoginManager.LoginPlatform.wechat;
		mEventId = FrameworksApplication.getInstance().getEventId();
		AirThirdPartyLoginManager.getInstance().setPlatform(this, mPlatform).auth(mEventId);
		mState = State.DISABLE;
		updateUI();
		// Only the WeChat path shows a loading indicator. It is hidden when the platform-info
		// event with the matching id arrives.
		showLoading();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEditTextChangeEvent(EdittextChangeEvent event) {
		// Any text change sets ENABLE, even while a request is pending, and updateUI then
		// re-checks whether the field is empty.
		mState = State.ENABLE;
		updateUI();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAirThirdPartyLoginOverallGetPlatformInfoEvent(AirThirdPartyLoginOverallGetPlatformInfoEvent event) {
		if (mEventId != event.getEventId()) {
			return;
		}
		hideLoading();

		switch (event.getErrorCode()) {
			case 0: {
				// 第二步：判断是否绑定
				mEventId = FrameworksApplication.getInstance().getEventId();
				AirAccountController.getInstance().bindSignIn(mEventId, mPlatform.name(), event.mToken, event.mBindName, event.mAvatar, event.mUserData);
				break;
			}
			// 取消授权
			case -18000: {
				// Error code -18000 is the cancelled-authorization case: a toast is shown and the
				// screen unlocks.
				AirToast airCancelToast = new AirToast().setInfoText(R.string.cancel_authorization).setErrorCode(-18000);
				showToast(airCancelToast);
				mState = State.ENABLE;
				updateUI();
				break;
			}
			default: {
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
		if (mEventId != event.getEventId()) {
			return;
		}

		switch (event.getErrorCode()) {
			case 0: {
				// 登录
				if (event.mType.equals("signup")) {
					Intent intent = new Intent(this, AccountSigninActivity.class);
					intent.putExtra("account", mAccount);
					startActivityForResult(intent, 1009);
					mState = State.ENABLE;
					updateUI();
					break;
				}
				if (event.mType.equals("bind")) {
					showBindedDialog(event.mPlatform, event.mBindName);
					mState = State.ENABLE;
					updateUI();
					break;
				}
				// Any other type unlocks the screen again.
				mState = State.ENABLE;
				updateUI();
				break;
			}
			// 网络错误
			case FrameworksAppConstants.ErrorCode.NETWORK_ERROR: {
				UmengUserAnalytics.countSignupWithEmailFail("NetworkError");
				AirToast airToast = new AirToast().setInfoText(R.string.network_error).setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
				showToast(airToast);
				mState = State.ENABLE;
				updateUI();
				break;
			}
			default: {
				// Any other failure code is turned into a message through ErrorCodeUtils, and the
				// code is attached to the toast.
				AirToast airToast = new AirToast().setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode())).setErrorCode(event.getErrorCode());
				showToast(airToast);
				mState = State.ENABLE;
				updateUI();
				break;
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAirAccountBindSignInEvent(AirAccountBindSignInEvent event) {
		if (mEventId != event.getEventId()) {
			return;
		}

		switch (event.getErrorCode()) {
			case 0 : {
				// On success the login is stored first, then the settings-update and login-status
				// events are posted so other subscribers refresh, and then the screen closes.
				LoginUser.build(event.mAccount, event.mToken, event.mUid, event.mPasswordTag, event.mAvatar);
				EventBus.getDefault().post(new AirSettingUpdateEvent(-107));
				EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(FrameworksApplication.getInstance().getEventId()));
				finish();
				break;
			}
			// 需要绑定邮箱
			case 1001 : {
				// Hands the token, bind name, platform and avatar to the bind-email screen under
				// request 1011. A result of 1008 from that screen closes this one.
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
			// 网络错误
			case FrameworksAppConstants.ErrorCode.NETWORK_ERROR: {
				AirToast airToast = new AirToast().setInfoText(R.string.network_error);
				showToast(airToast);
				mState = State.ENABLE;
				updateUI();
				break;
			}
			default: {
				// Unlike the check-type handler, the bind-sign-in toasts do not attach an error
				// code.
				AirToast airApiToast = new AirToast().setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode()));
				showToast(airApiToast);
				mState = State.ENABLE;
				updateUI();
				break;
			}
		}
	}
}

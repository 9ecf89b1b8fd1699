/*
 * Lets the user set up a Facebook live stream: a title with a live count of characters left, the
 * linked Facebook account, and where the stream is shared. The stored FbLiveInfo for this capture
 * mode is loaded into the views at creation, edited through the title box and the share-target
 * events, and written back to LiveManager by confirm, which then closes the activity. Tapping the
 * account row either starts a Facebook login asking for publish_actions or, when already linked,
 * offers to revoke the app's permissions. That revoke request is tracked in a progress dialog that
 * closes itself three seconds after the result arrives.
 */
package com.melsatra.insta360one.ui.live;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengCaptureAnalytics;
import com.melsatra.insta360one.live.LiveManager;
import com.melsatra.insta360one.live.liveinfo.FbLiveInfo;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirLanguageManager;
import com.melsatra.insta360one.model.manager.model.Language;
import com.melsatra.insta360one.model.share.platform.FBGraphAPIUtils;
import com.melsatra.insta360one.model.thirdparty.facebook.Group;
import com.melsatra.insta360one.model.thirdparty.facebook.Page;
import com.melsatra.insta360one.model.thirdparty.facebook.TimeLine;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.share.shareto.ShareToActivity;
import com.melsatra.insta360one.ui.view.CircularProgress;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SystemUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@LayoutId(R.layout.fragment_fb_live)
public class LiveFBFragment extends LiveChoiceFragment<FbLiveInfo> {

	/**
	 * Status codes for showUnbindDialog: in progress shows the spinner, while success and failure
	 * show a result icon instead.
	 */
	public static final int UNBINDING_STATUS = 0;
	public static final int UNBIND_SUCCESS_STATUS = 1;
	public static final int UNBIND_FAIL_STATUS = 2;

	private static final Logger sLogger = Logger.getLogger(LiveFBFragment.class);
	/**
	 * Slot key this fragment passes to LiveManager, both for selecting the platform and for
	 * reading and writing its stored live info.
	 */
	private static final int PLATFORM = 0;

	/**
	 * Null until the first login call, and created anew by each one; onActivityResult forwards
	 * results to it.
	 */
	public CallbackManager callbackManager;
	@Bind(R.id.ed_fb_title)
	EditText mEdFbTitle;
	@Bind(R.id.tv_fb_account)
	TextView mTvFbAccount;
	@Bind(R.id.tv_fb_share_to)
	TextView mTvFbShareTo;
	@Bind(R.id.tv_text_left)
	TextView mTvTextLeft;
	@Bind(R.id.rl_fb_account)
	RelativeLayout mRlFbAccount;
	@Bind(R.id.rl_fb_share_to)
	RelativeLayout mRlFbShareTo;
	/**
	 * textTotal is the title limit for the current language, and textLeft is that limit minus the
	 * title's length, shown in mTvTextLeft.
	 */
	private int textLeft;
	private int textTotal;
	/**
	 * The unbind progress or result dialog now showing, or null; showUnbindDialog replaces it and
	 * dismissUnbindingDialog clears it.
	 */
	private Dialog mUnbindDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The bound view fields are used right after this call, so they must already be set when
		// it returns.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mEdFbTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Recomputed on each change: with a limit of 250 and 10 characters typed, the
				// label reads 240.
				textLeft = textTotal - s.length();
				updateTvTextLeft();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Order matters: the watcher is attached first and the limit set next, so when
		// initFbAccount restores the title the watcher subtracts its length from the right total.
		// Running initTextLeft after it would reset the count to the full limit even though a
		// title was restored.
		initTextLeft();
		initFbAccount();

		mRlFbAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Short-circuit order keeps hasPermission from reading a missing or expired token;
				// any of the three conditions means the account is not usable, so login starts.
				if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired() || !hasPermission()) {
					login();
					UmengCaptureAnalytics.CameraPage_ClickLinkToFB();
				} else {
					// Here the account label holds the profile name, which the revoke dialog
					// quotes.
					String account = mTvFbAccount.getText().toString();
					showCancelPermissionDialog(account);
				}
			}
		});

		mRlFbShareTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), ShareToActivity.class);
				intent.putExtra("shareTo", mLiveInfo.shareTo);
				// shareTo: 0 = timeline, 1 = group, 2 = page
				if (mLiveInfo.shareTo == 0) {
					intent.putExtra("privacy", mLiveInfo.timeLine.getPrivacyId());
				} else if (mLiveInfo.shareTo == 2) {
					intent.putExtra("page", mLiveInfo.page.getId());
				} else if (mLiveInfo.shareTo == 1) {
					intent.putExtra("group", mLiveInfo.group.getId());
				} else {
					// Any other shareTo value opens nothing.
					return;
				}
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void confirm() {
		// The share row is visible only while a usable account is linked, so this checks that
		// Facebook is bound before saving.
		if (mRlFbShareTo.getVisibility() == View.VISIBLE) {
			mLiveInfo.title = mEdFbTitle.getText().toString();
			mLiveInfo.reset();
			// The platform is selected before the info is stored under it, and both calls use the
			// same capture mode.
			LiveManager.setPlatform(mCaptureMode, PLATFORM);
			LiveManager.setLiveInfo(mCaptureMode, PLATFORM, mLiveInfo);
			getActivity().finish();
		} else {
			((BaseActivity) getActivity()).showToast(new AirToast().setInfoText(getString(R.string.fb_unbind)));
		}
	}

	private void initTextLeft() {
		// Simplified Chinese gets half the limit, 125 instead of 250; the length filter blocks
		// input past the limit, so textLeft does not drop below zero while typing.
		if (AirLanguageManager.getInstance()
				.isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
			textTotal = 125;
			textLeft = 125;
			mEdFbTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(125)});
		} else {
			textTotal = 250;
			textLeft = 250;
			mEdFbTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});
		}
		updateTvTextLeft();
	}

	private void updateTvTextLeft() {
		mTvTextLeft.setText(String.valueOf(textLeft));
	}

	private void initFbAccount() {
		// A missing entry, such as after an unbind clears it, falls back to an empty title and a
		// timeline target with the world privacy label.
		mLiveInfo = (FbLiveInfo) LiveManager.getLiveInfo(mCaptureMode, PLATFORM);
		if (mLiveInfo == null) {
			mLiveInfo = new FbLiveInfo("", new TimeLine("0", getString(R.string.privacy_world)));
		}
		mEdFbTitle.setText(mLiveInfo.title);
		// Places the cursor after the restored title.
		mEdFbTitle.setSelection(mEdFbTitle.getText().toString().length());
		if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired() || !hasPermission()) {
			mTvFbAccount.setText(getString(R.string.fb_unbind));
			updateShareTo(false);
		} else {
			// A valid token may arrive before the profile is loaded; the tracker waits for the
			// first profile change, stops itself so it fires once, and then fills in the name and
			// the share row.
			if (Profile.getCurrentProfile() == null) {
				ProfileTracker profileTracker = new ProfileTracker() {
					@Override
					protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
						stopTracking();
						mTvFbAccount.setText(Profile.getCurrentProfile().getName());
						updateShareTo(true);
					}
				};
				profileTracker.startTracking();
			} else {
				mTvFbAccount.setText(Profile.getCurrentProfile().getName());
				updateShareTo(true);
			}
		}
	}

	public void updateShareTo(boolean visible) {
		// Hiding the row also marks the account as unbound for confirm.
		mRlFbShareTo.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible) {
			if (mLiveInfo.shareTo == 0) {
				mTvFbShareTo.setText(getString(R.string.share_to_timeline)+": "+mLiveInfo.timeLine.getPrivacyName());
			} else if (mLiveInfo.shareTo == 2) {
				mTvFbShareTo.setText(getString(R.string.share_to_pages)+": "+mLiveInfo.page.getName());
			} else {
				mTvFbShareTo.setText(getString(R.string.share_to_groups)+": "+mLiveInfo.group.getName());
			}
		}
	}

	public boolean hasPermission() {
		// Reads the current token without a null check, so callers test for a token first, as both
		// callers here do.
		return AccessToken.getCurrentAccessToken().getPermissions().containsAll(Collections.singletonList("publish_actions"));
	}

	private void login() {
		// A fresh manager per login; the callback below runs only after onActivityResult passes
		// the login activity's result to it.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// As in initFbAccount, the profile may load after the token, so the refresh waits
				// for it when needed.
				if (Profile.getCurrentProfile() == null) {
					ProfileTracker profileTracker = new ProfileTracker() {
						@Override
						protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
							stopTracking();
							FBGraphAPIUtils.recordFbUserInfo();
							initFbAccount();
						}
					};
					profileTracker.startTracking();
				} else {
					initFbAccount();
				}
				UmengCaptureAnalytics.CameraPage_LiveAuthorizeSuccess(0);
				UmengCaptureAnalytics.CameraPage_LinkToFBSuccess();
			}

			@Override
			public void onCancel() {
				Log.i("zzz", "cancel login");
			}

			@Override
			public void onError(FacebookException error) {
				error.printStackTrace();
				((BaseActivity) getActivity())
						.showToast(new AirToast().setInfoText(getString(R.string.login_tip,getString(R.string.facebook_title)))
								.setType(AirToast.Type.Error));
			}
		});
		List<String> permissions = Collections.singletonList("publish_actions");
		// Requests publish_actions with posts visible to everyone; the SDK then opens its login
		// flow from this activity.
		LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE);
		LoginManager.getInstance().logInWithPublishPermissions(getActivity(), permissions);
	}

	private void showCancelPermissionDialog(String account) {
		AirConfirmDialog airConfirmDialog = new AirConfirmDialog();
		airConfirmDialog.setTitle(AirApplication.getInstance().getString(R.string.cancel_authorization));
		String desc = AirApplication.getInstance().getString(R.string.cancel_authorization_desc_live);
		// The account name is padded with a space on each side before it fills the description's
		// format placeholder.
		desc = String.format(desc, " "+account+" ");
		airConfirmDialog.setDescription(desc);
		airConfirmDialog.setIcon(R.drawable.all_ic_problem);

		airConfirmDialog.setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
			@Override
			public void onConfirmClicked() {
				// The DELETE runs asynchronously, so the in-progress dialog is shown at once and
				// replaced when the response arrives.
				cancelPermission();
				showUnbindDialog(AirApplication.getInstance().getString(R.string.unbinding), UNBINDING_STATUS);
			}

			@Override
			public void onCancelClicked() {

			}
		});
		airConfirmDialog.show(getActivity().getSupportFragmentManager(), "FbCancelPermissionDialog");
	}

	private void cancelPermission() {
		new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				"/me/permissions",
				null,
				HttpMethod.DELETE,
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						JSONObject jsonObject = response.getJSONObject();
						if (jsonObject != null) {
							try {
								boolean success = jsonObject.getBoolean("success");
								if (success) {
									// Logging out and clearing the stored info lets initFbAccount
									// fall back to the default info and show the unbound state
									// with the share row hidden.
									LoginManager.getInstance().logOut();
									LiveManager.setLiveInfo(mCaptureMode, PLATFORM, null);
									initFbAccount();
									showUnbindDialog(getString(R.string.unbind_success), UNBIND_SUCCESS_STATUS);
									startDimissUnbindDialogTimeTask();
								} else {
									showUnbindDialog(getString(R.string.unbind_fail), UNBIND_FAIL_STATUS);
									startDimissUnbindDialogTimeTask();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							showUnbindDialog(getString(R.string.unbind_fail), UNBIND_FAIL_STATUS);
							startDimissUnbindDialogTimeTask();
						}
					}
				}).executeAsync();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void startDimissUnbindDialogTimeTask() {
		// A one-shot timer closes the result dialog 3000 ms after it is shown.
		Timer disConnectCamreaTimer = new Timer();
		TimerTask disConnectCamreaTimerTask = new TimerTask() {
			@Override
			public void run() {
				dismissUnbindingDialog();
			}
		};
		disConnectCamreaTimer.schedule(disConnectCamreaTimerTask, 3000);
	}


	private Dialog showUnbindDialog(String title, int status) {
		// Closing any earlier dialog first keeps at most one on screen, and that one is the dialog
		// referenced by mUnbindDialog.
		dismissUnbindingDialog();
		mUnbindDialog = new Dialog(getActivity(), R.style.alertView);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.progress_dialog, null);
		TextView tvUnbindDesc = (TextView) view.findViewById(R.id.tv_unbind_desc);
		tvUnbindDesc.setText(title);
		CircularProgress pbUnbinding = (CircularProgress) view.findViewById(R.id.pb_unbinding);
		ImageView ivResult = (ImageView) view.findViewById(R.id.iv_result);
		// 150 dp is converted to pixels for both the minimum width and the minimum height.
		int viewWidth = SystemUtils.dp2px(150);
		view.setMinimumWidth(viewWidth);
		int viewHeight = SystemUtils.dp2px(150);
		view.setMinimumHeight(viewHeight);
		if (status == UNBINDING_STATUS) {
			pbUnbinding.setVisibility(View.VISIBLE);
			ivResult.setVisibility(View.GONE);
		} else if (status == UNBIND_SUCCESS_STATUS) {
			pbUnbinding.setVisibility(View.GONE);
			ivResult.setVisibility(View.VISIBLE);
			ivResult.setBackgroundResource(R.drawable.setting_ic_right);
		} else if (status == UNBIND_FAIL_STATUS) {
			pbUnbinding.setVisibility(View.GONE);
			ivResult.setVisibility(View.VISIBLE);
			ivResult.setBackgroundResource(R.drawable.toast_ic_blackclose_n);
		}
		// Touches outside the dialog do not close it; the success and failure states close through
		// the timer instead.
		mUnbindDialog.setCanceledOnTouchOutside(false);
		mUnbindDialog.setContentView(view);
		mUnbindDialog.show();
		return mUnbindDialog;
	}

	private void dismissUnbindingDialog() {
		// Null-guarded and reset, so calling it with no dialog showing does nothing.
		if (mUnbindDialog != null) {
			mUnbindDialog.dismiss();
			mUnbindDialog = null;
		}
	}

	/**
	 * Share-target events arrive on the main thread; each one sets shareTo and the matching
	 * target, nulls the other two so only the chosen target is set, then refreshes the label.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onShareToTimeLine(TimeLine timeLine) {
		mLiveInfo.shareTo = 0;
		mLiveInfo.timeLine = timeLine;
		mLiveInfo.page = null;
		mLiveInfo.group = null;
		updateShareTo(true);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onShareToPages(Page page) {
		// Page events use code 2, matching the page branch in the click handler and in
		// updateShareTo.
		mLiveInfo.shareTo = 2;
		mLiveInfo.page = page;
		mLiveInfo.timeLine = null;
		mLiveInfo.group = null;
		updateShareTo(true);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onShareToGroups(Group group) {
		// Group events use code 1.
		mLiveInfo.shareTo = 1;
		mLiveInfo.group = group;
		mLiveInfo.page = null;
		mLiveInfo.timeLine = null;
		updateShareTo(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		sLogger.i("ldhfb callback");
		// Null until login has run, so results arriving before any login go only to the base
		// class.
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
}

/*
 * Lets the user link a Facebook account for live streaming, choose where the stream is shared and
 * enter a title, then stores the result for the current capture mode. initFbAccount loads the
 * saved FbLiveInfo, or a world-privacy timeline default, and checks for a non-expired access token
 * that has publish_actions to decide whether to show the account name and the share-to row.
 * Clicking the account row either starts the SDK login, whose result reaches callbackManager
 * through onActivityResult, or offers to revoke permissions with a Graph DELETE request. Share-to
 * choices arrive as EventBus events that rewrite mLiveInfo, and confirm stores it in LiveManager
 * and finishes the activity.
 */
package com.melsatra.insta360.ui.live;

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

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengCaptureAnalytics;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.CircularProgress;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.live.LiveManager;
import com.melsatra.insta360.live.liveinfo.FbLiveInfo;
import com.melsatra.insta360.model.platform.FBGraphAPIUtils;
import com.melsatra.insta360.model.thirdparty.facebook.Group;
import com.melsatra.insta360.model.thirdparty.facebook.Page;
import com.melsatra.insta360.model.thirdparty.facebook.TimeLine;
import com.melsatra.insta360.ui.thirdparty.ShareToActivity;
import com.melsatra.insta360.util.SystemUtils;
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

/**
 * mLiveInfo and mCaptureMode are not declared here and come from LiveChoiceFragment; in this class
 * mLiveInfo is always handled as an FbLiveInfo.
 */
public class LiveFBFragment extends LiveChoiceFragment<FbLiveInfo> {
    private static final Logger sLogger = Logger.getLogger(LiveFBFragment.class);

    private static final int PLATFORM = LiveManager.PLATFORM_FACEBOOK;

    /**
     * Status codes for showUnbindDialog: 0 shows the spinner, 1 the success icon and 2 the failure
     * icon.
     */
    public static final int UNBINDING_STATUS = 0;
    public static final int UNBIND_SUCCESS_STATUS = 1;
    public static final int UNBIND_FAIL_STATUS = 2;

    EditText mEdFbTitle;
    TextView mTvTextLeft;
    RelativeLayout mRlFbAccount;
    TextView mTvFbAccount;
    RelativeLayout mRlFbShareTo;
    TextView mTvFbShareTo;

    /**
     * Created anew by each login() call and fed by onActivityResult; it stays null until the first
     * login attempt, and results that arrive before then are ignored.
     */
    public CallbackManager callbackManager;

    /**
     * The one progress or result dialog shown for unbinding; showUnbindDialog replaces it and
     * dismissUnbindingDialog clears it.
     */
    private Dialog mUnbindDialog;

    /**
     * Title character budget: textTotal is the cap set by initTextLeft, and textLeft is the
     * remainder shown in mTvTextLeft.
     */
    private int textLeft;
    private int textTotal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fb_live, container, false);

        ((TextView) view.findViewById(R.id.bind_title)).setText(FrameworksStringUtils.getInstance().getString(R.string.fb_bind));
        ((TextView) view.findViewById(R.id.tv_fb_share_to)).setText(FrameworksStringUtils.getInstance().getString(R.string.share_to_timeline));
        ((TextView) view.findViewById(R.id.text_share_to)).setText(FrameworksStringUtils.getInstance().getString(R.string.share_to));
        ((TextView) view.findViewById(R.id.ed_fb_title)).setHint(FrameworksStringUtils.getInstance().getString(R.string.share_describe_hint));
        ((TextView) view.findViewById(R.id.tv_fb_account)).setText(FrameworksStringUtils.getInstance().getString(R.string.fb_unbind));
        mEdFbTitle = (EditText) view.findViewById(R.id.ed_fb_title);
        mTvFbShareTo = (TextView) view.findViewById(R.id.tv_fb_share_to);
        mTvTextLeft = (TextView) view.findViewById(R.id.tv_text_left);

        mRlFbAccount = (RelativeLayout) view.findViewById(R.id.rl_fb_account);
        mRlFbShareTo = (RelativeLayout) view.findViewById(R.id.rl_fb_share_to);
        mTvFbAccount = (TextView) view.findViewById(R.id.tv_fb_account);

        mEdFbTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: with a cap of 250 and 40 characters typed, the counter shows 210; the
                // LengthFilter stops input at the cap, so the value does not drop below zero.
                textLeft = textTotal - s.length();
                updateTvTextLeft();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // initTextLeft must run before initFbAccount, because the saved title set there fires
        // onTextChanged, which needs textTotal to be set already, or the counter would be computed
        // from zero.
        initTextLeft();
        initFbAccount();

        mRlFbAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A missing or expired token, or a token without publish_actions, counts as
                // unlinked and starts login; hasPermission is reached only when the token is
                // non-null. Otherwise the click offers to revoke access for the shown account
                // name.
                if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()
                        || !hasPermission()) {
                    login();
                    UmengCaptureAnalytics.CameraPage_ClickLinkToFB();
                } else {
                    String account = mTvFbAccount.getText().toString();
                    showCancelPermissionDialog(account);
                }
            }
        });

        mRlFbShareTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Passes the current target and the id of the chosen timeline privacy, page or
                // group; for any other shareTo value nothing is opened. The @Subscribe handlers
                // further down are where incoming TimeLine, Page or Group events change the
                // target.
                Intent intent = new Intent(getActivity(), ShareToActivity.class);
                intent.putExtra("shareTo", mLiveInfo.shareTo);
                if (mLiveInfo.shareTo == FbLiveInfo.SHARE_TO_TIMELINE) {
                    intent.putExtra("privacy", mLiveInfo.timeLine.getPrivacyId());
                } else if (mLiveInfo.shareTo == FbLiveInfo.SHARE_TO_PAGE) {
                    intent.putExtra("page", mLiveInfo.page.getId());
                } else if (mLiveInfo.shareTo == FbLiveInfo.SHARE_TO_GROUP) {
                    intent.putExtra("group", mLiveInfo.group.getId());
                } else {
                    return;
                }
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void confirm() {
        // The share-to row is visible only while linked (see updateShareTo), so its visibility
        // serves as the login check here; when it is hidden, a toast with the fb_unbind text is
        // shown and nothing is saved.
        if (mRlFbShareTo.getVisibility() == View.VISIBLE) {
            if (mLiveInfo.shareTo == FbLiveInfo.SHARE_TO_TIMELINE) {

            } else if (mLiveInfo.shareTo == FbLiveInfo.SHARE_TO_PAGE) {

            } else if (mLiveInfo.shareTo == FbLiveInfo.SHARE_TO_GROUP) {

            } else {

            }

            mLiveInfo.title = mEdFbTitle.getText().toString();

            mLiveInfo.reset();

            // Selects Facebook as the platform for mCaptureMode and stores this object;
            // initFbAccount reads it back through getLiveInfo the next time the view is created.
            LiveManager.setPlatform(mCaptureMode, PLATFORM);
            LiveManager.setLiveInfo(mCaptureMode, PLATFORM, mLiveInfo);
            getActivity().finish();
        } else {
            ((FrameworksActivity) getActivity()).showToast(new AirToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.fb_unbind)));
        }
    }

    private void initTextLeft() {
        // Simplified Chinese gets half the cap, 125 characters instead of 250; the filter and the
        // counter always use the same value.
        if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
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
        // Also runs after a login and after an unbind; after an unbind the stored info is null, so
        // this rebuilds the default of an empty title and a timeline target with privacy id "0"
        // and the privacy_world label.
        mLiveInfo = (FbLiveInfo) LiveManager.getLiveInfo(mCaptureMode, PLATFORM);
        if (mLiveInfo == null) {
            mLiveInfo = new FbLiveInfo("", new TimeLine("0", FrameworksStringUtils.getInstance().getString(R.string.privacy_world)));
        }
        mEdFbTitle.setText(mLiveInfo.title);
        // Places the cursor after the restored title.
        mEdFbTitle.setSelection(mEdFbTitle.getText().toString().length());
        // There are three cases. If linked but the Profile has not loaded yet, a ProfileTracker
        // waits for it. If linked with a profile, the name is shown at once. Otherwise the unbound
        // label is shown and share-to is hidden.
        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()
                && hasPermission() && Profile.getCurrentProfile() == null) {
            // Logged in but the profile is not loaded yet: wait for it
            ProfileTracker profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                    // Tracking stops on the first change, so this callback runs once.
                    this.stopTracking();
                    mTvFbAccount.setText(Profile.getCurrentProfile().getName());
                    updateShareTo(true);
                }
            };
            profileTracker.startTracking();
        } else if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()
                && hasPermission()) {
            mTvFbAccount.setText(Profile.getCurrentProfile().getName());
            updateShareTo(true);
        } else {
            mTvFbAccount.setText(FrameworksStringUtils.getInstance().getString(R.string.fb_unbind));
            updateShareTo(false);
        }
    }

    /**
     * Shows or hides the share-to row; when it is shown, the label is the kind of target plus its
     * privacy, page or group name. Any shareTo that is neither timeline nor page is labelled as a
     * group.
     */
    public void updateShareTo(boolean isLogin) {
        mRlFbShareTo.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        if (isLogin) {
            if (mLiveInfo.shareTo == FbLiveInfo.SHARE_TO_TIMELINE) {
                mTvFbShareTo.setText(FrameworksStringUtils.getInstance().getString(R.string.share_to_timeline) + ": " + mLiveInfo.timeLine.getPrivacyName());
            } else if (mLiveInfo.shareTo == FbLiveInfo.SHARE_TO_PAGE) {
                mTvFbShareTo.setText(FrameworksStringUtils.getInstance().getString(R.string.share_to_pages) + ": " + mLiveInfo.page.getName());
            } else {
                mTvFbShareTo.setText(FrameworksStringUtils.getInstance().getString(R.string.share_to_groups) + ": " + mLiveInfo.group.getName());
            }
        }
    }

    public boolean hasPermission(){
        // True only if the current token's granted permissions include publish_actions; the
        // callers in this class test the token for null first.
        return AccessToken.getCurrentAccessToken().getPermissions().containsAll(Collections.singletonList(
                "publish_actions"));
    }

    private void login() {
        // onActivityResult forwards the login screen's result to this manager, which then calls
        // the callback registered here.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // As in initFbAccount, the profile can arrive after the token, so the UI
                        // refresh waits for it; recordFbUserInfo is called only on this delayed
                        // path.
                        if (Profile.getCurrentProfile() == null) {
                            ProfileTracker profileTracker = new ProfileTracker() {
                                @Override
                                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                    this.stopTracking();
                                    FBGraphAPIUtils.recordFbUserInfo();
                                    initFbAccount();
                                }
                            };
                            profileTracker.startTracking();
                        } else {
                            initFbAccount();
                        }

                        // These analytics events are sent on every successful login, whether or
                        // not the profile had already loaded.
                        UmengCaptureAnalytics.CameraPage_LiveAuthorizeSuccess(PLATFORM);
                        UmengCaptureAnalytics.CameraPage_LinkToFBSuccess();
                    }

                    @Override
                    public void onCancel() {
                        Log.i("zzz", "cancel resume");

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // On a login error the user sees an error toast built from login_tip,
                        // filled with the facebook_title text.
                        exception.printStackTrace();
                        ((FrameworksActivity) getActivity()).showToast(new AirToast().setInfoText(FrameworksStringUtils.getInstance().
                                getString(R.string.login_tip, FrameworksStringUtils.getInstance().getString(R.string.facebook_title))).setType(AirToast.Type.Error));
                    }
                });

        List<String> permissions = Collections.singletonList("publish_actions");

        // Asks for publish_actions with the audience set to EVERYONE; the outcome returns through
        // onActivityResult to the callback above.
        LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE);
        LoginManager.getInstance().logInWithPublishPermissions(getActivity(), permissions);
    }

    private void showCancelPermissionDialog(String account) {
        AirConfirmDialog airConfirmDialog = new AirConfirmDialog();
        airConfirmDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.cancel_authorization));
        String desc = FrameworksStringUtils.getInstance().getString(R.string.cancel_authorization_desc_live);
        // The account name is padded with a space on each side and put into the description's
        // format placeholder.
        desc = String.format(desc, " " + account + " ");
        airConfirmDialog.setDescription(desc);
        airConfirmDialog.setIcon(R.drawable.all_ic_problem);
        airConfirmDialog.setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
            @Override
            public void onConfirmClicked() {
                // The spinner dialog appears right after the request is sent; the async callback
                // replaces it with the result dialog.
                cancelPermission();

                showUnbindDialog(FrameworksStringUtils.getInstance().getString(R.string.unbinding), UNBINDING_STATUS);
            }

            @Override
            public void onCancelClicked() {
            }
        });
        airConfirmDialog.show(getActivity().getSupportFragmentManager(), "FbCancelPermissionDialog");
    }

    /**
     * 发送取消用户授权的请求
     */
    private void cancelPermission() {
        new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/me/permissions", null, HttpMethod.DELETE,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // Revocation counts as done only when the response JSON has success true.
                        // In that case the SDK is logged out, the stored info is cleared and
                        // initFbAccount rebuilds the default unbound state. A null JSON body or
                        // success false shows the failure dialog, and a JSONException is only
                        // printed.
                        JSONObject jsonObject = response.getJSONObject();
                        if (jsonObject != null) {
                            try {
                                boolean success = jsonObject.getBoolean("success");
                                if (success) {
                                    LoginManager.getInstance().logOut();
                                    LiveManager.setLiveInfo(mCaptureMode, PLATFORM, null);
                                    initFbAccount();

                                    showUnbindDialog(FrameworksStringUtils.getInstance().getString(R.string.unbind_success), UNBIND_SUCCESS_STATUS);
                                    startDimissUnbindDialogTimeTask();
                                } else {
                                    showUnbindDialog(FrameworksStringUtils.getInstance().getString(R.string.unbind_fail), UNBIND_FAIL_STATUS);
                                    startDimissUnbindDialogTimeTask();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showUnbindDialog(FrameworksStringUtils.getInstance().getString(R.string.unbind_fail), UNBIND_FAIL_STATUS);
                            startDimissUnbindDialogTimeTask();
                        }
                    }
                }).executeAsync();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Dismisses whichever unbind dialog is showing 3000 ms later, using a one-shot java.util.Timer
     * task.
     */
    private void startDimissUnbindDialogTimeTask() {
        Timer disConnectCamreaTimer = new Timer();
        TimerTask disConnectCamreaTimerTask = new TimerTask() {
            @Override
            public void run() {
                dismissUnbindingDialog();
            }
        };
        disConnectCamreaTimer.schedule(disConnectCamreaTimerTask, 3000);
    }

    /**
     * Replaces any unbind dialog already shown with a new one at least 150 dp square. status
     * chooses between the spinner and a result icon; an unknown status leaves both views as the
     * layout defines them. The returned dialog is also kept in mUnbindDialog.
     */
    private Dialog showUnbindDialog(String title, int status) {
        dismissUnbindingDialog();
        mUnbindDialog = new Dialog(getActivity(), R.style.alertView);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.progress_dialog, null);
        TextView tvUnbindDesc = (TextView) view.findViewById(R.id.tv_unbind_desc);
        tvUnbindDesc.setText(title);
        CircularProgress pbUnbinding = (CircularProgress) view.findViewById(R.id.pb_unbinding);
        ImageView ivResult = (ImageView) view.findViewById(R.id.iv_result);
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
        mUnbindDialog.setCanceledOnTouchOutside(false);
        mUnbindDialog.setContentView(view);
        mUnbindDialog.show();

        return mUnbindDialog;
    }

    /**
     * The field is nulled after dismissing, so a repeated call does nothing.
     */
    private void dismissUnbindingDialog() {
        if (mUnbindDialog != null) {
            mUnbindDialog.dismiss();
            mUnbindDialog = null;
        }
    }

    /**
     * Each share-to handler sets shareTo, keeps the matching target and nulls the other two, so
     * updateShareTo and the share-to click read only the field that matches shareTo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareToTimeLine(TimeLine timeLine) {
        mLiveInfo.shareTo = FbLiveInfo.SHARE_TO_TIMELINE;
        mLiveInfo.timeLine = timeLine;
        mLiveInfo.page = null;
        mLiveInfo.group = null;
        updateShareTo(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareToPages(Page page) {
        mLiveInfo.shareTo = FbLiveInfo.SHARE_TO_PAGE;
        mLiveInfo.page = page;
        mLiveInfo.timeLine = null;
        mLiveInfo.group = null;
        updateShareTo(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareToGroups(Group group) {
        mLiveInfo.shareTo = FbLiveInfo.SHARE_TO_GROUP;
        mLiveInfo.group = group;
        mLiveInfo.page = null;
        mLiveInfo.timeLine = null;
        updateShareTo(true);
    }

    /**
     * Results are forwarded only once login() has created callbackManager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}

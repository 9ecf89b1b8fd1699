/*
 * Collects the title for a Weibo live broadcast and manages the Weibo login it depends on.
 * onViewCreated sets a character limit, wires up the counter and account row, and restores a title
 * already stored in LiveManager. updateUI redraws the account name and the remaining-character
 * count. Tapping the account row either starts SSO authorization, whose result comes back through
 * onActivityResult, or offers to clear the stored token. confirm stores the title with the
 * live-title tag appended, registers the platform for the current capture mode and closes the
 * activity.
 */
package com.melsatra.insta360one.ui.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengCaptureAnalytics;
import com.melsatra.insta360one.live.LiveManager;
import com.melsatra.insta360one.live.liveinfo.WbLiveInfo;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirLanguageManager;
import com.melsatra.insta360one.model.manager.model.Language;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.SharedPreferenceUtils;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

@LayoutId(R.layout.fragment_live_weibo)
public class LiveWeiboFragment extends LiveChoiceFragment<WbLiveInfo> {
    /**
     * Key under which this fragment's live info is read and stored in LiveManager for a capture
     * mode. The same value is passed to the authorization analytics event.
     */
    private static final int PLATFORM = 2;
    @Bind(R.id.ed_weibo_title)
    EditText mEdWeiboTitle;
    @Bind(R.id.tv_weibo_account)
    TextView mTvWeiboAccount;
    @Bind(R.id.tv_text_left)
    TextView mTvTextLeft;
    @Bind(R.id.rl_weibo_account)
    RelativeLayout mRlWeiboAccount;
    /**
     * Name shown on the account row. updateUI fills it while the token is unexpired, and only the
     * cancel-authorization confirmation sets it back to null.
     */
    private String mAccountName;
    private SsoHandler mSsoHandler;
    /**
     * textLeft and textTotal give the remaining and maximum character counts, shown as
     * "left/total". Both are set from the language before the watcher is attached.
     */
    private int textLeft;
    private int textTotal;

    private static int MAX_TEXT_EN = 140;
    private static int MAX_TEXT_ZH = 280;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the app language is simplified Chinese the limit is 140, otherwise 280. The
        // LengthFilter caps input at the same number, so textLeft does not drop below zero.
        if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
            textTotal = MAX_TEXT_EN;
            textLeft = MAX_TEXT_EN;
            mEdWeiboTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TEXT_EN)});
        } else {
            textTotal = MAX_TEXT_ZH;
            textLeft = MAX_TEXT_ZH;
            mEdWeiboTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TEXT_ZH)});
        }
        mEdWeiboTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With a 140 limit and 12 characters typed, the counter reads 128/140.
                textLeft = textTotal - s.length();
                updateUI();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mRlWeiboAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An expired token starts SSO login, while a token that has not expired instead
                // leads to the offer to revoke it.
                if (AccessTokenKeeper.readAccessToken(AirApplication.getInstance()).getExpiresTime() < System.currentTimeMillis()) {
                    // token已过期
                    // 链接微博
                    UmengCaptureAnalytics.CameraPage_LinkToWeibo();
                    // The handler is kept in a field because onActivityResult must pass it the
                    // login result.
                    mSsoHandler = new SsoHandler(getActivity());
                    mSsoHandler.authorize(new WbAuthListener() {
                        @Override
                        public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
                            if (oauth2AccessToken.isSessionValid()) {
                                UmengCaptureAnalytics.CameraPage_LiveAuthorizeSuccess(PLATFORM);
                                // 链接微博成功
                                UmengCaptureAnalytics.CameraPage_LinkToWeiboSuccess();
                                AccessTokenKeeper.writeAccessToken(getActivity(), AccessTokenKeeper.readAccessToken(AirApplication.getInstance()));
                                // The user name from the token bundle is saved under "userName",
                                // which updateUI reads before falling back to the uid.
                                String userName = oauth2AccessToken.getBundle().getString("userName");
                                SharedPreferenceUtils.setString("userName", userName);
                                updateUI();
                            }
                        }

                        @Override
                        public void cancel() {

                        }

                        @Override
                        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {

                        }
                    });
                } else {
                    //token未过期
                    // 弹窗提示取消微博授权
                    new AirConfirmDialog()
                            .setTitle(R.string.cancel_authorization)
                            .setDescription(getString(R.string.cancel_authorization_desc_general, mAccountName, getString(R.string.weibo_title)))
                            .setIcon(R.drawable.all_ic_problem)
                            .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                                @Override
                                public void onConfirmClicked() {
                                    // Clearing the token makes updateUI see it as expired.
                                    // mAccountName is nulled here because updateUI leaves it alone
                                    // when the token is expired.
                                    AccessTokenKeeper.clear(AirApplication.getInstance());
                                    mAccountName = null;
                                    updateUI();
                                }

                                @Override
                                public void onCancelClicked() {
                                }
                            })
                            .show(getFragmentManager(), "cancel_authorization");
                }
            }
        });

        // Null when nothing has been saved for this capture mode and platform; confirm then
        // creates a new object.
        mLiveInfo = (WbLiveInfo) LiveManager.getLiveInfo(mCaptureMode, PLATFORM);
        String subfix = new String("#" + getString(R.string.weibo_live_title) + "#");
        int subfixLength = subfix.length();
        if (mLiveInfo != null) {
            int totalLength = ((WbLiveInfo) mLiveInfo).mTitle.length();
            int titleLosLength = new String("#" + getString(R.string.weibo_live_title) + "#").length();
            // Example: with suffix "#T#" and a stored "Hello#T#", 8 minus 3 leaves "Hello" in the
            // box with the cursor after it. A title that is only the suffix leaves the box empty.
            if (totalLength != titleLosLength && ((WbLiveInfo) mLiveInfo).mTitle.endsWith(subfix)) {
                // Only a stored title that ends with the current-language suffix is stripped and
                // shown.
                mEdWeiboTitle.setText(((WbLiveInfo) mLiveInfo).mTitle.substring(0, totalLength - subfixLength));
                mEdWeiboTitle.setSelection(totalLength - subfixLength);
            }
        }
        updateUI();
    }

    /**
     * The token is read again on each call, so the account row follows login and logout without
     * extra state.
     */
    private void updateUI() {
        Oauth2AccessToken wbAccessToken = AccessTokenKeeper.readAccessToken(AirApplication.getInstance());
        // An expired token leaves mAccountName as it was.
        if (wbAccessToken.getExpiresTime() > System.currentTimeMillis()) {
            mAccountName = SharedPreferenceUtils.getString("userName", null);
            if (mAccountName == null)
                mAccountName = wbAccessToken.getUid();
        }

        if (TextUtils.isEmpty(mAccountName)) {
            mTvWeiboAccount.setText(getString(R.string.fb_unbind));
        } else {
            mTvWeiboAccount.setText(mAccountName);
        }


        // Redrawn on every call, so text edits and login changes both refresh the counter.
        mTvTextLeft.setText(textLeft + "/" + textTotal);
    }

    @Override
    public void confirm() {
        //未连接微博无法确定直播后事项
        if (AccessTokenKeeper.readAccessToken(AirApplication.getInstance()).getExpiresTime() < System.currentTimeMillis()) {
            ((BaseActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.fb_unbind));
        } else {
            // The tag is appended here and stripped again in onViewCreated, so both places must
            // build the same string.
            String title = mEdWeiboTitle.getText().toString() + "#" + getString(R.string.weibo_live_title) + "#";
            // The first confirm for a mode creates the info object; later ones overwrite its title
            // and summary, which both get the same text.
            if (mLiveInfo == null) {
                mLiveInfo = new WbLiveInfo();
            }
            mLiveInfo.mTitle = title;
            mLiveInfo.mSummary = title;
            LiveManager.setPlatform(mCaptureMode, PLATFORM);
            LiveManager.setLiveInfo(mCaptureMode, PLATFORM, mLiveInfo);

            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        if (mSsoHandler != null) {
            // Without this call the authorization result does not reach the WbAuthListener given
            // to authorize.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}

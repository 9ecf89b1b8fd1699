/*
 * Sets Weibo up as the live platform for the current capture mode. It shows the bound account,
 * starts Weibo SSO authorization or offers to revoke the stored token, and edits a title with a
 * character counter. updateUI and confirm read the token from AccessTokenKeeper each time, and its
 * expiry time alone decides whether an account counts as bound. confirm appends a "#...#" topic
 * suffix and saves the info through LiveManager, and onViewCreated strips that suffix again to
 * prefill the field. onActivityResult forwards results to the SsoHandler so an authorization
 * started here can finish.
 */
package com.melsatra.insta360.ui.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengCaptureAnalytics;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.live.LiveManager;
import com.melsatra.insta360.live.liveinfo.WbLiveInfo;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class LiveWeiboFragment extends LiveChoiceFragment<WbLiveInfo> {

    private static final int PLATFORM = LiveManager.PLATFORM_WEIBO;

    /**
     * Title length limits. In onViewCreated, Simplified Chinese uses the 140 limit and every other
     * language uses 280.
     */
    private static int MAX_TEXT_EN = 140;
    private static int MAX_TEXT_ZH = 280;

    EditText mEdWeiboTitle;
    TextView mTvWeiboAccount;
    RelativeLayout mRlWeiboAccount;
    TextView mTvTextLeft;

    /**
     * Created on the first authorization attempt and kept so onActivityResult can pass the login
     * result to it; null until then.
     */
    private SsoHandler mSsoHandler;
    /**
     * Account label text. updateUI fills it from the stored user name or the token uid, and
     * revoking sets it to null.
     */
    private String mAccountName;
    /**
     * textTotal is the current limit and textLeft the characters still free; both feed the counter
     * label.
     */
    private int textTotal;
    private int textLeft;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root view's layout_ attributes are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_live_weibo, null, false);
        ((TextView)view.findViewById(R.id.tv_weibo_account)).setText(FrameworksStringUtils.getInstance().getString(R.string.fb_unbind));
        ((TextView)view.findViewById(R.id.bind_title)).setText(FrameworksStringUtils.getInstance().getString(R.string.weibo_bind));
        ((TextView)view.findViewById(R.id.ed_weibo_title)).setHint(FrameworksStringUtils.getInstance().getString(R.string.share_describe_hint));

        mEdWeiboTitle = (EditText) view.findViewById(R.id.ed_weibo_title);
        mTvWeiboAccount = (TextView) view.findViewById(R.id.tv_weibo_account);
        mTvTextLeft = (TextView) view.findViewById(R.id.tv_text_left);
        mRlWeiboAccount = (RelativeLayout) view.findViewById(R.id.rl_weibo_account);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Limit, counter and input filter are set together so the counter can never go below zero.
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
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The counter is recomputed from the full text on each change, so 30 characters
                // under a 280 limit show "250/280".
                textLeft = textTotal - charSequence.length();
                updateUI();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mRlWeiboAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance());
                // An expired token means no bound account, so authorization starts; otherwise the
                // tap offers to revoke the current binding.
                if (token.getExpiresTime() < System.currentTimeMillis()) {
                    UmengCaptureAnalytics.CameraPage_LinkToWeibo();
                    mSsoHandler = new SsoHandler(getActivity());
                    mSsoHandler.authorize(new WbAuthListener() {
                        @Override
                        public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
                            // Only a valid session is recorded; cancel and failure do nothing, so
                            // the label stays unbound.
                            if (oauth2AccessToken.isSessionValid()){
                                UmengCaptureAnalytics.CameraPage_LiveAuthorizeSuccess(PLATFORM);
                                UmengCaptureAnalytics.CameraPage_LinkToWeiboSuccess();
                                AccessTokenKeeper.writeAccessToken(getActivity(), AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance()));

                                // Stores the user name from the token bundle under "userName" so
                                // updateUI can show it instead of the uid.
                                String userName = oauth2AccessToken.getBundle().getString("userName");
                                SharedPreferenceUtils.setString("userName", userName);
                                updateUI();
                            }
                        }

                        @Override
                        public void cancel() {}

                        @Override
                        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {}
                    });

                } else {
                    AirConfirmDialog dialog = new AirConfirmDialog();
                    dialog.setTitle(R.string.cancel_authorization)
                            .setDescription(
                                    FrameworksStringUtils.getInstance().getString(R.string.cancel_authorization_desc_general, mAccountName, FrameworksStringUtils.getInstance().getString(R.string.weibo_title))
                            )
                            .setIcon(R.drawable.all_ic_problem)
                            .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {

                                @Override
                                public void onConfirmClicked() {
                                    // Clears the stored token and the shown name so the label
                                    // falls back to the unbound text.
                                    AccessTokenKeeper.clear(FrameworksApplication.getInstance());
                                    mAccountName = null;
                                    updateUI();
                                }

                                @Override
                                public void onCancelClicked() {
                                }
                            }).show(getFragmentManager(), "cancel_authorization");
                }
            }
        });


        mLiveInfo = (WbLiveInfo)LiveManager.getLiveInfo(mCaptureMode, PLATFORM);
        // Built from the current-language string, in the same form confirm appends.
        String subfix = new String("#" + FrameworksStringUtils.getInstance().getString(R.string.weibo_live_title) + "#");
        int subfixLength = subfix.length();
        if (mLiveInfo != null) {
            int totalLength = mLiveInfo.mTitle.length();
            // A stored title that equals only the suffix means the user typed nothing, so the
            // field stays empty, and so does one that does not end with the current-language
            // suffix. Otherwise the suffix is cut off, for example "Hello#T#" gives "Hello".
            if (totalLength != new String("#" + FrameworksStringUtils.getInstance().getString(R.string.weibo_live_title) + "#").length()
                    && mLiveInfo.mTitle.endsWith(subfix)) {
                mEdWeiboTitle.setText(mLiveInfo.mTitle.substring(0, totalLength - subfixLength));
                // Puts the cursor after the restored title.
                mEdWeiboTitle.setSelection(totalLength - subfixLength);
            }
        }
        updateUI();
    }

    private void updateUI() {
        Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance());
        // The name is refreshed only while the token is unexpired, preferring the stored user name
        // and falling back to the uid. Otherwise mAccountName keeps its last value.
        if (token.getExpiresTime() > System.currentTimeMillis()) {
            mAccountName = SharedPreferenceUtils.getString("userName", null);
            if (mAccountName == null) {
                mAccountName = token.getUid();
            }
        }

        if (TextUtils.isEmpty(mAccountName)) {
            mTvWeiboAccount.setText(FrameworksStringUtils.getInstance().getString(R.string.fb_unbind));
        } else {
            mTvWeiboAccount.setText(mAccountName);
        }

        // Shown as free/total, for example "250/280".
        mTvTextLeft.setText(textLeft + "/" + textTotal);
    }

    @Override
    public void confirm() {
        Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance());
        // Without an unexpired token the toast asks the user to bind and nothing is saved.
        if (token.getExpiresTime() < System.currentTimeMillis()) {
            ((FrameworksActivity)getActivity()).showToast(new AirToast().setInfoText(R.string.fb_unbind));
            return;
        }

        // The topic suffix is always appended: "Hello" becomes "Hello#T#", where T is the
        // weibo_live_title text. An empty field leaves only the suffix, which onViewCreated turns
        // back into an empty field.
        String title = mEdWeiboTitle.getText().toString() + "#" + FrameworksStringUtils.getInstance().getString(R.string.weibo_live_title) + "#";
        if (mLiveInfo == null) {
            mLiveInfo = new WbLiveInfo();
        }
        mLiveInfo.mTitle = title;
        // The same text is used as both title and summary.
        mLiveInfo.mSummary = title;

        // The platform is selected, its info is stored under this capture mode, and then the host
        // activity closes.
        LiveManager.setPlatform(mCaptureMode, PLATFORM);
        LiveManager.setLiveInfo(mCaptureMode, PLATFORM, mLiveInfo);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards only after an authorization has started here, letting the SDK complete it.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}

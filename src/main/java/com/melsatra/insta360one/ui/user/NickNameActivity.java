/*
 * Edits the user's nickname with a live character counter and submits it through the community
 * controller. The length limit is chosen from the current language: 8 for Simplified Chinese, 16
 * otherwise. The same number drives both the input filter and the counter. A text watcher
 * recomputes the remaining count on every change. Tapping the header bar's extra text sends the
 * name under a fresh event id. The matching update event from the bus then closes the screen on
 * success, or hides the loading overlay and shows an error toast.
 */
package com.melsatra.insta360one.ui.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.model.manager.AirLanguageManager;
import com.melsatra.insta360one.model.manager.model.Language;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.HeaderBar;
import com.melsatra.insta360one.ui.view.toast.AirToast;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_user_nick_name)
public class NickNameActivity extends BaseActivity {

    @Bind(R.id.user_nick_name_headerBar)
    HeaderBar mHeaderBar;
    @Bind(R.id.user_nick_name_nick_name)
    EditText mEdNickName;
    @Bind(R.id.user_nick_name_text_count)
    TextView mTvTextCount;
    @Bind(R.id.user_nick_name_loading)
    FrameLayout mCircleProgress;


    /**
     * mTextTotal is the maximum length for the current language. mTextLeft is that maximum minus
     * the current text length.
     */
    private int mTextTotal;
    private int mTextLeft;
    private int mSetNickNameEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The filter is installed before the prefilled text is set, so a saved nickname longer
        // than the limit is cut to fit. The counter total must stay equal to the filter length.
        if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
            mTextTotal = 8;
            mTextLeft = 8;
            mEdNickName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        } else {
            mTextTotal = 16;
            mTextLeft = 16;
            mEdNickName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        }

        mEdNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With a limit of 16 and 5 characters typed, mTextLeft becomes 11.
                mTextLeft = mTextTotal - s.length();
                updateTvTextLeft();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // getExtras() must be non-null. setText fires the watcher above, which refreshes the
        // counter for the prefilled name.
        mEdNickName.setText(getIntent().getExtras().getString("nickname"));
        // Puts the cursor after the last character of the prefilled text so typing appends.
        mEdNickName.setSelection(mEdNickName.getText().toString().length());

        // This refreshes the counter even when setText causes no change event, for example when
        // there is no stored nickname.
        updateTvTextLeft();

        mHeaderBar.setOnClickTextExtraListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names that are empty or only whitespace are not sent. A valid name is sent
                // untrimmed, exactly as typed.
                if (!TextUtils.isEmpty(mEdNickName.getText().toString().trim())) {
                    mCircleProgress.setVisibility(View.VISIBLE);
                    mSetNickNameEventId = AirApplication.getInstance().getEventId();
                    AirCommunityController.getInstance().setProfileNickName(mSetNickNameEventId, mEdNickName.getText().toString());
                }
            }
        });
    }

    private void updateTvTextLeft() {
        // The subtraction runs before the string concatenation. With a total of 16 and 11 left,
        // this shows "5/16", the number of characters used.
        mTvTextCount.setText(mTextTotal - mTextLeft + "/" + mTextTotal);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        // Events carrying another request's id are ignored.
        if (event.getEventId() == mSetNickNameEventId) {
            mCircleProgress.setVisibility(View.GONE);
            // An error code of 0 means the nickname was saved. Any other value keeps the screen
            // open so the user can retry.
            if (event.getErrorCode() == 0) {
                finish();
            } else {
                showToast(new AirToast().setInfoText(R.string.network_error).setErrorCode(event.getErrorCode()));
            }
        }
    }
}

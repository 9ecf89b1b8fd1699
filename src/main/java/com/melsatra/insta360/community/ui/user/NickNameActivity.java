/*
 * Lets the user edit their nickname. Input is capped at 8 characters when the app language is
 * Simplified Chinese and at 16 otherwise, and a live "used/total" counter is shown. The text
 * watcher and the counter share mTextLeft. Tapping save in the header bar shows a loading overlay
 * and sends the text to AirCommunityController under a fresh event id. The matching
 * AirCommunityUserUpdateEvent, delivered on the main thread, either closes the screen or shows an
 * error toast.
 */
package com.melsatra.insta360.community.ui.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.ui.view.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NickNameActivity extends FrameworksActivity {

    HeaderBar mHeaderBar;
    TextView mTvTextCount;
    EditText mEdNickName;
    FrameLayout mCircleProgress;

    /**
     * Number of characters still allowed before the cap. It is recomputed on every text change,
     * and the counter displays total minus this value.
     */
    private int mTextLeft;
    private int mTextTotal;
    /**
     * Event id of the most recent save request. Update events carrying any other id are ignored.
     */
    private int mSetNickNameEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_nick_name);

        mHeaderBar = (HeaderBar) findViewById(R.id.user_nick_name_headerBar);
        mTvTextCount = (TextView) findViewById(R.id.user_nick_name_text_count);
        mEdNickName = (EditText) findViewById(R.id.user_nick_name_nick_name);
        mCircleProgress = (FrameLayout) findViewById(R.id.user_nick_name_loading);

        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.nickname));
        mHeaderBar.setExtraBtnText(FrameworksStringUtils.getInstance().getString(R.string.save));
        // The limit is picked once, when the screen is created. The LengthFilter also applies to
        // the setText call below, so a preset 20-character nickname is shown truncated to 8 or 16
        // characters.
        if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
            mTextTotal = 8;
            mTextLeft = 8;
            mEdNickName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        } else {
            mTextTotal = 16;
            mTextLeft = 16;
            mEdNickName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        }

        // The watcher is attached before the initial setText, so the preset nickname also updates
        // mTextLeft.
        mEdNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // For example, with a total of 16 and the text "camera", mTextLeft becomes 16 - 6
                // = 10 and the counter reads "6/16".
                mTextLeft = mTextTotal - charSequence.length();
                updateTvTextLeft();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mEdNickName.setText(getIntent().getExtras().getString("nickname"));
        // Places the cursor after the last character of the preset name.
        mEdNickName.setSelection(mEdNickName.getText().toString().length());
        updateTvTextLeft();

        mHeaderBar.setOnClickTextExtraListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty or whitespace-only input does nothing: no overlay and no request.
                // Non-blank text is sent untrimmed, with its spaces kept.
                if (!TextUtils.isEmpty(mEdNickName.getText().toString().trim())) {
                    mCircleProgress.setVisibility(View.VISIBLE);
                    // Each tap takes a new id and overwrites the field, so only the response to
                    // the latest tap is acted on.
                    mSetNickNameEventId = FrameworksApplication.getInstance().getEventId();
                    AirCommunityController.getInstance().setProfileNickName(mSetNickNameEventId, mEdNickName.getText().toString());
                }
            }
        });
    }

    /**
     * Displays the used count over the cap. With a total of 8 and 3 characters typed, mTextLeft is
     * 5 and the counter shows "3/8".
     */
    private void updateTvTextLeft() {
        mTvTextCount.setText((mTextTotal - mTextLeft) + "/" + mTextTotal);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        if (event.getEventId() == mSetNickNameEventId) {
            mCircleProgress.setVisibility(View.GONE);
            // Error code 0 closes the screen. Any other code keeps the user here with the overlay
            // hidden and shows a toast carrying that code.
            if (event.getErrorCode() == 0) {
                finish();
            } else {
                showToast(new AirToast().setInfoText(R.string.network_error).setErrorCode(event.getErrorCode()));
            }
        }
    }
}

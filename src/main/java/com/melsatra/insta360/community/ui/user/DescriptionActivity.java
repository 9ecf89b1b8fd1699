/*
 * Lets the user type a description of at most 60 characters, with a live counter that is kept in
 * step through a text watcher. Save sends the trimmed text to the server under a new event id and
 * shows a loading overlay. The bus handler waits for the user-update reply that carries that id.
 * Success closes the screen; failure hides the overlay, shows a network-error toast and keeps the
 * text for another try.
 */
package com.melsatra.insta360.community.ui.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.user.profileitem.ProfileItem;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.ui.view.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Edits the user's description, opened by ProfileItemDescription with the current text; like
 * NickNameActivity it closes once the server has saved the change.
 */
public class DescriptionActivity extends FrameworksActivity {

    /**
     * The input filter enforces this limit, and the counter shows it as the denominator. For
     * example, 12 typed characters read "12/60".
     */
    private static final int TEXT_TOTAL = 60;

    private TextView mTvTextCount;
    private EditText mEdDescription;
    private FrameLayout mCircleProgress;
    /**
     * Event id of the latest save request. Replies carrying any other id are ignored.
     */
    private int mSetDescriptionEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_description);
        HeaderBar headerBar = (HeaderBar) findViewById(R.id.user_description_headerBar);
        mTvTextCount = (TextView) findViewById(R.id.user_description_text_count);
        mEdDescription = (EditText) findViewById(R.id.user_description_text);
        mCircleProgress = (FrameLayout) findViewById(R.id.user_description_loading);

        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.describe));
        headerBar.setExtraBtnText(FrameworksStringUtils.getInstance().getString(R.string.save));
        // Filters also apply to setText, so a stored description longer than 60 characters is cut
        // when the screen opens.
        mEdDescription.setFilters(new InputFilter[]{new InputFilter.LengthFilter(TEXT_TOTAL)});
        mEdDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateTvTextCount();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // A missing extra gives null, which the EditText shows as empty. The cursor is then moved
        // to the end of the prefilled text.
        mEdDescription.setText(getIntent().getStringExtra(ProfileItem.KEY_DESCRIPTION));
        mEdDescription.setSelection(mEdDescription.getText().length());
        // Called directly as well, so the counter is right whatever changes the watcher did or did
        // not report.
        updateTvTextCount();

        headerBar.setOnClickTextExtraListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCircleProgress.setVisibility(View.VISIBLE);
                // Each tap takes a new id, so once Save is tapped again, a late reply to the
                // earlier tap is dropped.
                mSetDescriptionEventId = FrameworksApplication.getInstance().getEventId();
                // Leading and trailing spaces are dropped. The counter includes them, so the saved
                // length can be shorter than the one shown.
                AirCommunityController.getInstance().setProfileDescription(mSetDescriptionEventId, mEdDescription.getText().toString().trim());
            }
        });
    }

    private void updateTvTextCount() {
        mTvTextCount.setText(mEdDescription.getText().length() + "/" + TEXT_TOTAL);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        // Other user-update events, such as an avatar upload's, also arrive here and are filtered
        // out by id.
        if (event.getEventId() == mSetDescriptionEventId) {
            mCircleProgress.setVisibility(View.GONE);
            // An error code of 0 means the server accepted the change. Any other code is shown in
            // the toast.
            if (event.getErrorCode() == 0) {
                finish();
            } else {
                showToast(new AirToast().setInfoText(R.string.network_error).setErrorCode(event.getErrorCode()));
            }
        }
    }
}

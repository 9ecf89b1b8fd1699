/*
 * Lets the user choose a gender from a list and save it to their profile. The list starts with the
 * value from the "gender" intent extra. The header's Save button shows a loading overlay and sends
 * the selected gender with a fresh event id. The matching update event, delivered on the main
 * thread, hides the overlay and then either closes the screen on success or shows a network-error
 * toast with the error code.
 */
package com.melsatra.insta360.community.ui.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.user.adapter.GenderAdapter;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.ui.view.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GenderActivity extends FrameworksActivity {

    HeaderBar mHeaderBar;
    RecyclerView mRcView;
    FrameLayout mCircleProgress;

    private GenderAdapter mAdapter;

    /**
     * Id of the latest save request; update events with any other id are ignored.
     */
    private int mSetGenderEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_gender);
        mHeaderBar = (HeaderBar) findViewById(R.id.user_gender_headerBar);
        mRcView = (RecyclerView) findViewById(R.id.user_gender_list);
        mCircleProgress = (FrameLayout) findViewById(R.id.user_gender_loading);

        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.gender));
        mHeaderBar.setExtraBtnText(FrameworksStringUtils.getInstance().getString(R.string.save));
        mHeaderBar.setOnClickTextExtraListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is shown before the request and hidden in the response handler
                // whatever the outcome.
                mCircleProgress.setVisibility(View.VISIBLE);
                mSetGenderEventId = FrameworksApplication.getInstance().getEventId();
                // The selection is read when Save is tapped, so later changes in the list before
                // tapping are included.
                AirCommunityController.getInstance().setProfileGender(mSetGenderEventId, mAdapter.getSelectedGender());
            }
        });

        mAdapter = new GenderAdapter(this, mRcView);
        // Extras must be present; a missing "gender" selects 0.
        mAdapter.setSelectedGender(getIntent().getExtras().getInt("gender"));

        mRcView.setLayoutManager(new LinearLayoutManager(this));
        mRcView.setAdapter(mAdapter);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        if (event.getEventId() == mSetGenderEventId) {
            mCircleProgress.setVisibility(View.GONE);
            // Only success closes the screen. A failure keeps the current selection so Save can be
            // tapped again.
            if (event.getErrorCode() == 0) {
                finish();
            } else {
                showToast(new AirToast()
                        .setInfoText(R.string.network_error)
                        .setErrorCode(event.getErrorCode()));
            }
        }
    }
}

/*
 * Shows a selectable list of gender options, preselected from the "gender" intent extra, and
 * submits the chosen value when the header bar's extra text is tapped. Each submit gets a fresh
 * event id and shows the loading overlay. The reply comes back on the event bus on the main thread
 * and is matched by that id. On success the screen closes; on failure the overlay is hidden and a
 * network error toast with the error code is shown.
 */
package com.melsatra.insta360one.ui.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Bind;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.user.adapter.GenderAdapter;
import com.melsatra.insta360one.ui.view.HeaderBar;
import com.melsatra.insta360one.ui.view.toast.AirToast;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_user_gender)
public class GenderActivity extends BaseActivity {

    @Bind(R.id.user_gender_headerBar)
    HeaderBar mHeaderBar;
    @Bind(R.id.user_gender_list)
    RecyclerView mRcView;
    @Bind(R.id.user_gender_loading)
    FrameLayout mCircleProgress;
    private GenderAdapter mAdapter;
    private int mSetGenderEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The @Bind fields are used right after this call, so they must already be bound here.
        super.onCreate(savedInstanceState);

        mHeaderBar.setOnClickTextExtraListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCircleProgress.setVisibility(View.VISIBLE);
                // The id is stored before the request is sent, so the reply handler can tell this
                // request's update event from any other.
                mSetGenderEventId = AirApplication.getInstance().getEventId();
                AirCommunityController.getInstance().setProfileGender(mSetGenderEventId, mAdapter.getSelectedGender());
            }
        });

        mAdapter = new GenderAdapter(this, mRcView);
        // getExtras() must be non-null here. A bundle without "gender" yields 0, which
        // Bundle.getInt returns by default.
        mAdapter.setSelectedGender(getIntent().getExtras().getInt("gender"));
        mRcView.setLayoutManager(new LinearLayoutManager(this));
        mRcView.setAdapter(mAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        // Update events with any other id are ignored and leave the overlay as it is.
        if (event.getEventId() == mSetGenderEventId) {
            mCircleProgress.setVisibility(View.GONE);
            // An error code of 0 counts as success. Any other value keeps the screen open so the
            // user can retry.
            if (event.getErrorCode() == 0) {
                finish();
            } else {
                showToast(new AirToast().setInfoText(R.string.network_error).setErrorCode(event.getErrorCode()));
            }
        }
    }
}

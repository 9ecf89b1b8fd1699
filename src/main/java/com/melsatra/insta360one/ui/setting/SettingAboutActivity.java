/*
 * Shows the About settings screen: a titled header, a tappable logo and a vertical list of six
 * fixed about items drawn by SettingAboutAdapter. initData uses mHeaderBar and mAboutList, so both
 * must be bound by the time super.onCreate returns. Two main-thread event subscriptions redraw the
 * whole list: an about-update event with id -109, and a camera status event with id -100 when the
 * camera is ABSENT or READY. Each item works out its own text, so a redraw is enough to show new
 * values.
 */
package com.melsatra.insta360one.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360one.event.AirSettingAboutUpdateEvent;
import com.melsatra.insta360one.model.camera.AirCamera;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.setting.about.AboutItem;
import com.melsatra.insta360one.ui.setting.about.AboutItemAppUpgrade;
import com.melsatra.insta360one.ui.setting.about.AboutItemCameraFirmwareVersion;
import com.melsatra.insta360one.ui.setting.about.AboutItemCameraSerialNumber;
import com.melsatra.insta360one.ui.setting.about.AboutItemFacebook;
import com.melsatra.insta360one.ui.setting.about.AboutItemPurchase;
import com.melsatra.insta360one.ui.setting.about.AboutItemWechat;
import com.melsatra.insta360one.ui.view.HeaderBar;

import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_setting_about)
public class SettingAboutActivity extends BaseActivity {

    @Bind(R.id.setting_about_headerBar)
    HeaderBar mHeaderBar;

    @Bind(R.id.setting_about_list)
    RecyclerView mAboutList;

    @Bind(R.id.setting_about_head_logo)
    ImageView mHeadLogo;

    private SettingAboutAdapter mAboutAdapter;

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SettingAboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        // title
        mHeaderBar.setTitle(getString(R.string.setting_about_title));

        // about list
        mAboutAdapter = new SettingAboutAdapter(this);
        // The order of this list is the order of the rows on screen.
        mAboutAdapter.setData(Arrays.<AboutItem>asList(
                new AboutItemCameraSerialNumber(),
                new AboutItemCameraFirmwareVersion(),
                new AboutItemAppUpgrade(),
                new AboutItemPurchase(),
                new AboutItemFacebook(),
                new AboutItemWechat()));
        mAboutList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAboutList.setAdapter(mAboutAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirSettingAboutUpdateEvent(AirSettingAboutUpdateEvent event) {
        // Every other event id is ignored.
        if (event.getEventId() == -109) {
            mAboutAdapter.notifyDataSetChanged();
        }
    }

    // timestamps of the last taps on the logo; three quick taps open the developer settings
    long[] mHits = new long[3];
    @OnClick(R.id.setting_about_head_logo)
    public void onClick(View view) {
        // Shifts the window left by one, dropping the oldest tap, so the newest time can go in the
        // last slot.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length-1);
        mHits[mHits.length-1] = SystemClock.uptimeMillis();
        // Compares the newest tap with the one two taps earlier. Taps at 1000, 1200 and 1400 ms
        // give 400, which is at most 500, so the screen opens. Taps at 1000, 1300 and 1600 ms give
        // 600, which is too slow. The slots start at zero, so a first tap cannot match while
        // uptime is above 500. A fourth quick tap opens the screen again.
        if (mHits[mHits.length-1] - mHits[0] <= 500) {
            Intent intent = new Intent(this, SettingDeveloperActivity.class);
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        if (event.getEventId() == -100) {
            if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT
                    || AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.READY) {
                // Guards against the event arriving before initData has created the adapter.
                if (mAboutAdapter != null) {
                    mAboutAdapter.notifyDataSetChanged();
                }
            }
        }
    }

}

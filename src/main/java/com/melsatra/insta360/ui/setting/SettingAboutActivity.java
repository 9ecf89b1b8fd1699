/*
 * Shows the settings about screen: a header title and a vertical list of fixed entries bound
 * through SettingAboutAdapter, each entry supplying its own text and click action. Three taps on
 * the logo within 500 ms open the developer settings screen. Two EventBus handlers run on the main
 * thread and rebind the list so the entries re-read their values. One fires on an update event
 * with id -109, the other on a camera status event with id -100 while the camera is absent or
 * ready.
 */
package com.melsatra.insta360.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360.event.AirSettingAboutUpdateEvent;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.ui.setting.about.AboutItem;
import com.melsatra.insta360.ui.setting.about.AboutItemAppUpgrade;
import com.melsatra.insta360.ui.setting.about.AboutItemCameraFirmwareVersion;
import com.melsatra.insta360.ui.setting.about.AboutItemCameraSerialNumber;
import com.melsatra.insta360.ui.setting.about.AboutItemFacebook;
import com.melsatra.insta360.ui.setting.about.AboutItemPurchase;
import com.melsatra.insta360.ui.setting.about.AboutItemWechat;
import com.melsatra.insta360.ui.view.HeaderBar;

import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingAboutActivity extends FrameworksActivity {

    /**
     * Starts this screen from any context with an explicit intent.
     */
    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SettingAboutActivity.class);
        context.startActivity(intent);
    }

    /**
     * Timestamps of the last three logo taps, oldest first, all 0 at start.
     */
    long mHits[] = new long[3];

    ImageView mHeadLogo;

    HeaderBar mHeaderBar;

    RecyclerView mAboutList;
    private SettingAboutAdapter mAboutAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_about);

        mHeadLogo = (ImageView) findViewById(R.id.setting_about_head_logo);
        mHeaderBar = (HeaderBar) findViewById(R.id.setting_about_headerBar);
        mAboutList = (RecyclerView) findViewById(R.id.setting_about_list);

        // 连续点击三次logo进入开发者页面
        mHeadLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slides the window left by one and appends the current uptime. Taps at 1000, 1200
                // and 1400 ms give 1400 - 1000 = 400, which opens the page; a fourth tap at 1550
                // gives 1550 - 1200 = 350 and opens it again.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (mHits[mHits.length - 1] - mHits[0] <= 500) {
                    startActivity(new Intent(SettingAboutActivity.this, SettingDeveloperActivity.class));
                }
            }
        });

        initData();
    }

    private void initData() {
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_about_title));

        mAboutAdapter = new SettingAboutAdapter(this);
        // Array order is the row order on screen.
        mAboutAdapter.setData(Arrays.asList(new AboutItem[]{
                new AboutItemCameraSerialNumber(),
                new AboutItemCameraFirmwareVersion(),
                new AboutItemAppUpgrade(),
                new AboutItemPurchase(),
                new AboutItemFacebook(),
                new AboutItemWechat()
        }));

        // setData runs before the adapter is attached, so no change notification is needed here.
        mAboutList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAboutList.setAdapter(mAboutAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirSettingAboutUpdateEvent(AirSettingAboutUpdateEvent event) {
        if (event.getEventId() == -109) {
            // Rebinding makes each row query its item again.
            mAboutAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        if (event.getEventId() == -100 && (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT || AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.READY)) {
            // mAboutAdapter is only assigned in initData, hence the null check.
            if(null != mAboutAdapter) {
                mAboutAdapter.notifyDataSetChanged();
            }
        }
    }
}

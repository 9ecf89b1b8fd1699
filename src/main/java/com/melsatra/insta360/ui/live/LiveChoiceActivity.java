/*
 * Lets the user pick a live streaming platform from four tabs: Facebook, YouTube, Weibo and a
 * custom setup. Each tab is backed by a fragment that receives the capture mode from the launching
 * intent. The tab that LiveManager reports for that capture mode starts selected. The confirm
 * button hands off to the current tab's fragment, and every activity result is forwarded to all
 * fragments.
 */
package com.melsatra.insta360.ui.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengCaptureAnalytics;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.live.LiveManager;
import com.melsatra.insta360.model.manager.AirCaptureManager;
import com.melsatra.insta360.model.shareto.TabEntity;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class LiveChoiceActivity extends FrameworksActivity {

    CommonTabLayout liveTab;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_choice);
        ((TextView) findViewById(R.id.live_sure)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        ((TextView) findViewById(R.id.backTitleText)).setText(FrameworksStringUtils.getInstance().getString(R.string.please_choose_platform));
        liveTab = (CommonTabLayout) findViewById(R.id.live_tab);
        // Read from the "capture_mode" extra; it is null if the extra is absent. The value goes
        // unchanged to getPlatform and to every fragment.
        AirCaptureManager.CaptureMode captureMode = (AirCaptureManager.CaptureMode) getIntent().getSerializableExtra("capture_mode");

        final String tabStr_4 = FrameworksStringUtils.getInstance().getString(R.string.other_set);
        // The result is used directly as a tab index, so it must fall in 0..3 and follow the order
        // of mTitles.
        int platform = LiveManager.getPlatform(captureMode);

        // Titles, icons and fragments are parallel lists matched by index. A new platform has to
        // be added at the same position in all three.
        String[] mTitles = {
                "Facebook", "YouTube",
                FrameworksStringUtils.getInstance().getString(R.string.weibo_title), tabStr_4
        };

        int[] mIconUnselectIds = {
                R.drawable.facebook, R.drawable.youtube,
                R.drawable.weibo, R.drawable.other_live
        };
        for (int i = 0; i < mTitles.length; i++) {
            // The same drawable serves as both the selected and the unselected icon.
            mTabEntities.add(new TabEntity(mTitles[i], mIconUnselectIds[i], mIconUnselectIds[i]));
        }
        mFragments.add(new LiveFBFragment());
        mFragments.add(new LiveYTFragment());
        mFragments.add(new LiveWeiboFragment());
        mFragments.add(new LiveOtherFragment());
        // The cast requires every fragment in mFragments to be a LiveChoiceFragment.
        for (Fragment fragment : mFragments) {
            ((LiveChoiceFragment) fragment).setCaptureMode(captureMode);
        }

        // The tab layout swaps the fragments inside R.id.live_fl as tabs change.
        liveTab.setTabData(mTabEntities, this, R.id.live_fl, mFragments);
        // Called after setTabData so that the fragment for this index is already registered.
        liveTab.setCurrentTab(platform);

        liveTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Only records analytics; CommonTabLayout switches the fragment itself.
                UmengCaptureAnalytics.CameraPage_ChoosePlatformClick(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Confirmation is handled by whichever fragment belongs to the current tab.
        findViewById(R.id.live_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LiveChoiceFragment) mFragments.get(liveTab.getCurrentTab())).confirm();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every fragment sees every result, so each one must act only on request codes it issued
        // itself.
        for (Fragment fragment : mFragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public AirToast.AirToastTheme getAirToastTheme() {
        return AirToast.AirToastTheme.light;
    }
}

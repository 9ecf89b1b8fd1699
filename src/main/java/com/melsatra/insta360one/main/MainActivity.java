/*
 * Hosts the app's community, gallery and settings screens as fragments in one container and
 * switches between them by hiding and showing them, so each fragment keeps its state. The current
 * fragment decides the floating capture button's icon and action, and which tab item is enabled.
 * Launch intents carry enum extras that pick a tab, run an operation or start another activity,
 * and each extra is nulled after it is handled. Every resume runs checkDialog, which shows at most
 * one of a firmware upgrade prompt, an app upgrade prompt or a one-time screen-rotation tip, in
 * that priority. Red dots on the community and settings tabs are refreshed from a local broadcast,
 * a community API callback and EventBus subscribers.
 */
package com.melsatra.insta360one.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.analytics.umeng.UmengFrameworksAnalytics;
import com.melsatra.insta360.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360.community.CommunityInstance;
import com.melsatra.insta360.community.ICommunityApi;
import com.melsatra.insta360.event.AirCheckDialogEvent;
import com.melsatra.insta360.event.AirNewFirmwareVersionDetectedEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.model.api.airresult.FwUpgradeResultData;
import com.melsatra.insta360.model.api.airresult.UpgradeResultData;
import com.melsatra.insta360.mvp.view.BleConnectActivity;
import com.melsatra.insta360.ui.setting.SettingFragment;
import com.melsatra.insta360.ui.view.MainTabItem;
import com.melsatra.insta360.ui.view.dialog.DialogUtils;
import com.melsatra.insta360.ui.view.dialog.FirmwareUpgradeDialog;
import com.melsatra.insta360.util.AppVersionUtils;
import com.melsatra.insta360.util.FirmwareVersionUtils;
import com.melsatra.insta360.util.SystemUtils;
import com.melsatra.insta360one.R;
import com.melsatra.insta360one.app.ApiFactory;
import com.melsatra.insta360one.app.OneApplication;
import com.melsatra.insta360one.main.gallery.GalleryFragment;

import java.io.Serializable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends FrameworksActivity {

    /**
     * Fragment-manager tag under which the screen-rotation tip dialog is shown.
     */
    private static final String DIALOG_SCREEN_REVERSE = "dialog_screen_reverse";

    private static final Logger sLogger = Logger.getLogger(MainActivity.class);

    /**
     * Obtained from Groups in initData; displayFragment ignores a null target, so a null value
     * here would leave the community tab doing nothing.
     */
    private FrameworksFragment mCommunityFragment;
    private GalleryFragment mGalleryFragment;
    private SettingFragment mSettingFragment;
    /**
     * Whichever of the three fragments is showing, compared by identity to choose the capture
     * button icon, the capture action, the enabled tab and the back-key behaviour; null until the
     * first displayFragment call.
     */
    private Fragment mCurrentFragment;

    FloatingActionButton mCaptureBtn;
    LinearLayout mTabs;
    MainTabItem mTabCommunity;
    MainTabItem mTabGallery;
    MainTabItem mTabSetting;

    /**
     * Elapsed-realtime milliseconds of the back press that last showed the exit toast; 0 means
     * none yet.
     */
    private long mLastTimeOnBackPressed;
    /**
     * Cleared the first time checkDialog reaches the rotation branch, so the tip is considered at
     * most once per activity instance.
     */
    private boolean mIsScreenReverseNeedNotify = true;

    /**
     * Registered with the community API in onCreate and unregistered in onDestroy; it and the
     * broadcast receiver both funnel into updateCommunityRedDot.
     */
    private ICommunityApi.IOnNotificationCountCallback callback = new ICommunityApi.IOnNotificationCountCallback() {
        @Override
        public void onCountChanged() {
            updateCommunityRedDot();
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Guards against a null action before comparing; the filter already limits delivery to
            // the message-count action, so the comparison only repeats that check.
            if (intent.getAction() != null) {
                if (intent.getAction().equals(CommunityInstance.getInstance().getCommunityDependency().getMessageCountBroadcastAction())) {
                    updateCommunityRedDot();
                }
            }
        }
    };


    /**
     * 启动主界面并切换到社区页
     *
     * @param context
     */
    public static void launch(Context context) {
        // Read back by switchToTabIfNeeded, whether the activity is newly created or receives this
        // intent in onNewIntent.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("main_activity_switch_to_tab", SwitchToTab.Community);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Emptying the saved state before super.onCreate leaves the framework no earlier fragments
        // to restore, so the fragments created in initData are the only ones added to the
        // container.
        if (savedInstanceState != null)
            savedInstanceState.clear();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        ((MainTabItem) findViewById(R.id.main_tab_gallery)).setText(FrameworksStringUtils.getInstance().getString(R.string.gallery));
        ((MainTabItem) findViewById(R.id.main_tab_setting)).setText(FrameworksStringUtils.getInstance().getString(R.string.setting));
        ((MainTabItem) findViewById(R.id.main_tab_community)).setText(FrameworksStringUtils.getInstance().getString(R.string.home));

        mCaptureBtn = (FloatingActionButton) findViewById(R.id.main_floating_capture);
        mTabs = (LinearLayout) findViewById(R.id.main_tab);
        mTabCommunity = (MainTabItem) findViewById(R.id.main_tab_community);
        mTabGallery = (MainTabItem) findViewById(R.id.main_tab_gallery);
        mTabSetting = (MainTabItem) findViewById(R.id.main_tab_setting);

        mCaptureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCaptureClicked(view);
            }
        });
        mTabCommunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTabClicked(view);
            }
        });
        mTabGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTabClicked(view);
            }
        });
        mTabSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTabClicked(view);
            }
        });

        // Must run before switchToTabIfNeeded, which needs the fragment fields filled in.
        initData();

        // On creation only the tab and start-activity extras are handled; operation extras are
        // processed only in onNewIntent.
        switchToTabIfNeeded();
        startActivityIfNeeded();

        registerMessageBroadcast();
        ApiFactory.getInstance().getCommunityApi().registerNotificationCountCallback(callback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterMessageBroadcast();
        ApiFactory.getInstance().getCommunityApi().unRegisterNotificationCountCallback(callback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The helpers below read getIntent(), so the new intent must replace the old one first or
        // its extras would be ignored.
        setIntent(intent);

        switchToTabIfNeeded();
        doOperationIfNeed();
        startActivityIfNeeded();
    }

    private void initData() {
        mLastTimeOnBackPressed = 0;

        mCommunityFragment = Groups.getInstance().communityGetCommunityFragment();
        mGalleryFragment = new GalleryFragment();
        mSettingFragment = new SettingFragment();

        // Only turns the settings dot on; onAirNewFirmwareDetectedEvent can also turn it off.
        if (AppVersionUtils.hasLaterAppVersion() || FirmwareVersionUtils.hasLaterFirmwareVersion()) {
            mTabSetting.setRedDotVisibility(View.VISIBLE);
        }
    }

    private void displayFragment(Fragment targetFragment) {
        // A null target or the fragment already on screen makes this a no-op, so repeated tab taps
        // cost no transaction.
        if (targetFragment == null || targetFragment == mCurrentFragment) return;

        // Show it and hide others.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        if (mCurrentFragment != null) {
            trans.hide(mCurrentFragment);
        }
        // The first display of a fragment adds it to the container and the back stack; later
        // displays just show the hidden instance.
        if (!targetFragment.isAdded()) {
            trans.add(R.id.main_fragment_container, targetFragment);
            // Add the transaction to the back stack.
            trans.addToBackStack(null);
        } else {
            trans.show(targetFragment);
        }
        trans.commit();

        mCurrentFragment = targetFragment;
        if (mCurrentFragment == mCommunityFragment) {
            // Start showing community fragment
            UmengFrameworksAnalytics.Community_Explore();
        }

        // The capture button icon depends on the current tab.
        mCaptureBtn.setImageResource(targetFragment == mCommunityFragment ? R.drawable.fab_sub : R.drawable.ic_cam_btn);

        // Exactly one tab item, the one matching the target, ends up enabled.
        mTabGallery.setEnabled(targetFragment == mGalleryFragment);
        mTabCommunity.setEnabled(targetFragment == mCommunityFragment);
        mTabSetting.setEnabled(targetFragment == mSettingFragment);
    }

    public void onCaptureClicked(View v) {
        // On the community tab the button opens the post-share screen; on gallery or settings it
        // opens the camera capture screen.
        if (mCurrentFragment == mCommunityFragment) {
            ApiFactory.getInstance().getCommunityApi().launchPostShareActivity(this, null);
        } else {
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivity(intent);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    public void onTabClicked(View v) {
        switch (v.getId()) {
            case R.id.main_tab_community:
                // Tapping the community tab while it is already showing scrolls it to the top and
                // refreshes instead of switching.
                if (mCurrentFragment == mCommunityFragment) {
                    Groups.getInstance().communityCommunityFragmentScrollToTopAndRefresh();
                } else {
                    displayFragment(mCommunityFragment);
                }
                break;
            case R.id.main_tab_gallery:
                displayFragment(mGalleryFragment);
                break;
            case R.id.main_tab_setting:
                UmengSettingAnalystic.settingClickSettingTab();
                displayFragment(mSettingFragment);
                break;
        }
    }

    private void switchToTabIfNeeded() {
        SwitchToTab switchToTab = (SwitchToTab) getIntent().getSerializableExtra("main_activity_switch_to_tab");
        if (switchToTab != null) {
            switch (switchToTab) {
                case Community:
                    displayFragment(mCommunityFragment);
                    break;
                case Gallery:
                    displayFragment(mGalleryFragment);
                    break;
                case Settings:
                    displayFragment(mSettingFragment);
                    break;
            }
            // Overwriting the extra with null makes getSerializableExtra return null next time, so
            // a later onNewIntent with no tab extra does not repeat the switch.
            getIntent().putExtra("main_activity_switch_to_tab", (Serializable) null);
        }
    }

    private void doOperationIfNeed() {
        Operation operation = (Operation) getIntent().getSerializableExtra("main_activity_operation");
        if (operation != null) {
            switch (operation) {
                case DoSwitchCameraMode:
                    // The BLE connect screen opens only when the Bluetooth check passes, tagged
                    // with the settings switch-mode start value; either way the extra is cleared
                    // below.
                    if (SystemUtils.checkBlueTooth(this)) {
                        Intent intent = new Intent(this, BleConnectActivity.class);
                        intent.putExtra("ble_connect_activity_start_activity", BleConnectActivity.BleConnectStartActivity.MainActivitySettingSwitchMode);
                        startActivity(intent);
                    }
                    break;
            }
            getIntent().putExtra("main_activity_operation", (Serializable) null);
        }
    }

    private void startActivityIfNeeded() {
        StartActivity startActivity = (StartActivity) getIntent().getSerializableExtra("main_activity_start_activity");
        if (startActivity != null) {
            switch (startActivity) {
                case Capture: {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivity(intent);
                }
                break;
                // Same as Capture but sets show_capture_activity_active_dialog to true on the
                // started CaptureActivity.
                case CaptureActive: {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    intent.putExtra("show_capture_activity_active_dialog", true);
                    startActivity(intent);
                }
                break;
            }
            getIntent().putExtra("main_activity_start_activity", (Serializable) null);
        }
    }

    /**
     * Each call shows at most one dialog, and the rotation dialog's buttons and
     * AirCheckDialogEvent call this again, so the prompts are worked through one call at a time.
     */
    public void checkDialog() {
        // 弹窗顺序: 固件升级 -> App升级 -> 屏幕方向提示
        FwUpgradeResultData firmwareUpgradeResultData = OneApplication.getInstance().mFirmwareUpgradeResultData;
        // Firmware prompt needs a newer firmware, the application's notify flag, and either a
        // forced upgrade or an important one whose version differs from the saved "do not prompt"
        // version; for example, saved "1.2.0", server "1.2.0", important but not forced, skips to
        // the app check.
        if (FirmwareVersionUtils.hasLaterFirmwareVersion()
                && OneApplication.getInstance().mIsFirmwareUpgradeNeedNotify
                && (firmwareUpgradeResultData.forced ||
                (firmwareUpgradeResultData.important_tag && !SharedPreferenceUtils.getString("firmware_not_prompt_version_name", "").equals(firmwareUpgradeResultData.version)))) {
            DialogUtils.showFirmwareUpgradeDialog(MainActivity.this, FirmwareUpgradeDialog.FIRMWARE_UPDATE_DIALOG_FROM_BACKGROUND);
        } else {
            UpgradeResultData appUpgradeResultData = OneApplication.getInstance().mUpgradeResultData;
            // Unlike the firmware check, a forced app upgrade ignores mIsAppUpgradeNeedNotify, and
            // the skipped version name is compared case-insensitively.
            if (AppVersionUtils.hasLaterAppVersion()
                    && (appUpgradeResultData.forced ||
                    (appUpgradeResultData.important_tag
                            && OneApplication.getInstance().mIsAppUpgradeNeedNotify
                            && !SharedPreferenceUtils.getString("app_not_prompt_version_name", "").equalsIgnoreCase(appUpgradeResultData.versionName)))) {
                DialogUtils.showAppUpgradeDialog(this);
            } else if (mIsScreenReverseNeedNotify) {
                // Cleared before the preference check, so if the tip is disabled or auto-rotate is
                // on, the rotation check is not repeated on later resumes.
                mIsScreenReverseNeedNotify = false;
                // Tip appears only when the setting_screen_reverse preference is true (default
                // true) and system auto-rotate is off.
                if (SharedPreferenceUtils.getBoolean("setting_screen_reverse", true)
                        && SystemUtils.isSettingAutoRotateON() == false) {
                    showScreenReverseDialog();
                }
            }
        }
    }

    public void showScreenReverseDialog() {
        new AirConfirmDialog()
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(R.string.tip_screen_reverse)
                .setDescriptionVisible(false)
                .setButtonConfirm(R.string.sure)
                .setButtonCancel(R.string.cancel)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // Opens the system display settings; the following checkDialog can now
                        // only raise an upgrade prompt, since the rotation flag is already
                        // cleared.
                        Intent intent = new Intent("android.settings.DISPLAY_SETTINGS");
                        MainActivity.this.startActivity(intent);
                        checkDialog();
                    }

                    @Override
                    public void onCancelClicked() {
                        checkDialog();
                    }
                })
                .show(getSupportFragmentManager(), DIALOG_SCREEN_REVERSE);
    }

    /**
     * Lets other code ask for the dialog sequence to be re-run on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCheckDialogEvent(AirCheckDialogEvent event) {
        checkDialog();
    }

    /**
     * Hides the tab bar and capture button together; showMainTab restores both.
     */
    public void hideMainTab() {
        mTabs.setVisibility(View.GONE);
        mCaptureBtn.setVisibility(View.GONE);
    }

    public void showMainTab() {
        mTabs.setVisibility(View.VISIBLE);
        mCaptureBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back in gallery multi-select mode only leaves that mode and never counts toward exiting.
        if (mCurrentFragment == mGalleryFragment && mGalleryFragment.isSelectMode()) { // 如果当前处于Gallery的多选模式
            mGalleryFragment.setSelectMode(false);
        } else {
            long timeNow = SystemClock.elapsedRealtime();
            // Exiting needs two presses within 3000 ms: a press at 10000 shows the toast and
            // records 10000, a press at 12500 (gap 2500) kills the app, while one at 14000 (gap
            // 4000) shows the toast again.
            if (timeNow - mLastTimeOnBackPressed > 3000) {
                showToast(new AirToast()
                        .setInfoText(R.string.exit_app)
                        .setType(AirToast.Type.Warn));
                mLastTimeOnBackPressed = timeNow;
            } else {
                // killApp
                FrameworksApplication.getInstance().killApp();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirNewFirmwareDetectedEvent(AirNewFirmwareVersionDetectedEvent event) {
        // Only events with id -117 and error code 0 are handled; the settings dot is then set from
        // the current app and firmware checks, shown if either is newer and hidden otherwise.
        if (event.getEventId() == -117
                && event.getErrorCode() == 0) {
            if (AppVersionUtils.hasLaterAppVersion() || FirmwareVersionUtils.hasLaterFirmwareVersion()) {
                mTabSetting.setRedDotVisibility(View.VISIBLE);
            } else {
                mTabSetting.setRedDotVisibility(View.GONE);
            }
        }
    }

    private void updateCommunityRedDot() {
        // With no logged-in user the community dot is always hidden, whatever the unread counts.
        if (LoginUser.getInstance() == null) {
            mTabCommunity.setRedDotVisibility(View.GONE);
        } else {
            if (mTabCommunity == null) return;

            // Community notifications plus unread messages; any non-zero total shows the dot.
            int num = ApiFactory.getInstance().getCommunityApi().getUnReadNotificationCount() + ApiFactory.getInstance().getMessageApi().getTotalUnReadCount();
            mTabCommunity.setRedDotVisibility(num != 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void registerMessageBroadcast() {
        // Registered on the application context's LocalBroadcastManager, so only broadcasts sent
        // within this process reach the receiver; released in onDestroy.
        IntentFilter intentFilter = new IntentFilter(CommunityInstance.getInstance().getCommunityDependency().getMessageCountBroadcastAction());
        LocalBroadcastManager.getInstance(FrameworksApplication.getInstance()).registerReceiver(broadcastReceiver, intentFilter);
    }


    private void unRegisterMessageBroadcast() {
        LocalBroadcastManager.getInstance(FrameworksApplication.getInstance()).unregisterReceiver(broadcastReceiver);
    }


    /**
     * Values of the main_activity_switch_to_tab extra, dispatched by switchToTabIfNeeded.
     */
    public enum SwitchToTab {
        Community,
        Gallery,
        Settings
    }

    /**
     * 直接启动页面
     */
    public enum StartActivity {
        /**
         * Values of the main_activity_start_activity extra; both open CaptureActivity,
         * CaptureActive with its dialog flag set.
         */
        Capture,
        CaptureActive
    }

    /**
     * 进入MainActivity后执行的操作
     */
    public enum Operation {
        /**
         * Value of the main_activity_operation extra, handled only by doOperationIfNeed from
         * onNewIntent.
         */
        DoSwitchCameraMode
    }

}

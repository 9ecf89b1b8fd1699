/*
 * Shows the camera's triple-click options as a RecyclerView of setting items and turns switch
 * toggles into a new triple-click mode on the AirCamera singleton. initData reads the current
 * mode, builds a fixed item list and wires the adapter's switch listener. Each change goes through
 * setTripleClickMode, which records the mode, sends it to the camera and redraws the list. A
 * camera-absent event closes the screen.
 */
package com.melsatra.insta360one.ui.setting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360one.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360one.model.camera.AirCamera;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItem;
import com.melsatra.insta360one.ui.setting.timer.SettingItemTimerSwitcher;
import com.melsatra.insta360one.ui.setting.timer.action.TimerItemIntervalShootingSetting;
import com.melsatra.insta360one.ui.setting.timer.action.TimerItemTimeLapseSetting;
import com.melsatra.insta360one.ui.setting.timer.action.TimerItemTimeShootingSetting;
import com.melsatra.insta360one.ui.setting.timer.grouptitle.TimerItemExplanation;
import com.melsatra.insta360one.ui.setting.timer.swither.TimerItemBulletTime;
import com.melsatra.insta360one.ui.setting.timer.swither.TimerItemIntervalShooting;
import com.melsatra.insta360one.ui.setting.timer.swither.TimerItemTimeLapse;
import com.melsatra.insta360one.ui.setting.timer.swither.TimerItemTimerShooting;
import com.melsatra.insta360one.util.Logger;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_setting_timer)
public class SettingTimerActivity extends BaseActivity {

    // Fallback order of triple-click modes used when a switch is turned off
    private static final List<Integer> DEFAULT_MODE_LIST = Arrays.asList(8, 5, 7, 9);

    @Bind(R.id.timer_list)
    RecyclerView mTimerRecyclerView;

    private SettingTimerAdapter mAdapter;
    private List<SettingItem> mSettingItems;
    private static final Logger sLogger = Logger.getLogger(SettingTimerActivity.class);

    /**
     * Starts as the camera's mode read in initData and is overwritten by every setTripleClickMode
     * call.
     */
    public int mCurrentMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengSettingAnalystic.settingCameraTripleSettingEntered();
        initData();
    }

    private void initData() {
        mCurrentMode = AirCamera.getInstance().getTripleClickMode();
        // List positions are fixed by this order, and the switch listener uses the reported
        // position as an index into it.
        mSettingItems = Arrays.asList(
                new TimerItemTimeLapse(),
                new TimerItemTimeLapseSetting(),
                new TimerItemTimerShooting(),
                new TimerItemTimeShootingSetting(),
                new TimerItemBulletTime(),
                new TimerItemIntervalShooting(),
                new TimerItemIntervalShootingSetting(),
                new TimerItemExplanation());
        mAdapter = new SettingTimerAdapter(this);
        mAdapter.setData(mSettingItems);
        mAdapter.setOnItemSwitchChangeListenner(new SettingTimerAdapter.OnItemSwitchChangeListener() {
            @Override
            public void onItemSwitchChange(int position, boolean isOn) {
                // Toggles reported while scrolling or during layout are dropped;
                // notifyDataSetChanged in setTripleClickMode would otherwise run while
                // RecyclerView computes layout, which it rejects with an exception.
                if (mTimerRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !mTimerRecyclerView.isComputingLayout()) {
                    sLogger.d("onItemSwitchChange, position: " + position + ", isOn: " + isOn);
                    // Only switcher items carry a mode; toggles from other item types do nothing.
                    if (mSettingItems.get(position) instanceof SettingItemTimerSwitcher) {
                        SettingItemTimerSwitcher itemTimer = (SettingItemTimerSwitcher) mSettingItems.get(position);
                        int itemMode = itemTimer.mMode;
                        if (isOn) {
                            setTripleClickMode(itemMode);
                        } else {
                            // Turning a switch off moves to the next mode in DEFAULT_MODE_LIST:
                            // off on 8 gives index 1 and mode 5; off on 9 gives index 4, past the
                            // end, so it wraps to 0 and mode 8; a mode not in the list gives
                            // indexOf -1 plus 1, so index 0 and mode 8.
                            int curIndex = DEFAULT_MODE_LIST.indexOf(itemMode) + 1;
                            if (curIndex < 0 || curIndex >= DEFAULT_MODE_LIST.size()) {
                                curIndex = 0;
                            }
                            setTripleClickMode(DEFAULT_MODE_LIST.get(curIndex));
                        }
                    }
                }
            }
        });
        mTimerRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mTimerRecyclerView.setAdapter(mAdapter);
    }

    // 设置三击模式
    private void setTripleClickMode(int targetMode) {
        // The field is set before the camera call and the redraw, so the adapter's refresh happens
        // after the new value is in place.
        UmengSettingAnalystic.settingSwitchCameraTripleClickMode(targetMode);
        mCurrentMode = targetMode;
        AirCamera.getInstance().setTripleClickMode(mCurrentMode);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        switch (event.getEventId()) {
            // Event -100 closes the screen only once the camera status is ABSENT; other events are
            // ignored.
            case -100:
                if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT) {
                    finish();
                }
                break;
        }
    }
}

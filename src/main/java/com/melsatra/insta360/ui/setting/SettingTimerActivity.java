/*
 * Lists the camera's triple-click modes as switches, together with their settings rows, and holds
 * one selected mode. onCreate reads the current mode from AirCamera into mCurrentMode, which the
 * adapter reads when it binds each switch, and routes the adapter's switch callback back here.
 * Turning a switch on selects its mode, and turning it off moves to the next mode in
 * DEFAULT_MODE_LIST. Every change goes through setTripleClickMode, which reports analytics, writes
 * the mode to the camera and rebinds the whole list. A camera status event closes the screen once
 * the camera is absent.
 */
package com.melsatra.insta360.ui.setting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.ui.setting.settingitem.SettingItem;
import com.melsatra.insta360.ui.setting.timer.SettingItemTimerSwitcher;
import com.melsatra.insta360.ui.setting.timer.action.TimerItemIntervalShootingSetting;
import com.melsatra.insta360.ui.setting.timer.action.TimerItemTimeLapseSetting;
import com.melsatra.insta360.ui.setting.timer.action.TimerItemTimeShootingSetting;
import com.melsatra.insta360.ui.setting.timer.grouptitle.TimerItemExplanation;
import com.melsatra.insta360.ui.setting.timer.swither.TimerItemBulletTime;
import com.melsatra.insta360.ui.setting.timer.swither.TimerItemIntervalShooting;
import com.melsatra.insta360.ui.setting.timer.swither.TimerItemTimeLapse;
import com.melsatra.insta360.ui.setting.timer.swither.TimerItemTimerShooting;
import com.melsatra.insta360.ui.view.HeaderBar;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingTimerActivity extends FrameworksActivity {

    private static final Logger sLogger = Logger.getLogger(SettingTimerActivity.class);

    // 默认模式的顺序
    private static final List<Integer> DEFAULT_MODE_LIST = Arrays.asList(new Integer[] {8, 5, 7, 9});

    /**
     * Looked up in onCreate. The switch callback checks its scroll and layout state before acting.
     */
    RecyclerView mTimerRecyclerView;

    private SettingTimerAdapter mAdapter;
    private List<SettingItem> mSettingItems;

    /**
     * Public so the adapter can read it while binding switches. After onCreate it changes only
     * through setTripleClickMode.
     */
    public int mCurrentMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_timer);
        mTimerRecyclerView = (RecyclerView)findViewById(R.id.timer_list);
        HeaderBar headerBar = (HeaderBar)findViewById(R.id.headerBar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_timer_title));

        UmengSettingAnalystic.settingCameraTripleSettingEntered();
        mCurrentMode = AirCamera.getInstance().getTripleClickMode();

        // The adapter keeps this same list rather than a copy, so a position reported by the
        // switch callback indexes straight into it, and the order here decides which item each
        // position resolves to.
        mSettingItems = Arrays.<SettingItem>asList(
                new TimerItemTimeLapse(),
                new TimerItemTimeLapseSetting(),
                new TimerItemTimerShooting(),
                new TimerItemTimeShootingSetting(),
                new TimerItemBulletTime(),
                new TimerItemIntervalShooting(),
                new TimerItemIntervalShootingSetting(),
                new TimerItemExplanation()
        );
        mAdapter = new SettingTimerAdapter(this);
        // setData does not notify the adapter. That is fine here because the adapter is attached
        // only at the end of onCreate.
        mAdapter.setData(mSettingItems);

        mAdapter.setOnItemSwitchChangeListenner(new SettingTimerAdapter.OnItemSwitchChangeListener() {
            // The guard matters because setChecked in onBindViewHolder can fire the listener left
            // on a recycled holder during layout. Toggles seen while scrolling or computing layout
            // are dropped. Calling notifyDataSetChanged in that state would also be refused by
            // RecyclerView.
            @Override
            public void onItemSwitchChange(int position, boolean isOn) {
                // 修改模式前判断列表是否在滚动或计算布局, 如果是的话就阻止执行
                if (mTimerRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                        && !mTimerRecyclerView.isComputingLayout()) {
                    sLogger.d("onItemSwitchChange, position: " + position + ", isOn: " + isOn);
                    // Only switcher items carry a mode; taps reported for any other position are
                    // ignored.
                    SettingItem settingItem = mSettingItems.get(position);
                    if (settingItem instanceof SettingItemTimerSwitcher) {
                        SettingItemTimerSwitcher clickItem = (SettingItemTimerSwitcher)settingItem;
                        int clickMode = clickItem.mMode;
                        // 如果是点击了开关， 设置为当前模式
                        if (isOn) {
                            setTripleClickMode(clickMode);
                        } else {
                            // 如果关闭了开关，当前模式切换为模式列表里的下个模式
                            int targetIndex = DEFAULT_MODE_LIST.indexOf(clickMode) + 1;

                            // 不在默认模式中或者为最后一个回调首位
                            if (targetIndex < 0 || targetIndex >= DEFAULT_MODE_LIST.size()) {
                                // indexOf returns -1 for an unlisted mode, so adding 1 gives 0 and
                                // the < 0 test never fires. Examples: mode 9 sits at index 3, so 4
                                // equals the size and wraps to 0, giving mode 8; mode 5 at index 1
                                // gives index 2, mode 7; an unlisted mode also lands on 8.
                                targetIndex = 0;
                            }

                            // 当前模式为下一个模式
                            int nextMode = DEFAULT_MODE_LIST.get(targetIndex);
                            setTripleClickMode(nextMode);
                        }
                    }
                }
            }
        });

        mTimerRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mTimerRecyclerView.setAdapter(mAdapter);
    }

    /**
     * mCurrentMode must be set before notifyDataSetChanged, because the rebind reads it to decide
     * every switch's checked state. The rebind runs in a later layout pass, where any callbacks
     * that setChecked triggers are stopped by the guard above.
     */
    private void setTripleClickMode(int newMode) {
        // 上传点击模式
        UmengSettingAnalystic.settingSwitchCameraTripleClickMode(newMode);
        mCurrentMode = newMode;
        AirCamera.getInstance().setTripleClickMode(newMode);
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        switch (event.getEventId()) {
            // Only event id -100 is handled. The screen closes if the camera status is ABSENT at
            // that moment, and all other events are ignored.
            case -100:
                if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT) {
                    finish();
                }
                break;
        }
    }
}

/*
 * Row that lets the user pick a self-timer countdown of 3, 5 or 10 seconds, starting from the
 * interval passed to the constructor. A confirmed pick is kept as a string in mTime and is
 * announced by posting an AirTimerSettingCountDownEvent on the default EventBus, using the id from
 * the activity. While nothing has been picked, mTime stays null, and the display and the verify
 * methods fall back to the starting interval.
 */
package com.melsatra.insta360one.ui.setting.timersetting.action;

import android.view.Gravity;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirTimerSettingCountDownEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.SettingTimerSettingActivity;
import com.melsatra.insta360one.ui.setting.timersetting.SettingItemTimerSettingAction;
import com.melsatra.insta360one.ui.view.dialog.AirTimeSecondPicker;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;

public class SettingItemTimerSettingCountDown extends SettingItemTimerSettingAction {


    /**
     * The picker's choices. Any confirmed item is one of these numeric strings, which lets the
     * verify methods parse mTime as an int.
     */
    private String[] mSecondArray;

    private int mSelfTimerInterval;

    /**
     * Last confirmed picker item, or null until the first confirm. The value is kept across
     * repeated doAction calls.
     */
    private String mTime;

    public SettingItemTimerSettingCountDown(int selfTimerInterval) {
        mSecondArray = new String[]{"3", "5", "10"};
        mSelfTimerInterval = selfTimerInterval;
    }

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.timer_setting_count_down_title);
    }

    @Override
    public String getValueText() {
        // Example: with a start of 5 and no pick, this shows 5 followed by the seconds unit. After
        // a pick of 10, it shows 10 followed by the unit.
        return (mTime == null ? mSelfTimerInterval : mTime) +
                AirApplication.getInstance().getResources().getString(R.string.picker_timer_second_unit);
    }

    @Override
    public void doAction(SettingTimerSettingActivity settingTimerSettingActivity) {
        AirTimeSecondPicker secondPicker =
                new AirTimeSecondPicker(settingTimerSettingActivity, mSecondArray);
        secondPicker.setOffset(3);
        secondPicker.setGravity(Gravity.CENTER);
        secondPicker.setTextSize(20);
        secondPicker.setHeadTitle(AirApplication.getInstance().getString(R.string.timer_setting_count_down_title));
        secondPicker.setSize(SystemUtils.dp2px(280), SystemUtils.dp2px(228));
        secondPicker.setCanceledOnTouchOutside(false);
        secondPicker.setDividerVisible(false);
        secondPicker.setTopLineVisible(false);
        // Preselects the current value as a string so that it matches an entry of mSecondArray. A
        // starting interval other than 3, 5 or 10 has no matching entry.
        secondPicker.setSelectedItem(mTime == null ? "" + mSelfTimerInterval : mTime);
        secondPicker.setLabel(settingTimerSettingActivity.getString(R.string.picker_timer_second_unit));
        secondPicker.setTextColor(settingTimerSettingActivity.getResources().getColor(R.color.pick_time_text_foucus),
                settingTimerSettingActivity.getResources().getColor(R.color.pick_time_text_normal));
        secondPicker.setDividerColor(settingTimerSettingActivity.getResources().getColor(R.color.white));
        secondPicker.setOnAirTimerSeconPickerListener(new AirTimeSecondPicker.OnAirTimerSeconPickerListener() {
            @Override
            public void onConfirm(int index, String item) {
                // Stored before posting, so any handler that reads this row when the event arrives
                // sees the new pick.
                mTime = item;
                int airTimerSettingCountDownEventId = settingTimerSettingActivity.getAirTimerSettingCountDownEventId();
                AirTimerSettingCountDownEvent airTimerSettingCountDownEvent = new AirTimerSettingCountDownEvent(airTimerSettingCountDownEventId);
                EventBus.getDefault().post(airTimerSettingCountDownEvent);
            }

            @Override
            public void onCancel() {

            }
        });
        secondPicker.show();
    }

    @Override
    public boolean isVerifyCameraParams() {
        Logger.getLogger(SettingItemTimerSettingCountDown.class).d("air test mTime: " + mTime);
        Logger.getLogger(SettingItemTimerSettingCountDown.class).d("air test mSelfTimerInterval: " + mSelfTimerInterval);
        // True only after a confirmed pick that differs from the start. With a start of 5, picking
        // 5 gives false and picking 10 gives true.
        return null != mTime && mSelfTimerInterval != Integer.parseInt(mTime);
    }

    @Override
    public int getVerifyCameraParamsValue() {
        Logger.getLogger(SettingItemTimerSettingCountDown.class).d("air test mTime: " + mTime);
        Logger.getLogger(SettingItemTimerSettingCountDown.class).d("air test mSelfTimerInterval: " + mSelfTimerInterval);
        // Seconds to apply: the confirmed pick if there is one, otherwise the starting interval.
        return null == mTime ? mSelfTimerInterval : Integer.parseInt(mTime);
    }
}

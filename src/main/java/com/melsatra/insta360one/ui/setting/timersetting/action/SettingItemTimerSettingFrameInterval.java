/*
 * Row that lets the user pick a frame interval in whole seconds while the value itself is kept in
 * milliseconds. The list of choices depends on the timer_type extra of the creating activity: 1 to
 * 60 seconds for time lapse and 2 to 60 seconds for interval shooting. A confirmed pick is kept as
 * a string in mTime and is announced with the same AirTimerSettingCountDownEvent type that the
 * countdown row posts. While nothing has been picked, the display and the verify values fall back
 * to the starting interval.
 */
package com.melsatra.insta360one.ui.setting.timersetting.action;

import android.view.Gravity;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirTimerSettingCountDownEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.SettingTimerSettingActivity;
import com.melsatra.insta360one.ui.setting.timersetting.SettingItemTimerSettingAction;
import com.melsatra.insta360one.ui.view.dialog.AirTimeSecondPicker;
import com.melsatra.insta360one.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;

public class SettingItemTimerSettingFrameInterval extends SettingItemTimerSettingAction {


    private String[] mSecondArray;

    /**
     * Starting interval in milliseconds. It is shown and preselected as whole seconds, so 2500
     * appears as 2.
     */
    private int mIntervalInMs;

    private String mTime;

    public SettingItemTimerSettingFrameInterval(SettingTimerSettingActivity settingTimerSettingActivity, int intervalInMs) {
        // Reads the TimerType that the timer screen rows put under the timer_type key when they
        // launch this activity.
        SettingTimerSettingActivity.TimerType timerType = (SettingTimerSettingActivity.TimerType) settingTimerSettingActivity.getIntent().getSerializableExtra("timer_type");
        switch (timerType) {
            case time_lapse_setting:
                // 60 entries, where index i holds i + 1, giving 1 through 60.
                mSecondArray = new String[60];
                for (int i = 0; i < mSecondArray.length; i++) {
                    mSecondArray[i] = i + 1 + "";
                }
                break;
            case interval_shooting_setting:
                // 59 entries, where index i holds i + 2, giving 2 through 60, so 1 second is not
                // offered for interval shooting.
                mSecondArray = new String[59];
                for (int i = 0; i < mSecondArray.length; i++) {
                    mSecondArray[i] = i + 2 + "";
                }
                break;
        }
        mIntervalInMs = intervalInMs;
    }

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.timer_setting_frame_interval_title);
    }

    @Override
    public String getValueText() {
        // Integer division drops any remainder: both 5000 ms and 5999 ms show as 5.
        return (mTime == null ? (mIntervalInMs / 1000) : mTime) +
                AirApplication.getInstance().getResources().getString(R.string.picker_timer_second_unit);
    }

    @Override
    public void doAction(SettingTimerSettingActivity settingTimerSettingActivity) {
        AirTimeSecondPicker secondPicker =
                new AirTimeSecondPicker(settingTimerSettingActivity, mSecondArray);
        secondPicker.setOffset(3);
        secondPicker.setHeadTitle(AirApplication.getInstance().getString(R.string.timer_setting_frame_interval_title));
        secondPicker.setGravity(Gravity.CENTER);
        secondPicker.setTextSize(20);
        secondPicker.setSize(SystemUtils.dp2px(280), SystemUtils.dp2px(228));
        secondPicker.setCanceledOnTouchOutside(false);
        secondPicker.setDividerVisible(false);
        secondPicker.setTopLineVisible(false);
        // Preselects the current whole-second value as a string so that it matches an entry of
        // mSecondArray.
        secondPicker.setSelectedItem(mTime == null ? mIntervalInMs / 1000 + "" : mTime);
        secondPicker.setLabel(AirApplication.getInstance().getResources().getString(R.string.picker_timer_second_unit));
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
        // The comparison is done in milliseconds. With a start of 5000, a pick of 5 gives 5000, so
        // the result is false; a pick of 6 gives 6000, so the result is true.
        return (null != mTime && mIntervalInMs != Integer.parseInt(mTime) * 1000);
    }

    @Override
    public int getVerifyCameraParamsValue() {
        // Milliseconds to apply: the pick times 1000, or otherwise the untouched starting
        // interval, which need not be a whole second.
        return (null == mTime ? mIntervalInMs : Integer.parseInt(mTime) * 1000);
    }
}

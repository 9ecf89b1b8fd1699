/*
 * Countdown row for the timer settings screen. It shows the self-timer delay in seconds and lets
 * the user pick 3, 5 or 10 from a wheel dialog. The starting value comes from the constructor. A
 * confirmed pick is kept as text in mTime, and an AirTimerSettingCountDownEvent carrying the
 * activity's id is posted on the default EventBus. isVerifyCameraParams then tells whether the
 * pick differs from the start value, and getVerifyCameraParamsValue gives the seconds to apply.
 */
package com.melsatra.insta360.ui.setting.timersetting.action;

import android.view.Gravity;

import com.melsatra.insta360.R;
import com.melsatra.insta360.event.AirTimerSettingCountDownEvent;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.ui.setting.SettingTimerSettingActivity;
import com.melsatra.insta360.ui.setting.timersetting.SettingItemTimerSettingAction;
import com.melsatra.insta360.ui.view.dialog.AirTimeSecondPicker;
import com.melsatra.insta360.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;

public class SettingItemTimerSettingCountDown extends SettingItemTimerSettingAction {

    /**
     * Wheel choices as text. A confirmed item is later parsed with parseInt, so every entry must
     * be integer text.
     */
    private String[] mSecondArray = {"3", "5", "10"};
    /**
     * Initial delay in seconds. It is never changed after construction and serves as the baseline
     * for change detection.
     */
    private int mSelfTimerInterval;
    /**
     * Last confirmed pick. It stays null until the first confirm, and cancelling leaves it as it
     * was.
     */
    private String mTime;

    public SettingItemTimerSettingCountDown(int selfTimerInterval) {
        mSelfTimerInterval = selfTimerInterval;
    }

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.timer_setting_count_down_title);
    }

    @Override
    public String getValueText() {
        // Shows the pick if there is one, else the initial value. For example, initial 5 with no
        // pick shows "5" followed by the second unit.
        return (mTime == null? mSelfTimerInterval : mTime) + FrameworksStringUtils.getInstance().getString(R.string.picker_timer_second_unit);
    }

    @Override
    public void doAction(SettingTimerSettingActivity activity) {
        final AirTimeSecondPicker picker = new AirTimeSecondPicker(activity, mSecondArray);
        picker.setOffset(3);
        picker.setGravity(Gravity.CENTER);
        picker.setTextSize(20);
        picker.setHeadTitle(FrameworksStringUtils.getInstance().getString(R.string.timer_setting_count_down_title));
        picker.setSize(SystemUtils.dp2px(280), SystemUtils.dp2px(228));
        picker.setCanceledOnTouchOutside(false);
        picker.setDividerVisible(false);
        picker.setTopLineVisible(false);
        // Opens on the pick from an earlier confirm, else on the initial value turned into text.
        picker.setSelectedItem(mTime == null ? (mSelfTimerInterval + "") : mTime);
        picker.setLabel(activity.getString(R.string.picker_timer_second_unit));
        picker.setTextColor(activity.getResources().getColor(R.color.pick_time_text_foucus), activity.getResources().getColor(R.color.pick_time_text_normal));
        picker.setDividerColor(activity.getResources().getColor(R.color.white));
        picker.setOnAirTimerSeconPickerListener(new AirTimeSecondPicker.OnAirTimerSeconPickerListener() {
            @Override
            public void onConfirm(int index, String item) {
                // The pick is stored before the event is posted, so it is already in place when
                // the event goes out.
                mTime = item;
                int airTimerSettingCountDownEventId = activity.getAirTimerSettingCountDownEventId();
                AirTimerSettingCountDownEvent airTimerSettingCountDownEvent = new AirTimerSettingCountDownEvent(airTimerSettingCountDownEventId);
                EventBus.getDefault().post(airTimerSettingCountDownEvent);
            }

            @Override
            public void onCancel() {
            }
        });
        picker.show();
    }

    @Override
    public boolean isVerifyCameraParams() {
        Logger.getLogger(SettingItemTimerSettingCountDown.class).d("air test mTime: " + mTime);
        Logger.getLogger(SettingItemTimerSettingCountDown.class).d("air test mSelfTimerInterval: " + mSelfTimerInterval);
        // True only after a confirmed pick that differs from the initial value. With initial 5, a
        // pick of "10" gives true, a pick of "5" gives false, and no pick gives false.
        return mTime == null ? false : (mSelfTimerInterval != Integer.parseInt(mTime) ? true : false);
    }

    @Override
    public int getVerifyCameraParamsValue() {
        Logger.getLogger(SettingItemTimerSettingCountDown.class).d("air test mTime: " + mTime);
        Logger.getLogger(SettingItemTimerSettingCountDown.class).d("air test mSelfTimerInterval: " + mSelfTimerInterval);
        // With initial 5 and no pick this returns 5; after picking "10" it returns 10.
        return mTime == null ? mSelfTimerInterval : Integer.parseInt(mTime);
    }
}

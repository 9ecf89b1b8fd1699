/*
 * Frame interval row for the timer settings screen. It shows the gap between frames in whole
 * seconds and lets the user pick it from a wheel. The choice list is built in the constructor from
 * the activity's "timer_type" extra, while the value arrives and is reported in milliseconds. A
 * confirm stores the picked text in mTime and posts an AirTimerSettingCountDownEvent with the
 * activity's countdown event id, the same event type the countdown row posts.
 */
package com.melsatra.insta360.ui.setting.timersetting.action;

import android.view.Gravity;

import com.melsatra.insta360.R;
import com.melsatra.insta360.event.AirTimerSettingCountDownEvent;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.SettingTimerSettingActivity;
import com.melsatra.insta360.ui.setting.timersetting.SettingItemTimerSettingAction;
import com.melsatra.insta360.ui.view.dialog.AirTimeSecondPicker;
import com.melsatra.insta360.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;

public class SettingItemTimerSettingFrameInterval extends SettingItemTimerSettingAction {

    /**
     * Filled only by the constructor switch, which has cases for time_lapse_setting and
     * interval_shooting_setting alone.
     */
    private String[] mSecondArray;
    /**
     * Initial interval in milliseconds. Display divides it by 1000 using integer division, so 2500
     * shows as 2.
     */
    private int mIntervalInMs;
    /**
     * Last confirmed pick in seconds, as text; null until the first confirm.
     */
    private String mTime;

    public SettingItemTimerSettingFrameInterval(SettingTimerSettingActivity activity, int intervalInMs) {
        // The extra must hold a TimerType, because switching on a null enum throws
        // NullPointerException.
        SettingTimerSettingActivity.TimerType timerType = (SettingTimerSettingActivity.TimerType) activity.getIntent().getSerializableExtra("timer_type");
        // Time lapse offers 1..60 s, interval shooting 2..60 s
        switch(timerType) {
            case time_lapse_setting:
                // Entry i holds i + 1, so index 0 is "1" and index 59 is "60".
                mSecondArray = new String[60];
                for(int i = 0; i < mSecondArray.length; i++) {
                    mSecondArray[i] = (i + 1) + "";
                }
                break;
            case interval_shooting_setting:
                // Entry i holds i + 2, so index 0 is "2" and index 58 is "60".
                mSecondArray = new String[59];
                for(int i = 0; i < mSecondArray.length; i++) {
                    mSecondArray[i] = (i + 2) + "";
                }
                break;
        }
        mIntervalInMs = intervalInMs;
    }

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.timer_setting_frame_interval_title);
    }

    @Override
    public String getValueText() {
        // Shows the pick in seconds if there is one, else the initial milliseconds divided by
        // 1000. For example, 5000 with no pick shows "5" followed by the second unit.
        return (mTime == null ? mIntervalInMs / 1000 : mTime) + FrameworksStringUtils.getInstance().getString(R.string.picker_timer_second_unit);
    }

    @Override
    public void doAction(SettingTimerSettingActivity activity) {
        final AirTimeSecondPicker picker = new AirTimeSecondPicker(activity, mSecondArray);
        picker.setOffset(3);
        picker.setHeadTitle(FrameworksStringUtils.getInstance().getString(R.string.timer_setting_frame_interval_title));
        picker.setGravity(Gravity.CENTER);
        picker.setTextSize(20);
        picker.setSize(SystemUtils.dp2px(280), SystemUtils.dp2px(228));
        picker.setCanceledOnTouchOutside(false);
        picker.setDividerVisible(false);
        picker.setTopLineVisible(false);
        // Opens on the last confirmed pick, else on the initial interval in seconds; for example,
        // 5000 opens on "5".
        picker.setSelectedItem(mTime == null ? (mIntervalInMs / 1000 + "") : mTime);
        picker.setLabel(FrameworksStringUtils.getInstance().getString(R.string.picker_timer_second_unit));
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
        // Compares in milliseconds. With an initial 5000, a pick of "5" gives false and a pick of
        // "6" gives true; no pick gives false.
        return mTime == null ? false : (mIntervalInMs != Integer.parseInt(mTime) * 1000 ? true : false);
    }

    @Override
    public int getVerifyCameraParamsValue() {
        // Always returns milliseconds. A pick of "6" gives 6000, and no pick returns the initial
        // value exactly as given, including any sub-second part.
        return mTime == null ? mIntervalInMs : Integer.parseInt(mTime) * 1000;
    }
}

/*
 * Row that lets the user pick a total video duration as hours and minutes, while the value is
 * stored and returned in seconds. The constructor formats the starting duration as HH:MM:SS and
 * keeps its hour and minute parts as fixed initial strings. A confirmed pick from the hour-minute
 * picker is kept in mHour and mMinute and is announced by posting an
 * AirTimerSettingVideoTotalTimeEvent. The verify methods compare the pick with the initial
 * strings, convert it back to seconds, and fall back to the starting duration while nothing has
 * been picked.
 */
package com.melsatra.insta360one.ui.setting.timersetting.action;

import android.view.Gravity;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirTimerSettingVideoTotalTimeEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.SettingTimerSettingActivity;
import com.melsatra.insta360one.ui.setting.timersetting.SettingItemTimerSettingAction;
import com.melsatra.insta360one.ui.view.dialog.AirTimeHourMinutePicker;

import org.greenrobot.eventbus.EventBus;

public class SettingItemTimerSettingVideoTotalTime extends SettingItemTimerSettingAction {


    /**
     * Starting duration in seconds. It is returned unchanged until a pick is confirmed.
     */
    private int mDurationInS;

    private String mHour;

    private String mMinute;

    /**
     * Two-digit hour and minute of the starting duration. The seconds are dropped, so 3725 s gives
     * 01 and 02.
     */
    private final String mInitialHour;

    private final String mInitialMinute;

    public SettingItemTimerSettingVideoTotalTime(int durationInS) {
        mDurationInS = durationInS;
        // Example: 3725 s becomes 3725000 ms and is formatted as 01:02:05. Then substring(0, 2)
        // gives 01 and substring(3, 5) gives 02.
        String timeFromMillsecond = getTimeFromMillsecond(mDurationInS * 1000);
        mInitialHour = timeFromMillsecond.substring(0, 2);
        mInitialMinute = timeFromMillsecond.substring(3, 5);
    }

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.timer_setting_video_total_time_title);
    }

    @Override
    public String getValueText() {
        // With no pick, this shows the initial strings, such as 01 with the hour unit, a space,
        // then 02 with the minute unit. After a pick, it shows the picked strings in the same way.
        return (mHour == null ? mInitialHour + AirApplication.getInstance().getResources().getString(R.string.picker_timer_hour_unit) + " "
                + mInitialMinute+ AirApplication.getInstance().getResources().getString(R.string.picker_timer_minute_unit) :
                mHour + AirApplication.getInstance().getResources().getString(R.string.picker_timer_hour_unit) + " "
                + mMinute+ AirApplication.getInstance().getResources().getString(R.string.picker_timer_minute_unit));
    }

    @Override
    public void doAction(SettingTimerSettingActivity settingTimerSettingActivity) {
        AirTimeHourMinutePicker picker = new AirTimeHourMinutePicker(settingTimerSettingActivity, 3);
        picker.setUseWeight(false);
        picker.setCycleDisable(false);
        picker.setGravity(Gravity.CENTER);
        picker.setRangeStart(0, 1);
        picker.setRangeEnd(5, 59);
        picker.setTextSize(20);
        // Preselects the last confirmed pick, or the initial values if there is none. parseInt
        // turns a string such as 01 into 1.
        int currentHou = Integer.parseInt(null == mHour ? mInitialHour : mHour);
        int currentMinute = Integer.parseInt(null == mMinute ? mInitialMinute : mMinute);
        picker.setSelectedItem(currentHou, currentMinute);
        picker.setTopLineVisible(false);
        picker.setCanceledOnTouchOutside(false);
        picker.setDividerVisible(false);
        picker.setLabel(AirApplication.getInstance().getResources().getString(R.string.picker_timer_hour_unit),
                AirApplication.getInstance().getResources().getString(R.string.picker_timer_minute_unit));
        picker.setTextColor(settingTimerSettingActivity.getResources().getColor(R.color.pick_time_text_foucus),
                settingTimerSettingActivity.getResources().getColor(R.color.pick_time_text_normal));
        picker.setOnAirTimeHourMinutePickerListener(new AirTimeHourMinutePicker.OnAirTimeHourMinutePickerListener() {
            @Override
            public void onConfirm(String hour, String minute) {
                // Both parts are stored before posting, so any handler that reads this row when
                // the event arrives sees the new pick.
                mHour = hour;
                mMinute = minute;
                AirTimerSettingVideoTotalTimeEvent airTimerSettingVideoTimeEvent = new AirTimerSettingVideoTotalTimeEvent(settingTimerSettingActivity.getAirTimerSettingVideoTotalTimeEventId());
                EventBus.getDefault().post(airTimerSettingVideoTimeEvent);
            }

            @Override
            public void onCancel() {

            }
        });
        picker.show();
    }

    @Override
    public boolean isVerifyCameraParams() {
        // True only after a confirmed pick whose hour or minute differs from the initial one. The
        // comparison is between strings, not numbers.
        return (null != mHour && null != mMinute && (!mInitialHour.equals(mHour) || !mInitialMinute.equals(mMinute)));
    }

    @Override
    public int getVerifyCameraParamsValue() {
        // Seconds to apply. Example: a pick of 02 and 30 becomes 02:30, which is 9000000 ms, and
        // dividing by 1000 gives 9000 s.
        return (null != mHour && null != mMinute ? (int) (getTimeStrToMillsecond(mHour + ":" + mMinute) / 1000) : mDurationInS);
    }

    /**
     * Splits H:M on the colon and computes hour * 3600 + min * 60 in int before widening to long,
     * then scales to milliseconds. Example: 01:02 gives 3720 s, which is 3720000.
     */
    public Long getTimeStrToMillsecond(String timeStr) {
        String[] units = timeStr.split(":");
        int hour = Integer.parseInt(units[0]);
        int min = Integer.parseInt(units[1]);
        long totalSec = hour * 60 * 60 + min * 60;
        return totalSec * 1000;

    }

    /**
     * Formats a millisecond count as zero-padded HH:MM:SS and drops any sub-second part. Example:
     * 3725000 gives 3725 s, which is 62 min and 5 s, then 1 h and 2 min, so the result is
     * 01:02:05. Hours are not capped, so a duration of 100 hours or more gives three hour digits.
     */
    public String getTimeFromMillsecond(int millsecond) {
        int second = millsecond / 1000;
        int min = 0;
        int hour = 0;
        if (second > 59) {
            min = second / 60;
            second = second % 60;
        }
        if (min > 59) {
            hour = min / 60;
            min = min % 60;
        }
        String time = getTwoLength(hour) + ":" + getTwoLength(min) + ":" + getTwoLength(second);
        return time;
    }

    private String getTwoLength(int data) {
        // Adds a leading zero to values below 10, so 7 becomes 07. Values of 10 and above are
        // returned unchanged.
        return data < 10 ? "0" + data : "" + data;
    }
}

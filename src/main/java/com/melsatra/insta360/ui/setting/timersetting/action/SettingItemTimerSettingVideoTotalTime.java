/*
 * Total video time row for the timer settings screen. It shows a duration as hours and minutes and
 * lets the user change it on an hour/minute wheel. The constructor takes seconds, formats them as
 * HH:mm:ss and keeps the first two fields as the initial hour and minute text. A confirm stores
 * the picked hour and minute and posts an AirTimerSettingVideoTotalTimeEvent with the activity's
 * id. The verify methods compare the pick with the initial text and convert it back to seconds.
 */
package com.melsatra.insta360.ui.setting.timersetting.action;

import android.view.Gravity;

import com.melsatra.insta360.R;
import com.melsatra.insta360.event.AirTimerSettingVideoTotalTimeEvent;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.SettingTimerSettingActivity;
import com.melsatra.insta360.ui.setting.timersetting.SettingItemTimerSettingAction;
import com.melsatra.insta360.ui.view.dialog.AirTimeHourMinutePicker;

import org.greenrobot.eventbus.EventBus;

public class SettingItemTimerSettingVideoTotalTime extends SettingItemTimerSettingAction {

    /**
     * Initial duration in seconds. getVerifyCameraParamsValue returns it unchanged while there is
     * no complete pick, so any leftover seconds are kept only in that case.
     */
    private int mDurationInS;

    /**
     * Hour and minute of the initial duration as zero-padded text; any leftover seconds are
     * dropped, so 90 s gives "00" and "01".
     */
    private final String mInitialHour;
    private final String mInitialMinute;
    /**
     * Confirmed hour and minute exactly as the picker reports them. Both are null until the first
     * confirm, and both are set together.
     */
    private String mHour;
    private String mMinute;

    public SettingItemTimerSettingVideoTotalTime(int durationInS) {
        mDurationInS = durationInS;
        // The multiplication is int arithmetic, so a duration above 2147483 seconds overflows
        // before it is formatted.
        String hourAndMinute = getTimeFromMillsecond(mDurationInS * 1000);
        // The fixed slices assume a two-digit hour. For example, 5400 s formats as "01:30:00",
        // giving "01" and "30". At 100 hours or more the hour field has three digits, so the
        // slices shift.
        mInitialHour = hourAndMinute.substring(0, 2);
        mInitialMinute = hourAndMinute.substring(3, 5);
    }

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.timer_setting_video_total_time_title);
    }

    @Override
    public String getValueText() {
        return mHour == null ?
                mInitialHour + FrameworksStringUtils.getInstance().getString(R.string.picker_timer_hour_unit) + " "
                        + mInitialMinute + FrameworksStringUtils.getInstance().getString(R.string.picker_timer_minute_unit) :
                mHour + FrameworksStringUtils.getInstance().getString(R.string.picker_timer_hour_unit) + " "
                        + mMinute + FrameworksStringUtils.getInstance().getString(R.string.picker_timer_minute_unit);
    }

    @Override
    public void doAction(SettingTimerSettingActivity activity) {
        // The constructor argument 3 is passed through to AirTimeHourMinutePicker unchanged.
        final AirTimeHourMinutePicker picker = new AirTimeHourMinutePicker(activity, 3);
        picker.setUseWeight(false);
        picker.setCycleDisable(false);
        picker.setGravity(Gravity.CENTER);
        picker.setRangeStart(0, 1);
        picker.setRangeEnd(5, 59);
        picker.setTextSize(20);
        // parseInt drops the padding, so "01" becomes 1. The wheel opens on the last confirmed
        // pick, else on the initial values.
        int currentHour = Integer.parseInt(mHour == null ? mInitialHour : mHour);
        int currentMinute = Integer.parseInt(mMinute == null ? mInitialMinute : mMinute);
        picker.setSelectedItem(currentHour, currentMinute);
        picker.setTopLineVisible(false);
        picker.setCanceledOnTouchOutside(false);
        picker.setDividerVisible(false);
        picker.setLabel(FrameworksStringUtils.getInstance().getString(R.string.picker_timer_hour_unit),
                FrameworksStringUtils.getInstance().getString(R.string.picker_timer_minute_unit));
        picker.setTextColor(activity.getResources().getColor(R.color.pick_time_text_foucus),
                activity.getResources().getColor(R.color.pick_time_text_normal));
        picker.setOnAirTimeHourMinutePickerListener(new AirTimeHourMinutePicker.OnAirTimeHourMinutePickerListener() {
            @Override
            public void onConfirm(String hour, String minute) {
                // Both parts are stored before the event is posted, so they are already in place
                // when the event goes out.
                mHour = hour;
                mMinute = minute;
                int airTimerSettingVideoTotalTimeEventId = activity.getAirTimerSettingVideoTotalTimeEventId();
                AirTimerSettingVideoTotalTimeEvent airTimerSettingVideoTotalTimeEvent = new AirTimerSettingVideoTotalTimeEvent(airTimerSettingVideoTotalTimeEventId);
                EventBus.getDefault().post(airTimerSettingVideoTotalTimeEvent);
            }

            @Override
            public void onCancel() {
            }
        });
        picker.show();
    }

    @Override
    public boolean isVerifyCameraParams() {
        // True only when both parts are set and either one differs from the initial text. The
        // comparison is on strings, so "1" and "01" count as different.
        return mHour == null ? false : mMinute == null ? false :
                (!mInitialHour.equals(mHour) || !mInitialMinute.equals(mMinute) ? true : false);
    }

    @Override
    public int getVerifyCameraParamsValue() {
        // With no complete pick this returns the constructor's seconds. With hour "2" and minute
        // "15" it returns 2*3600 + 15*60 = 8100.
        return mHour == null ? mDurationInS : mMinute == null ? mDurationInS :
                (int) (this.getTimeStrToMillsecond(mHour+":"+mMinute) / 1000);
    }

    /**
     * Parses "H:m" text into milliseconds. Both parts must be integer text with a colon between
     * them, otherwise parseInt or the array index throws.
     */
    public Long getTimeStrToMillsecond(String hourAndMin){
        String[] splits = hourAndMin.split(":");
        int hour    = Integer.parseInt(splits[0]);
        int min     = Integer.parseInt(splits[1]);

        // The sum is computed in int and only then widened to long. For example, 1:30 gives 5400
        // s, returned as 5400000 ms.
        long seconds = hour * 60 * 60 + min * 60;
        return seconds * 1000;
    }

    // Formats a millisecond duration as "HH:mm:ss"
    public String getTimeFromMillsecond(int millsecond){
        // Hours are not capped at 23, so 90000000 ms formats as "25:00:00".
        int hour        = 0;
        int min         = 0;
        // Integer division drops any sub-second part, so 1999 ms counts as 1 second.
        int second      = millsecond / 1000;

        // Example: 5400000 ms gives 5400 s, which becomes 90 min and 0 s here, then 1 h and 30 min
        // in the next step.
        if(second > 59){
            min = second / 60;
            second = second % 60;
        }

        if(min > 59){
            hour = min / 60;
            min = min % 60;
        }

        return getTwoLength(hour) + ":" + getTwoLength(min) + ":" + getTwoLength(second);
    }

    private String getTwoLength(int data){
        // Pads 0 to 9 to two digits; values of 10 and above are returned as they are.
        return data < 10 ? "0"+data : ""+data;
    }
}

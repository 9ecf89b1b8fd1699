/*
 * Shows and saves the camera's timer settings for one of three modes, chosen by the "timer_type"
 * intent extra. initData reads the current values from the AirCamera singleton, wraps them in
 * setting items and hands that same list to SettingTimerSettingAdapter, so the items hold the
 * working copy of every edited value. Rows open their editors through doAction, and the activity
 * refreshes the list and the estimate tip only when an EventBus event carries the id it last
 * issued. Save reads the values back out of the items and writes them to the camera, while back
 * asks for confirmation when an action item reports isVerifyCameraParams.
 */
package com.melsatra.insta360.ui.setting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360.event.AirTimerSettingCountDownEvent;
import com.melsatra.insta360.event.AirTimerSettingVideoTotalTimeEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirComponentConfirmDialog;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.model.camera.settings.TimeLapseParams;
import com.melsatra.insta360.ui.setting.settingitem.SettingItem;
import com.melsatra.insta360.ui.setting.timersetting.SettingItemTimerSettingAction;
import com.melsatra.insta360.ui.setting.timersetting.action.SettingItemTimerSettingCountDown;
import com.melsatra.insta360.ui.setting.timersetting.action.SettingItemTimerSettingFrameInterval;
import com.melsatra.insta360.ui.setting.timersetting.action.SettingItemTimerSettingVideoTotalTime;
import com.melsatra.insta360.ui.setting.timersetting.grouptitle.SettingItemTimerSettingTitle;
import com.melsatra.insta360.ui.view.HeaderBar;
import com.melsatra.insta360.util.SystemUtils;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingTimerSettingActivity extends FrameworksActivity {

    TextView mTVSave;
    TextView mEstimateTipTextView;
    HeaderBar mHeaderBar;
    RecyclerView mTimerSettingList;

    /**
     * Built once in initData and shared by reference with the adapter, so reads here see whatever
     * values the items hold after editing.
     */
    private List<SettingItem> mSettingItems;
    /**
     * Last ids handed out by the getters below; events carrying any other id are ignored.
     */
    private int mAirTimerSettingCountDownEventId;
    private int mAirTimerSettingVideoTotalTimeEventId;
    private SettingTimerSettingAdapter mAdapter;


    /**
     * Passed in as a Serializable extra under "timer_type"; it decides which items exist, which
     * camera getter and setter pair is used and which estimate is shown.
     */
    public enum TimerType {
        interval_shooting_setting,//间隔拍摄
        time_shooting_setting,//定时拍摄
        time_lapse_setting//延时摄影
    }

    private TimerType mTimerType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_timer_setting);
        ((TextView) findViewById(R.id.timer_setting_tv_save)).setText(FrameworksStringUtils.getInstance().getString(R.string.save));
        mTVSave = (TextView) findViewById(R.id.timer_setting_tv_save);
        mEstimateTipTextView = (TextView) findViewById(R.id.timer_setting_estimate_tip);
        mHeaderBar = (HeaderBar) findViewById(R.id.timer_setting_headbar);
        mTimerSettingList = (RecyclerView) findViewById(R.id.timer_setting_list);

        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_timer_title));
        initData();
    }

    private void initData() {
        // The extra is required: a switch on a null enum throws NullPointerException.
        mTimerType = (TimerType) getIntent().getSerializableExtra("timer_type");
        switch (mTimerType) {
            case time_lapse_setting: {//延时摄影
                mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.timer_time_lapse_setting_title));
                // The boolean picks the time-lapse parameter set (true) or the interval-shooting
                // set (false); Save passes back the matching flag, keeping each read and write
                // paired.
                TimeLapseParams timelapseParams = AirCamera.getInstance().getTimelapseParams(true);
                sLogger.i("timer setting timelapse: duration(s): " + timelapseParams.mDurationInS + "--interval(ms):" + timelapseParams.mIntervalInMs);
                // This order sets the rows on screen: title first, then total time, then frame
                // interval. The save and estimate loops find items by type, not by position.
                mSettingItems = Arrays.asList(new SettingItemTimerSettingTitle(), new SettingItemTimerSettingVideoTotalTime(timelapseParams.mDurationInS), new SettingItemTimerSettingFrameInterval(this, timelapseParams.mIntervalInMs));
                break;
            }
            case time_shooting_setting: {//定时拍摄
                mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.timer_time_shooting_setting_title));
                int selfTimerInterval = AirCamera.getInstance().getSelfTimerInterval();
                sLogger.i("timer setting selftimerInterval: selfTimerInterval(s): " + selfTimerInterval);
                // Only a countdown item exists here, and updateUI has no case for this mode, so
                // the tip text is left unchanged.
                mSettingItems = Arrays.asList(new SettingItemTimerSettingTitle(), new SettingItemTimerSettingCountDown(selfTimerInterval));
                break;
            }
            case interval_shooting_setting: {//间隔拍摄
                mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.timer_interval_shooting_setting_title));
                TimeLapseParams timelapseParams = AirCamera.getInstance().getTimelapseParams(false);
                sLogger.i("timer setting intervalShooting: duration(s): " + timelapseParams.mDurationInS + "--interval(ms):" + timelapseParams.mIntervalInMs);
                mSettingItems = Arrays.asList(new SettingItemTimerSettingTitle(), new SettingItemTimerSettingVideoTotalTime(timelapseParams.mDurationInS), new SettingItemTimerSettingFrameInterval(this, timelapseParams.mIntervalInMs));
                break;
            }
        }
        // The data is set before the adapter is attached, so no notify call is needed for the
        // first layout.
        mAdapter = new SettingTimerSettingAdapter(this);
        mAdapter.setData(mSettingItems);
        mTimerSettingList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mTimerSettingList.setAdapter(mAdapter);
        mTVSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mTimerType) {
                    case time_lapse_setting:
                    case interval_shooting_setting: {
                        // Starts from zeros, so a field whose item is not in the list is saved as
                        // 0.
                        TimeLapseParams timelapseParams = new TimeLapseParams(0, 0);
                        for (int i = 0; i < mSettingItems.size(); i++) {
                            if (mSettingItems.get(i) instanceof SettingItemTimerSettingVideoTotalTime) {
                                timelapseParams.mDurationInS = ((SettingItemTimerSettingVideoTotalTime) mSettingItems.get(i)).getVerifyCameraParamsValue();
                            } else if (mSettingItems.get(i) instanceof SettingItemTimerSettingFrameInterval) {
                                timelapseParams.mIntervalInMs = ((SettingItemTimerSettingFrameInterval) mSettingItems.get(i)).getVerifyCameraParamsValue();
                            }
                        }
                        // The flag is true only for time lapse, matching the getTimelapseParams
                        // call made in initData.
                        AirCamera.getInstance().setTimelapseParams(timelapseParams, mTimerType == TimerType.time_lapse_setting);
                        finish();
                        break;
                    }
                    case time_shooting_setting: {
                        // Stays 0 if the list holds no countdown item.
                        int selfTimeInterval = 0;
                        for (int i = 0; i < mSettingItems.size(); i++) {
                            if (mSettingItems.get(i) instanceof SettingItemTimerSettingCountDown) {
                                selfTimeInterval = ((SettingItemTimerSettingCountDown) mSettingItems.get(i)).getVerifyCameraParamsValue();
                            }
                        }
                        AirCamera.getInstance().setSelfTimerInterval(selfTimeInterval);
                        finish();
                        break;
                    }
                }

            }
        });
        // Runs last because it reads values from mSettingItems, which is set only by the switch
        // above.
        updateUI();
    }

    /**
     * 预估间隔拍摄所需内存
     * 固定值：每张照片5M
     */
    private float getEstimateIntervalShootingMemory(TimeLapseParams timelapseParams) {
        // Photo count is the duration in ms divided by the interval in ms, times 5 MB per photo.
        // For example, 60 s at 2000 ms gives 60000 / 2000 = 30 photos, and 30 * 5 = 150. Because
        // this is float division, a 0 ms interval yields Infinity, or NaN when the duration is
        // also 0.
        return (timelapseParams.mDurationInS * 1000.0f) / timelapseParams.mIntervalInMs * 5.0f;
    }


    @Override
    public void onBackPressed() {
        // Only action items are checked, because the instanceof test skips the title row. The loop
        // stops at the first item that reports isVerifyCameraParams().
        boolean needShowConfirmDialog = false;
        for (int i = 0; i < mSettingItems.size(); i++) {
            if (mSettingItems.get(i) instanceof SettingItemTimerSettingAction) {
                if (((SettingItemTimerSettingAction) mSettingItems.get(i)).isVerifyCameraParams()) {
                    needShowConfirmDialog = true;
                    break;
                }
            }
        }
        if (needShowConfirmDialog) {
            // Confirm closes the page without writing anything to the camera; cancel keeps the
            // page open.
            new AirComponentConfirmDialog(this).setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_timer_setting_dialog_title)).setOnAirComponentConfirmDialogListener(new AirComponentConfirmDialog.OnAirComponentConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {

                }
            }).showDialog();
        } else {
            finish();
        }
    }

    /**
     * 根据参数更新UI
     */
    private void updateUI() {
        // Has no case for time_shooting_setting, so that mode shows no estimate.
        switch (mTimerType) {
            case time_lapse_setting: {
                // Uses the same collection loop as Save, so the tip reflects the edited values
                // before they reach the camera.
                TimeLapseParams timelapseParams = new TimeLapseParams(0, 0);
                for (int i = 0; i < mSettingItems.size(); i++) {
                    if (mSettingItems.get(i) instanceof SettingItemTimerSettingVideoTotalTime) {
                        timelapseParams.mDurationInS = ((SettingItemTimerSettingVideoTotalTime) mSettingItems.get(i)).getVerifyCameraParamsValue();
                    } else if (mSettingItems.get(i) instanceof SettingItemTimerSettingFrameInterval) {
                        timelapseParams.mIntervalInMs = ((SettingItemTimerSettingFrameInterval) mSettingItems.get(i)).getVerifyCameraParamsValue();
                    }
                }
                // Time and size come from SystemUtils and are rounded to two decimal places; the
                // size is shown with a "G" suffix.
                float estimateLaspTime = SystemUtils.getEstimateLapseTimeTime(timelapseParams);
                float estimateLaspMemory = SystemUtils.getEstimateLaspTimeMemory(timelapseParams);
                mEstimateTipTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.lasp_time_not_enough_memory, "" + SystemUtils.formatBigDecimal(estimateLaspTime, 2), SystemUtils.formatBigDecimal(estimateLaspMemory, 2) + "G"));
                break;
            }
            case interval_shooting_setting: {
                TimeLapseParams timelapseParams = new TimeLapseParams(0, 0);
                for (int i = 0; i < mSettingItems.size(); i++) {
                    if (mSettingItems.get(i) instanceof SettingItemTimerSettingVideoTotalTime) {
                        timelapseParams.mDurationInS = ((SettingItemTimerSettingVideoTotalTime) mSettingItems.get(i)).getVerifyCameraParamsValue();
                    } else if (mSettingItems.get(i) instanceof SettingItemTimerSettingFrameInterval) {
                        timelapseParams.mIntervalInMs = ((SettingItemTimerSettingFrameInterval) mSettingItems.get(i)).getVerifyCameraParamsValue();
                    }
                }
                // Rounded to a whole number for display, e.g. the 150 from the example on
                // getEstimateIntervalShootingMemory.
                float estimateIntervalShooting = getEstimateIntervalShootingMemory(timelapseParams);
                mEstimateTipTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.interval_shooting_not_enough_memory, SystemUtils.formatBigDecimal(estimateIntervalShooting, 0) + ""));
                break;
            }
        }
    }


    /**
     * Each call takes a new id from the application and stores it. Only the event answering the
     * most recent request passes the check in the handler, and earlier replies are dropped.
     */
    public int getAirTimerSettingCountDownEventId() {
        mAirTimerSettingCountDownEventId = FrameworksApplication.getInstance().getEventId();
        return mAirTimerSettingCountDownEventId;
    }

    /**
     * Uses the same scheme as the countdown id but its own field, so a pending countdown id and a
     * pending total-time id do not replace each other.
     */
    public int getAirTimerSettingVideoTotalTimeEventId() {
        mAirTimerSettingVideoTotalTimeEventId = FrameworksApplication.getInstance().getEventId();
        return mAirTimerSettingVideoTotalTimeEventId;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirTimerSettingCountDownEvent(AirTimerSettingCountDownEvent event) {
        if (event.getEventId() == mAirTimerSettingCountDownEventId) {
            // Rebinds every row so the changed value text shows, then recomputes the tip from the
            // items.
            mAdapter.notifyDataSetChanged();
            updateUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirTimerSettingVideoTotalTimeEvent(AirTimerSettingVideoTotalTimeEvent event) {
        if (event.getEventId() == mAirTimerSettingVideoTotalTimeEventId) {
            // Same refresh as for the countdown event: rebind all rows, then recompute the
            // estimate.
            mAdapter.notifyDataSetChanged();
            updateUI();
        }
    }

    /**
     * <p>
     * OnAirCameraStatusChangeEvent
     * 监听相机连接状态变化，相机断开连接时关闭当前页面
     * </p>
     *
     * @param event AirCameraStatusChangeEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        // Only events with this id are considered, and the page closes only if the camera status
        // is then ABSENT; other status changes leave it open.
        if (event.getEventId() == -100) {
            //当相机断开连接的时候
            if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT) {
                this.finish();
            }
        }
    }

}

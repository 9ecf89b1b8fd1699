/*
 * Lets the user edit one of three camera timer settings: time-lapse, interval shooting or
 * self-timer count-down. initData reads the TimerType from the intent, loads the current values
 * from the AirCamera singleton into a fixed list of setting items, and hands that same list to
 * SettingTimerSettingAdapter for display. Items raise events tagged with ids handed out by this
 * activity, and matching events redraw the list and recompute the estimate tip in updateUI. Save
 * reads the items back into camera parameters, while back asks for confirmation if any item
 * reports a pending change.
 */
package com.melsatra.insta360one.ui.setting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360one.event.AirTimerSettingCountDownEvent;
import com.melsatra.insta360one.event.AirTimerSettingVideoTotalTimeEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.camera.AirCamera;
import com.melsatra.insta360one.model.camera.settings.TimeLapseParams;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItem;
import com.melsatra.insta360one.ui.setting.timersetting.SettingItemTimerSettingAction;
import com.melsatra.insta360one.ui.setting.timersetting.action.SettingItemTimerSettingCountDown;
import com.melsatra.insta360one.ui.setting.timersetting.action.SettingItemTimerSettingFrameInterval;
import com.melsatra.insta360one.ui.setting.timersetting.action.SettingItemTimerSettingVideoTotalTime;
import com.melsatra.insta360one.ui.setting.timersetting.grouptitle.SettingItemTimerSettingTitle;
import com.melsatra.insta360one.ui.view.HeaderBar;
import com.melsatra.insta360one.ui.view.dialog.AirComponentConfirmDialog;
import com.melsatra.insta360one.util.SystemUtils;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_setting_timer_setting)
public class SettingTimerSettingActivity extends BaseActivity {

    @Bind(R.id.timer_setting_list)
    RecyclerView mTimerSettingList;

    @Bind(R.id.timer_setting_tv_save)
    TextView mTVSave;

    @Bind(R.id.timer_setting_headbar)
    HeaderBar mHeaderBar;

    @Bind(R.id.timer_setting_estimate_tip)
    TextView mEstimateTipTextView;

    private SettingTimerSettingAdapter mAdapter;

    /**
     * Built once per TimerType in initData and passed to the adapter by reference, so the values
     * the items hold are what save, updateUI and the list all read.
     */
    private List<SettingItem> mSettingItems;

    /**
     * Each holds the id last issued by its getter; incoming events are compared against it, so
     * only the most recent request refreshes the screen.
     */
    private int mAirTimerSettingCountDownEventId;
    private int mAirTimerSettingVideoTotalTimeEventId;

    /**
     * Read from the "timer_type" intent extra; every switch in this class branches on it.
     */
    private TimerType mTimerType;

    public enum TimerType {
        interval_shooting_setting,
        time_shooting_setting,
        time_lapse_setting,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        // The caller must put a TimerType in the intent under "timer_type": a missing extra gives
        // null, and switching on null throws NullPointerException. The bound views are used right
        // away, so they must already be set when this runs.
        mTimerType = (SettingTimerSettingActivity.TimerType) getIntent().getSerializableExtra("timer_type");
        switch (mTimerType) {
            case time_lapse_setting:
                mHeaderBar.setTitle(getString(R.string.timer_time_lapse_setting_title));
                // true here and false in the interval branch select which parameter set the camera
                // returns; save passes the same flag back to setTimelapseParams.
                TimeLapseParams lapseParams = AirCamera.getInstance().getTimelapseParams(true);
                sLogger.i("timer setting timelapse: duration(s): " + (lapseParams.mDurationInS) + "--interval(ms):"
                        + lapseParams.mIntervalInMs);
                mSettingItems = Arrays.asList(
                        new SettingItemTimerSettingTitle(),
                        new SettingItemTimerSettingVideoTotalTime(lapseParams.mDurationInS),
                        new SettingItemTimerSettingFrameInterval(this, lapseParams.mIntervalInMs)
                );
                break;
            case time_shooting_setting:
                mHeaderBar.setTitle(getString(R.string.timer_time_shooting_setting_title));
                int selfTimerInterval = AirCamera.getInstance().getSelfTimerInterval();
                sLogger.i("timer setting selftimerInterval: selfTimerInterval(s): " + selfTimerInterval);
                // The self-timer screen has only a title and a count-down row, so save reads one
                // value and updateUI leaves the tip text untouched.
                mSettingItems = Arrays.asList(
                        new SettingItemTimerSettingTitle(),
                        new SettingItemTimerSettingCountDown(selfTimerInterval)
                );
                break;
            case interval_shooting_setting:
                mHeaderBar.setTitle(getString(R.string.timer_interval_shooting_setting_title));
                TimeLapseParams shootingParams = AirCamera.getInstance().getTimelapseParams(false);
                sLogger.i("timer setting intervalShooting: duration(s): " + (shootingParams.mDurationInS) + "--interval(ms):"
                        + shootingParams.mIntervalInMs);
                mSettingItems = Arrays.asList(
                        new SettingItemTimerSettingTitle(),
                        new SettingItemTimerSettingVideoTotalTime(shootingParams.mDurationInS),
                        new SettingItemTimerSettingFrameInterval(this, shootingParams.mIntervalInMs)
                );
                break;
            default:
                break;
        }

        // setData keeps this exact list, so no copy separates what the adapter shows from what
        // save reads.
        mAdapter = new SettingTimerSettingAdapter(this);
        mAdapter.setData(mSettingItems);
        mTimerSettingList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mTimerSettingList.setAdapter(mAdapter);

        mTVSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mTimerType) {
                    case time_lapse_setting:
                        // Both fields start at 0 and keep 0 if no item of that type is in the
                        // list. Values are picked by item class, so the order of the list does not
                        // matter.
                        TimeLapseParams timelapseParams = new TimeLapseParams(0, 0);
                        for (int i = 0; i < mSettingItems.size(); i++) {
                            if (mSettingItems.get(i) instanceof SettingItemTimerSettingVideoTotalTime) {
                                timelapseParams.mDurationInS = ((SettingItemTimerSettingVideoTotalTime) mSettingItems.get(i)).getVerifyCameraParamsValue();
                            } else if (mSettingItems.get(i) instanceof SettingItemTimerSettingFrameInterval) {
                                timelapseParams.mIntervalInMs = ((SettingItemTimerSettingFrameInterval) mSettingItems.get(i)).getVerifyCameraParamsValue();
                            }
                        }
                        AirCamera.getInstance().setTimelapseParams(timelapseParams, true);
                        finish();
                        break;
                    case time_shooting_setting:
                        // Stays 0 if the list holds no count-down item.
                        int selfTimerValue = 0;
                        for (int i = 0; i < mSettingItems.size(); i++) {
                            if (mSettingItems.get(i) instanceof SettingItemTimerSettingCountDown) {
                                selfTimerValue = ((SettingItemTimerSettingCountDown) mSettingItems.get(i)).getVerifyCameraParamsValue();
                            }
                        }
                        AirCamera.getInstance().setSelfTimerInterval(selfTimerValue);
                        finish();
                        break;
                    case interval_shooting_setting:
                        TimeLapseParams timelapseParam = new TimeLapseParams(0, 0);
                        for (int i = 0; i < mSettingItems.size(); i++) {
                            if (mSettingItems.get(i) instanceof SettingItemTimerSettingVideoTotalTime) {
                                timelapseParam.mDurationInS = ((SettingItemTimerSettingVideoTotalTime) mSettingItems.get(i)).getVerifyCameraParamsValue();
                            } else if (mSettingItems.get(i) instanceof SettingItemTimerSettingFrameInterval) {
                                timelapseParam.mIntervalInMs = ((SettingItemTimerSettingFrameInterval) mSettingItems.get(i)).getVerifyCameraParamsValue();
                            }
                        }
                        AirCamera.getInstance().setTimelapseParams(timelapseParam, false);
                        finish();
                        break;
                }

            }
        });

        // Fills the estimate tip once with the starting values; after this it runs again only from
        // the two event handlers.
        updateUI();
    }

    /**
     * Frames are the duration in ms divided by the interval in ms, times 5.0. For example, 60 s at
     * 2000 ms gives 60000 / 2000 = 30, and 30 * 5 = 150. Because this is float arithmetic, a zero
     * interval yields Infinity instead of throwing.
     */
    private float getEstimateIntervalShootingMemory(TimeLapseParams params) {
        return ((params.mDurationInS * 1000.0f) / (params.mIntervalInMs)) * 5.0f;
    }

    @Override
    public void onBackPressed() {
        // Title rows are skipped, and the loop stops at the first action item whose
        // isVerifyCameraParams() is true.
        boolean showDialog = false;
        for (int i = 0; i < mSettingItems.size(); i++) {
            if (mSettingItems.get(i) instanceof SettingItemTimerSettingAction) {
                if (((SettingItemTimerSettingAction) mSettingItems.get(i)).isVerifyCameraParams()) {
                    showDialog = true;
                    break;
                }
            }
        }
        if (showDialog) {
            // Confirm closes the screen without saving; cancel does nothing and leaves the user
            // here.
            new AirComponentConfirmDialog(this)
                    .setTitle(getString(R.string.setting_timer_setting_dialog_title))
                    .setOnAirComponentConfirmDialogListener(new AirComponentConfirmDialog.OnAirComponentConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    })
                    .showDialog();
        } else {
            finish();
        }
    }

    private void updateUI() {
        // Only the time-lapse and interval branches set text; the self-timer type matches no case,
        // so the tip keeps whatever text it already had.
        switch (mTimerType) {
            case time_lapse_setting:
                TimeLapseParams timelapseParams = new TimeLapseParams(0, 0);
                for (int i = 0; i < mSettingItems.size(); i++) {
                    if (mSettingItems.get(i) instanceof SettingItemTimerSettingVideoTotalTime) {
                        timelapseParams.mDurationInS = ((SettingItemTimerSettingVideoTotalTime) mSettingItems.get(i)).getVerifyCameraParamsValue();
                    } else if (mSettingItems.get(i) instanceof SettingItemTimerSettingFrameInterval) {
                        timelapseParams.mIntervalInMs = ((SettingItemTimerSettingFrameInterval) mSettingItems.get(i)).getVerifyCameraParamsValue();
                    }
                }
                // Both estimates come from SystemUtils and are formatted with 2 as the second
                // argument, and the memory figure gets "G" appended.
                float estimateTimeTime = SystemUtils.getEstimateLapseTimeTime(timelapseParams);
                float estimateTimeMemory = SystemUtils.getEstimateLaspTimeMemory(timelapseParams);
                mEstimateTipTextView.setText(getString(R.string.lasp_time_not_enough_memory, "" + SystemUtils.formatBigDecimal(estimateTimeTime, 2), "" + SystemUtils.formatBigDecimal(estimateTimeMemory, 2) + "G"));
                break;
            case interval_shooting_setting:
                TimeLapseParams shootingtimelapseParams = new TimeLapseParams(0, 0);
                for (int i = 0; i < mSettingItems.size(); i++) {
                    if (mSettingItems.get(i) instanceof SettingItemTimerSettingVideoTotalTime) {
                        shootingtimelapseParams.mDurationInS = ((SettingItemTimerSettingVideoTotalTime) mSettingItems.get(i)).getVerifyCameraParamsValue();
                    } else if (mSettingItems.get(i) instanceof SettingItemTimerSettingFrameInterval) {
                        shootingtimelapseParams.mIntervalInMs = ((SettingItemTimerSettingFrameInterval) mSettingItems.get(i)).getVerifyCameraParamsValue();
                    }
                }
                // Uses the local frame formula above, and its result is passed to formatBigDecimal
                // with 0 where the time-lapse branch passes 2.
                float shootingMemory = getEstimateIntervalShootingMemory(shootingtimelapseParams);
                mEstimateTipTextView.setText(getString(R.string.interval_shooting_not_enough_memory, "" + SystemUtils.formatBigDecimal(shootingMemory, 0)));
                break;
        }
    }

    /**
     * Each call draws a new id from AirApplication and overwrites the stored one, so an event
     * tagged with an id from an earlier call no longer matches in onAirTimerSettingCountDownEvent.
     */
    public int getAirTimerSettingCountDownEventId() {
        mAirTimerSettingCountDownEventId = AirApplication.getInstance().getEventId();
        return mAirTimerSettingCountDownEventId;
    }

    public int getAirTimerSettingVideoTotalTimeEventId() {
        mAirTimerSettingVideoTotalTimeEventId = AirApplication.getInstance().getEventId();
        return mAirTimerSettingVideoTotalTimeEventId;
    }

    /**
     * Runs on the main thread, so it may touch the adapter and the tip view. notifyDataSetChanged
     * redraws every row from the current item values before updateUI recomputes the estimate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirTimerSettingCountDownEvent(AirTimerSettingCountDownEvent event) {
        if (event.getEventId() == mAirTimerSettingCountDownEventId) {
            mAdapter.notifyDataSetChanged();
            updateUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirTimerSettingVideoTotalTimeEvent(AirTimerSettingVideoTotalTimeEvent event) {
        // Same id rule as the count-down handler, using the id from
        // getAirTimerSettingVideoTotalTimeEventId.
        if (event.getEventId() == mAirTimerSettingVideoTotalTimeEventId) {
            mAdapter.notifyDataSetChanged();
            updateUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        // Only events with id -100 are considered, and the screen closes only if the camera status
        // is then ABSENT; any other status leaves it open.
        if (event.getEventId() == -100) {
            if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT) {
                finish();
            }
        }
    }
}

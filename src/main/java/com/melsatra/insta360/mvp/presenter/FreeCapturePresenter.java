/*
 * Presenter for the free-capture page. It takes user actions from the view (seek bar, control-bar
 * drags, track, music and ratio buttons) and turns them into calls on IFreeCaptureContract.View,
 * which holds the playback, recording and render state. start() registers with EventBus and
 * destroy() unregisters, so the two calls must be paired. updateOrientation keeps pitch/roll
 * fields shared by the gesture, control-bar and delete callbacks, and uses them to ease the
 * head-tracker lock in and out. Sections, animation states and duration are saved per work name as
 * JSON in shared preferences and restored from there.
 */
package com.melsatra.insta360.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.melsatra.insta360.analytics.umeng.UmengFreeCaptureAnalytics;
import com.melsatra.insta360.event.AirAirWorkValidChangeEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.mvp.contract.IFreeCaptureContract;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.ui.freecapture.mode.Music;
import com.melsatra.insta360.ui.freecapture.mode.RecordItem;
import com.melsatra.insta360.ui.freecapture.mode.ScreenResolution;
import com.melsatra.insta360.ui.freecapture.mode.Section;
import com.melsatra.insta360.ui.freecapture.utils.AVFramePlayer;
import com.melsatra.insta360.ui.freecapture.utils.SamplingManager;
import com.melsatra.insta360.ui.main.WebviewActivity;
import com.melsatra.insta360.ui.view.FCControlBar;
import com.melsatra.insta360.ui.view.FCSeekBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FreeCapturePresenter implements IFreeCaptureContract.Presenter {

    /**
     * Used only to report a stored status that fails validation in resumeActivityStatus.
     */
    private static final Logger sLogger = Logger.getLogger(FreeCapturePresenter.class);

    private IFreeCaptureContract.View mView;
    private AirWork mAirWork;

    /**
     * Current preview aspect ratio. The ratio button steps it through getNextScreenResolution, and
     * it is also written into the export-preview bundle.
     */
    private ScreenResolution mScreenResolution = ScreenResolution._16X9;

    /**
     * Range seen on the previous updateOrientation call. It starts at -1 so that the first locked
     * call with any other range value takes the snapshot branch.
     */
    private int mLastRange = -1;
    private double mFirstPitch;
    private double mFirstRoll;
    private double mCurrentPitch;
    private double mCurrentRoll;
    private double mFirstPercent;
    private double mLastPercent;
    private double mTargetPitch;
    private double mTargetRoll;

    /**
     * The view is wired back to this presenter here, so the view must be able to accept
     * setPresenter before start() is called.
     */
    public FreeCapturePresenter(IFreeCaptureContract.View view, AirWork airWork) {
        this.mView = view;
        this.mAirWork = airWork;
        this.mView.setPresenter(this);

        Bundle bundle = new Bundle();
        bundle.putString("pano_fragment_source_file_path", mView.getVideoPath());
    }

    @Override
    public void start() {
        // The guide is shown unless dismissFreeCaptureGuide(false) has stored false under the same
        // preference key; when no value is stored the default is true.
        checkGudie();
        EventBus.getDefault().register(this);
    }

    private void checkGudie() {
        boolean show = SharedPreferenceUtils.getBoolean("show_free_capture_guide", true);
        if (show) {
            mView.updateFreeCaptureGuideVisible(true);
        }
    }

    /**
     * Delivered on the main thread, so calling closePage from here is done on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAirWorkValidChangeEvent(AirAirWorkValidChangeEvent event) {
        // Ignores events with a different id, failed events, and events for any other AirWork
        // instance. The AirWork check compares references, not equality.
        if (event.getEventId() != -118) {
            return;
        }
        if (event.getErrorCode() != 0) {
            return;
        }
        if (mAirWork != event.getAirWork()) {
            return;
        }
        if (!mAirWork.isValid()) {
            mView.closePage();
        }
    }

    @Override
    public void goBack() {
        // An open track view is closed first, then a running preview is stopped, and only after
        // that does the page close.
        if (mView.getTrackViewVisible() == View.VISIBLE) {
            onClickDeleteTrack(false);
        } else if (mView.getOperationMode() != null && mView.getOperationMode() == AVFramePlayer.OperationMode.Preview) {
            mView.stopPreview();
        } else {
            mView.closePage();
        }
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Persists the current sections before leaving, so a later resumeActivityStatus can rebuild
     * them. Play resources are released only after the export page has been requested.
     */
    @Override
    public void startFreeCapturePreviewActivity(long recordVideoDuration, long duration,
                                                SamplingManager samplingManager) {
        saveActivityStatus();
        Bundle bundle = new Bundle();
        bundle.putSerializable("screenResolution", mScreenResolution);
        bundle.putLong("videoDuration", duration);
        bundle.putSerializable("samplingManager", samplingManager);
        bundle.putLong("recordDuration", recordVideoDuration);
        mView.startExportPreviewPage(bundle);
        mView.destroyPlayResources();
    }

    @Override
    public void onChooseMusicClicked(AVFramePlayer.OperationMode mode){
        // A running preview is stopped before the music picker opens.
        if (mode != null && mode == AVFramePlayer.OperationMode.Preview) {
            mView.stopPreview();
        }

        mView.chooseMusic();
    }

    @Override
    public void onPreviewRatioClicked(DisplayMetrics displayMetrics) {
        // Passing null makes changeScreenSize advance to the next ratio in the cycle and record
        // the analytics click.
        changeScreenSize(null, displayMetrics);
    }

    @Override
    public void onTrackCaptureClicked() {
        // Toggles on isCaptureStart: the first press starts recording with tracking, and the
        // second press stops both and logs the recorded duration.
        if (!mView.isCaptureStart()) {
            UmengFreeCaptureAnalytics.startAutoTrackRecord();
            startTrackCapture();
        } else {
            stopTrackCapture();
            UmengFreeCaptureAnalytics.stopAutoTrackRecord(true, mView.getCurrentRecordDuration());
        }
    }

    @Override
    public void onDeleteSectionClicked() {
        // 找到当前播放的录制片段，做删除
        RecordItem currentRecordItem = mView.deleteRecordItem();
        if (currentRecordItem != null) {
            UmengFreeCaptureAnalytics.clickDeleteBtn();

            // Animation state is cleared before the section is removed. Fov and distance are then
            // read from the renderer and not from the control bar, and they are pushed back
            // through onChange so that the orientation lock matches the state after the deletion.
            mView.deleteAnimationState(true, currentRecordItem);
            mView.deleteSection(currentRecordItem);

            double startFov = mView.getCurrentRenderFov();
            double startDistance = mView.getCurrentRenderDistance();
            int range = mView.getRange(startFov, startDistance);
            double percent = calculateCurrentPercent();
            mView.onChange(startFov, startDistance);
            boolean littleStar = mView.testIsLittleStarMode(startFov, startDistance);

            updateOrientation(littleStar && range == 0, range, (float) percent);
        }
    }

    @Override
    public void onPlayClicked(AVFramePlayer.OperationMode mode, boolean canRecord) {
        // Acts only when nothing is playing or recording. When recording is possible, playback is
        // first moved to the start of the first section. Section begin values are fractions of the
        // total duration: for example 0.25 × 20000 gives a seek to 20000 × 0.25 = 5000.
        if (mode != null && mode == AVFramePlayer.OperationMode.None) {
            if (!canRecord) {
                mView.startPreview();
            } else {
                mView.playAVFrame();
                mView.seekTo((int) (mView.getSection().get(0).getBegin() * mView.getTotalDuration()));
                mView.startPreview();
            }
        }
    }

    @Override
    public void onThumbChanged(FCSeekBar seekBar, float percent, boolean fromUser) {
        // The record button is re-evaluated on every thumb move, including programmatic ones, but
        // only a user drag seeks the player.
        mView.updateRecordBtnEnable(mView.canRecord() && !mView.isEndPosition());

        if (fromUser) {
            // percent is a 0..1 fraction of the total duration; the cast truncates toward zero.
            mView.seekTo((int) (percent * mView.getTotalDuration()));
        }
    }

    @Override
    public void onStartDraggingThumb(FCSeekBar seekBar) {
        // The preview is paused while dragging and restarted in onStopDraggingThumb, but only when
        // the mode has returned to None.
        if (mView.getOperationMode() == AVFramePlayer.OperationMode.Preview) {
            mView.stopPreview();
        }
    }

    @Override
    public void onStopDraggingThumb(FCSeekBar seekBar) {
        if (mView.getOperationMode() == AVFramePlayer.OperationMode.None) {
            mView.startPreview();
        }
    }

    @Override
    public void onClickSection(FCSeekBar seekBar, Section section) {
        mView.seekTo((int) (section.getBegin() * mView.getTotalDuration()));

        if (mView.getOperationMode() == AVFramePlayer.OperationMode.None) {
            mView.startPreview();
        }
    }

    @Override
    public void onStartDraggingButton(FCControlBar controlBar) {
        // Pressing the control-bar button starts a recording only when the player is idle. Looping
        // is turned off first so that playback does not wrap while recording.
        if (mView.getOperationMode() == AVFramePlayer.OperationMode.None) {
            mView.setLooping(false);

            UmengFreeCaptureAnalytics.startRecord(mView.getCurrentSpeed() + "");
            mView.startRecord();
        }
    }

    @Override
    public void onStopDraggingButton(FCControlBar controlBar) {
        if (mView.getOperationMode() == AVFramePlayer.OperationMode.Record) {
            mView.stopRecord();
        }
    }

    @Override
    public void onDataChanged(FCControlBar controlBar, double fov, double distance, int range, float percent) {
        mView.setFovAndDistance(fov, distance);

        // The lock engages only at range 0 while the control bar reports little-star mode; every
        // other case unlocks the head tracker.
        updateOrientation(range == 0 && controlBar.isLittleStarMode(), range, percent);
    }

    /**
     * Eases the head-tracker lock as percent changes within one range. When the range differs from
     * the previous call, it records the live pitch and roll and aims at ±90 pitch by sign, with 0
     * roll.
     */
    private void updateOrientation(boolean lockOrientation, int range, float percent) {
        double currentOrientationPitch = mView.getHeadTrackerPitch();
        double currentOrientationRoll = mView.getHeadTrackerRoll();
        if (lockOrientation) {
            boolean firstPitch;
            if (mLastRange != range) {
                firstPitch = true;
            } else {
                firstPitch = false;
            }

            if (firstPitch) {
                mCurrentPitch = currentOrientationPitch;
                mFirstPitch = currentOrientationPitch;

                mCurrentRoll = currentOrientationRoll;
                mFirstRoll = currentOrientationRoll;

                mFirstPercent = 0;
                mLastPercent = 0;

                mTargetPitch = mCurrentPitch >= 0 ? 90 : -90;
                mTargetRoll = 0;
            } else {
                // Falling percent moves from the first pose toward the target in proportion. For
                // example, firstPercent 0.8, percent 0.4, firstPitch 30 and target 90 give a
                // filter of 0.5 and a pitch of 60. At percent 0 the pose reaches the target.
                if (percent < mLastPercent) {
                    double filter = (mFirstPercent - percent) / mFirstPercent;

                    mCurrentPitch = mFirstPitch + (mTargetPitch - mFirstPitch) * filter;
                    mCurrentRoll = mFirstRoll + (mTargetRoll - mFirstRoll) * filter;

                    mLastPercent = percent;
                } else if (percent > mLastPercent) {
                    // Rising percent moves the remaining share toward the live head tracker. For
                    // example, lastPercent 0.5, percent 0.75, current pitch 60 and live pitch 20
                    // give a filter of 0.5 and a pitch of 40. At percent 1 the pose matches the
                    // live value. The reached pose then becomes the new start for the next fall.
                    double filter = (percent - mLastPercent) / (1 - mLastPercent);

                    mCurrentPitch += (currentOrientationPitch - mCurrentPitch) * filter;
                    mCurrentRoll += (currentOrientationRoll - mCurrentRoll) * filter;

                    mFirstPitch = mCurrentPitch;
                    mFirstRoll = mCurrentRoll;
                    mFirstPercent = percent;
                    mLastPercent = percent;
                }
            }

            mView.updateHeadTrackerLockStatus(true, mCurrentPitch, mCurrentRoll);
        } else {
            mView.updateHeadTrackerLockStatus(false, 0, 0);
        }

        // Updated on every call, locked or not. A fresh snapshot therefore happens only when range
        // differs from the range of the immediately preceding call.
        mLastRange = range;
    }

    @Override
    public void onClickDeleteTrack(boolean enable) {
        mView.updateTrackState(enable);
        mView.setAutoTrackState(enable);
    }

    @Override
    public void onChangeSpeed(float speed) {
        mView.setSpeed(speed);
    }

    /**
     * Tracking is set up only if startRecord reports success, and that happens only when the
     * player was idle.
     */
    public void startTrackCapture() {
        boolean isRecoding = false;
        if (mView.getOperationMode() == AVFramePlayer.OperationMode.None) {
            mView.setLooping(false);
            isRecoding = mView.startRecord();
        }
        if (isRecoding) {
            mView.startTrackCapture();
            mView.updateTrackImageControllerEnable(true);
            mView.initOrReleaseTrackImageController(true);
        }
    }

    @Override
    public void stopTrackCapture() {
        // 停止拖片追踪监听
        mView.initOrReleaseTrackImageController(false);
        // 停止拖拽
        mView.updateTrackImageControllerEnable(false);

        mView.stopTrackCapture();
        // Goes through setAutoTrackState, so the view's duration is recalculated. The recording is
        // then stopped only if one is still running.
        setAutoTrackState(false);

        if (mView.getOperationMode() == AVFramePlayer.OperationMode.Record) {
            mView.stopRecord();
        }
    }

    @Override
    public void setBGM(Context context, Music music, float startPosPercent, float volume) {
        mView.setBGM(music, startPosPercent, volume);
        String bgmUrl = music.getTempFile(context);
        // The offset is a fraction of the track length. For example, a 60000 track at
        // startPosPercent 0.25 gives an offset of 15000, in the same units as getDuration.
        long bgmOffsetTime = (long) (music.getDuration() * startPosPercent);
        long[] bgmPoint = music.getLongPoints();
        mView.setBGMItem(bgmUrl, volume, bgmOffsetTime);
        // Beat points are handed over with both the video and music durations and the offset, so
        // the view can line the music up against the timeline.
        mView.setMusicPoints(bgmPoint, mView.getTotalDuration(), music.getDuration(), bgmOffsetTime);
    }

    @Override
    public void openFreeCaptureGuideUrl(Context context) {
        // The guide page opens in the in-app web view; the URL depends on the current app
        // language.
        Intent intent = new Intent();
        intent.setClass(context, WebviewActivity.class);
        intent.putExtra("webview_page_url", getGuideUrl());
        context.startActivity(intent);
    }

    @Override
    public void changeScreenSize(ScreenResolution screenResolution, DisplayMetrics displayMetrics) {
        if (screenResolution != null) {
            mScreenResolution = screenResolution;
        } else {
            mScreenResolution = getNextScreenResolution();
            UmengFreeCaptureAnalytics.clickRatioBtn(mScreenResolution.getName());
        }

        // The preview rectangle is computed in landscape terms: long side by short side, whatever
        // the device orientation.
        int longSide = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        int shortSide = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);

        int previewWidth, previewHeight;
        switch (mScreenResolution) {
            case _16X9:
                previewHeight = shortSide;
                // For example, a 2340×1080 display at 16:9 gives a height of 1080 and a width of
                // 1920, so the rectangle is (210, 0, 2130, 1080). At 9:16 the width is (int) 607.5
                // = 607, so the rectangle is (866, 0, 1474, 1080).
                previewWidth = (int) (previewHeight * 16f / 9f);
                break;
            case _4X3:
                previewHeight = shortSide;
                previewWidth = (int) (previewHeight * 4f / 3f);
                break;
            case _9X16:
                previewHeight = shortSide;
                previewWidth = (int) (previewHeight * 9f / 16f);
                break;
            case _1X1:
            default:
                previewWidth = previewHeight = shortSide;
                break;
        }

        // Integer halving centres the rectangle. Right and bottom are mirrored from left and top,
        // so an odd leftover makes the box one pixel wider than previewWidth.
        int left = (longSide - previewWidth) / 2;
        int top = (shortSide - previewHeight) / 2;
        int right = longSide - left;
        int bottom = shortSide - top;
        Rect moreReginBar = new Rect(left, top, right, bottom);
        mView.changeScreenResolution(mScreenResolution, moreReginBar);
    }

    @Override
    public void onGestureChanged() {
        // Called after a pinch or drag gesture changes the render. The view is updated with the
        // new fov and distance, and the orientation lock is then recomputed from them.
        double fov = mView.getCurrentRenderFov();
        double distance = mView.getCurrentRenderDistance();
        int range = mView.getRange(fov, distance);
        double percent = mView.getRangePercent(fov, distance);
        boolean littleStar = mView.testIsLittleStarMode(fov, distance);
        mView.onChange(fov, distance);
        updateOrientation(littleStar && range == 0, range, (float) percent);
    }

    /**
     * Gson-serialised snapshot. Section begin and end values are fractions of duration, and the
     * field names become the JSON keys, so renaming a field breaks status that is already saved.
     */
    private static class ActivityStatus {
        long duration;
        ArrayList<Section> sections;
        ArrayList<AnimationState> mAnimationStates;
    }

    @Override
    public void saveActivityStatus() {
        // State is keyed by the name of the cached work, not by mAirWork. Nothing is stored when
        // there is no cached work or the total duration is not positive.
        AirWork currentAirWork = AirFileManager.getInstance().getAirWorkCache();
        if (currentAirWork == null) {
            return;
        }

        final ArrayList<Section> sections = mView.getSection();
        final ArrayList<AnimationState> outStates = mView.getAnimationStates();
        final long duration = mView.getTotalDuration();
        if (duration <= 0) {
            return;
        }

        if (sections == null || sections.isEmpty()) {
            SharedPreferenceUtils.remove(getActivityStatusKey(currentAirWork.getName()));
        }

        ActivityStatus activityStatus = new ActivityStatus();
        activityStatus.duration = duration;
        activityStatus.sections = sections;
        activityStatus.mAnimationStates = outStates;

        // A serialisation failure is only printed, so the previous saved value for this key stays
        // in place.
        try {
            Gson gson = new Gson();
            String jsonString = gson.toJson(activityStatus);
            SharedPreferenceUtils.setString(getActivityStatusKey(currentAirWork.getName()), jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resumeActivityStatus() {
        AirWork currentAirWork = AirFileManager.getInstance().getAirWorkCache();
        if (currentAirWork == null) {
            return;
        }

        // A missing key reads as empty and returns without changes. Malformed JSON, or JSON that
        // parses to null, also returns without changes.
        String jsonString = SharedPreferenceUtils.getString(getActivityStatusKey(currentAirWork.getName()), "");
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }

        ActivityStatus activityStatus;
        try {
            Gson gson = new Gson();
            activityStatus = gson.fromJson(jsonString, ActivityStatus.class);
            if (activityStatus == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // A status with no sections or a zero duration is rejected before the view is touched.
        if (activityStatus.sections == null || activityStatus.sections.isEmpty() || activityStatus.duration == 0) {
            sLogger.e("resume activity status error : param is illegal");
            return;
        }

        mView.resumeSeekBar(activityStatus.sections);

        List<RecordItem> recordItems = new ArrayList<>();
        long sum = 0;
        // firstStart begins at 50 and is lowered to the smallest rebuilt begin time. The record
        // button is enabled only if no section begins before 50.
        long firstStart = 50;
        for (Section section : activityStatus.sections) {
            RecordItem recordItem = new RecordItem();
            // Rebuilds absolute times from the stored fractions. For example, duration 10000 and a
            // section from 0.2 to 0.5 give begin 2000 and end 5000.
            recordItem.setBegin((long) (section.getBegin() * activityStatus.duration));
            recordItem.setEnd((long) (section.getEnd() * activityStatus.duration));
            recordItem.setSpeed(section.getSpeed());
            // sum adds up each item's getDuration and is passed to calculateDuration.
            sum += recordItem.getDuration();

            recordItems.add(recordItem);

            if (firstStart > recordItem.getBegin()) {
                firstStart = recordItem.getBegin();
            }
        }
        mView.calculateDuration(sum);
        mView.resumeRecordItems(recordItems);

        // When animation states are absent, the method returns here, so updateRecordBtnEnable is
        // skipped.
        if (activityStatus.mAnimationStates == null) {
            return;
        }
        mView.resumeAnimationStates(activityStatus.mAnimationStates);

        mView.updateRecordBtnEnable(firstStart >= 50);
    }

    @Override
    public void setAutoTrackState(boolean enable) {
        if (enable) {
            UmengFreeCaptureAnalytics.clickAutoTrackBtn();
        }
        mView.updateTrackState(enable);
        mView.setAutoTrackState(enable);
        // Recalculates the duration after any toggle, because tracking affects how the view
        // measures it.
        mView.calculateDuration(mView.getTotalDuration());
    }

    @Override
    public void dismissFreeCaptureGuide(boolean enable) {
        // Passing false stores the opt-out permanently; passing true only hides the guide for this
        // visit.
        if (!enable) {
            SharedPreferenceUtils.setBoolean("show_free_capture_guide", false);
        }
        mView.updateFreeCaptureGuideVisible(false);
    }

    /**
     * The ratio button cycles 16:9 → 4:3 → 1:1 → 9:16 → 16:9. An unknown value falls back to 16:9.
     */
    private ScreenResolution getNextScreenResolution() {
        ScreenResolution pageScreenResolution;

        switch (mScreenResolution) {
            case _16X9:
                pageScreenResolution = ScreenResolution._4X3;
                break;
            case _4X3:
                pageScreenResolution = ScreenResolution._1X1;
                break;
            case _9X16:
                pageScreenResolution = ScreenResolution._16X9;
                break;
            case _1X1:
                pageScreenResolution = ScreenResolution._9X16;
                break;
            default:
                pageScreenResolution = ScreenResolution._16X9;
                break;
        }

        return pageScreenResolution;
    }


    private String getGuideUrl() {
        String guideUrl;
        switch (AirLanguageManager.getInstance().getCurrentLanguage()) {
            case SIMPLIFIED_CHINESE:
                guideUrl = "https://swz.li/QioXw";
                break;
            default:
                guideUrl = "https://swz.li/QioXx";
                break;
        }
        return guideUrl;
    }

    /**
     * Preference key shared by saveActivityStatus and resumeActivityStatus. Two works with the
     * same name share one slot.
     */
    private String getActivityStatusKey(String airWorkName) {
        return "free_capture_" + airWorkName;
    }

    /**
     * Percent position within the current range, computed from the renderer's present fov and
     * distance.
     */
    private double calculateCurrentPercent() {
        return mView.getRangePercent(mView.getCurrentRenderFov(), mView.getCurrentRenderDistance());
    }


}

/*
 * Defines the contract for a free-capture editor, where camera view parameters are recorded over
 * video playback. Presenter gets control-bar and seek-bar gestures, playback, music, guide,
 * screen-ratio, auto-track and navigation events. View reports player state tagged with
 * AVFramePlayer.OperationMode, records and deletes Sections and RecordItems, and manages music and
 * head tracking. It also exposes current speed, FOV, distance and durations. saveActivityStatus
 * and resumeActivityStatus rely on getters such as getSection and getAnimationStates, and matching
 * resume* setters, to rebuild state.
 */
package com.melsatra.insta360one.mvp.contract;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360one.mvp.presenter.IBasePresenter;
import com.melsatra.insta360one.mvp.view.IBaseView;
import com.melsatra.insta360one.ui.freecapture.mode.Music;
import com.melsatra.insta360one.ui.freecapture.mode.RecordItem;
import com.melsatra.insta360one.ui.freecapture.mode.ScreenResolution;
import com.melsatra.insta360one.ui.freecapture.mode.Section;
import com.melsatra.insta360one.ui.freecapture.utils.AVFramePlayer;
import com.melsatra.insta360one.ui.freecapture.utils.SamplingManager;
import com.melsatra.insta360one.ui.view.FCControlBar;
import com.melsatra.insta360one.ui.view.FCSeekBar;

import java.util.ArrayList;
import java.util.List;

public interface IFreeCaptureContract {

    interface Presenter extends IBasePresenter {
        /**
         * One call carries every control-bar value at once: fov and distance as doubles, range as
         * an int, speed as a float.
         */
        void onDataChanged(FCControlBar controlBar, double fov, double distance, int range, float speed);

        void onPlayClicked(AVFramePlayer.OperationMode playMode, boolean immediately);

        void onStartDraggingThumb(FCSeekBar seekBar);

        void onStartDraggingButton(FCControlBar controlBar);

        /**
         * fromUser separates thumb moves made by dragging from ones made by playback.
         * onStartDraggingThumb and onStopDraggingThumb bracket the dragging.
         */
        void onThumbChanged(FCSeekBar seekBar, float position, boolean fromUser);

        void onStopDraggingThumb(FCSeekBar seekBar);

        void onStopDraggingButton(FCControlBar controlBar);

        void onClickDeleteTrack(boolean showPlayer);

        void onClickSection(FCSeekBar seekBar, Section section);

        void onChooseMusicClicked(AVFramePlayer.OperationMode playMode);

        void onTrackCaptureClicked();

        void onGestureChanged();

        /**
         * Here the BGM range is in float seconds. The View's setBGMItem takes the end time as a
         * long in milliseconds, so an end point of 12.5 s becomes 12500.
         */
        void setBGM(Context context, Music music, float startTimeInSeconds, float endTimeInSeconds);

        void onChangeSpeed(float currentSpeed);

        void onDeleteSectionClicked();

        void openFreeCaptureGuideUrl(Context context);

        void dismissFreeCaptureGuide(boolean noMore);

        void onPreviewRatioClicked(DisplayMetrics metrics);

        void changeScreenSize(ScreenResolution screenResolution, DisplayMetrics metrics);

        void setAutoTrackState(boolean isAutoTrack);

        /**
         * Passes the input as a long, the timeScale as a long, and the SamplingManager on to the
         * preview page.
         */
        void startFreeCapturePreviewActivity(long inputPtr, long timeScale, SamplingManager samplingManager);

        void stopTrackCapture();

        void saveActivityStatus();

        void resumeActivityStatus();

        void goBack();
    }

    interface View extends IBaseView<Presenter> {
        void onChange(double distance, double longitude);

        void startChanged(AVFramePlayer.OperationMode operationMode);

        void positionChanged(AVFramePlayer.OperationMode operationMode, float position);

        /**
         * changeData tells the View whether a stop should also change its data, and position is a
         * float like positionChanged.
         */
        void stopChanged(AVFramePlayer.OperationMode operationMode, boolean changeData, float position);

        void onNewItem(AVFramePlayer.OperationMode playMode, int snapLevel);

        /**
         * Music points are a long array. The selected play time, clip duration and total track
         * time go alongside so the View can place them on its timeline.
         */
        void setMusicPoints(long [] musicPoints, long selectedPlayTime, long clipDuration, long trackTotalTime);

        /**
         * deleteAll chooses between clearing every animation state and removing only those tied to
         * the given RecordItem.
         */
        void deleteAnimationState(boolean deleteAll, RecordItem recordItem);

        /**
         * Returns the removed RecordItem. The same item can then be passed to deleteSection and
         * deleteAnimationState to keep the seek bar and animation states in step.
         */
        RecordItem deleteRecordItem();

        void deleteSection(RecordItem recordItem);

        float getCurrentSpeed();

        double getCurrentRenderDistance();

        double getCurrentRenderFov();

        long getCurrentRecordDuration();

        void updateFreeCaptureGuideVisible(boolean visible);

        AVFramePlayer.OperationMode getOperationMode();

        ArrayList<Section> getSection();

        /**
         * Takes a double duration, while getCurrentRecordDuration and getTotalDuration return
         * longs.
         */
        void calculateDuration(double duration);

        void resumeSeekBar(ArrayList<Section> section);

        void stopRecord();

        void setFovAndDistance(double fov, double longitude);

        void setSpeed(float fusionSpeed);

        void updateRecordBtnEnable(boolean enable);

        void changeScreenResolution(ScreenResolution screenResolution, Rect rect);

        void startPreview();

        void stopPreview();

        void initOrReleaseTrackImageController(boolean init);

        void updateTrackImageControllerEnable(boolean enable);

        int getTrackViewVisible();

        void seekTo(int seekTo);

        void updateTrackState(boolean isAutoTrack);

        void setAutoTrackState(boolean isAutoTrack);

        void startTrackCapture();

        /**
         * Carries the lock flag together with the current longitude and latitude.
         */
        void updateHeadTrackerLockStatus(boolean lock, double currentLongitude, double currentLatitude);

        /**
         * Returns a boolean, so callers can tell whether recording began. canRecord can be checked
         * first.
         */
        boolean startRecord();

        void closePage();

        boolean isCaptureStart();

        void stopTrackCapture();

        long getTotalDuration();

        boolean isEndPosition();

        void playAVFrame();

        void resumeRecordItems(List<RecordItem> recordItemList);

        void setLooping(boolean isLooping);

        /**
         * getRangePercent turns a start and end into a double fraction. getRange turns
         * already-recorded and current durations into an int range, the type onDataChanged
         * receives.
         */
        double getRangePercent(double start, double end);

        int getRange(double alreadyDuration, double currentRecordDuration);

        void setBGM(Music music, float startPointInSeconds, float endPointInSeconds);

        void setBGMItem(String uri, double startTimeInSeconds, long endTimeInMills);

        ArrayList<AnimationState> getAnimationStates();

        /**
         * Restores the list read earlier through getAnimationStates.
         */
        void resumeAnimationStates(ArrayList<AnimationState> animationStates);

        void destroyPlayResources();

        /**
         * Parameter names are kept as they stand, and the result is a boolean answer for the two
         * doubles.
         */
        boolean testIsLittleStarMode(double Watch_Moon_Longitude, double cameraOringOffsetZ);

        void chooseMusic();

        void startExportPreviewPage(Bundle exportConfig);

        boolean canRecord();

        String getVideoPath();

        double getHeadTrackerRoll();

        double getHeadTrackerPitch();
    }
}

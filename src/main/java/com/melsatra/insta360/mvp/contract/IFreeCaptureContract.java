/*
 * Defines the free-capture editor, where a user records view changes over a playing clip as
 * sections and animation states, then previews and exports the result. The View owns playback,
 * recording, head-tracker locking, track capture, background music, speed and the section seek
 * bar. The Presenter receives gestures, control-bar and seek-bar drags, button clicks, ratio and
 * speed changes, and drives the View in response.
 */
package com.melsatra.insta360.mvp.contract;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.melsatra.insta360.mvp.presenter.IBasePresenter;
import com.melsatra.insta360.mvp.view.IBaseView;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.ui.freecapture.mode.Music;
import com.melsatra.insta360.ui.freecapture.mode.RecordItem;
import com.melsatra.insta360.ui.freecapture.mode.ScreenResolution;
import com.melsatra.insta360.ui.freecapture.mode.Section;
import com.melsatra.insta360.ui.freecapture.utils.AVFramePlayer;
import com.melsatra.insta360.ui.freecapture.utils.SamplingManager;
import com.melsatra.insta360.ui.view.FCControlBar;
import com.melsatra.insta360.ui.view.FCSeekBar;

import java.util.ArrayList;
import java.util.List;

public interface IFreeCaptureContract {
    interface View extends IBaseView<Presenter> {
        void changeScreenResolution(ScreenResolution screenResolution, Rect rect);

        void initOrReleaseTrackImageController(boolean isInit);

        void seekTo(int position);

        void chooseMusic();

        void closePage();

        void updateHeadTrackerLockStatus(boolean isLock, double pitch, double roll);

        double getHeadTrackerPitch();

        double getHeadTrackerRoll();

        void setSpeed(float speed);

        /**
         * Music beat points arrive as sample positions, together with the cut range in samples and
         * an index.
         */
        void setMusicPoints(long[] musicPointsSamples, long startCutSample, long endCutSample, long index);

        void setLooping(boolean loop);

        /**
         * Decides from the render fov and distance whether the view is in little-star mode.
         */
        boolean testIsLittleStarMode(double render_fov, double render_distance);

        void setFovAndDistance(double fov, double distance);

        void onChange(double fov, double distance);

        double getCurrentRenderFov();

        double getCurrentRenderDistance();

        float getCurrentSpeed();

        /**
         * Player callbacks mirror AVFramePlayer events but carry float positions.
         */
        void onNewItem(AVFramePlayer.OperationMode mode, int index);

        void startChanged(AVFramePlayer.OperationMode mode);

        void stopChanged(AVFramePlayer.OperationMode mode, boolean userTriggered, float position);

        void positionChanged(AVFramePlayer.OperationMode mode, float position);

        void startPreview();

        void stopPreview();

        void destroyPlayResources();

        void stopTrackCapture();

        void setAutoTrackState(boolean trackState);

        void updateTrackState(boolean trackState);

        /**
         * canRecord is a separate pre-check, and startRecord still returns whether recording
         * actually began.
         */
        boolean canRecord();

        boolean startRecord();

        void stopRecord();

        ArrayList<Section> getSection();

        ArrayList<AnimationState> getAnimationStates();

        AVFramePlayer.OperationMode getOperationMode();

        long getCurrentRecordDuration();

        void updateRecordBtnEnable(boolean isEnabled);

        /**
         * getRange and getRangePercent both derive their result from a fov and a camera value, one
         * as an int and one as a double.
         */
        int getRange(double fov, double camera);

        double getRangePercent(double fov, double camera);

        void resumeRecordItems(List<RecordItem> list);

        void resumeAnimationStates(ArrayList<AnimationState> list);

        void startTrackCapture();

        boolean isEndPosition();

        void calculateDuration(double calDuration);

        void setBGM(Music musicBean, float start, float end);

        void setBGMItem(String filePath, double volume, long offset);

        void playAVFrame();

        void updateFreeCaptureGuideVisible(boolean checkBoxChecked);

        RecordItem deleteRecordItem();

        void startExportPreviewPage(Bundle bundle);

        int getTrackViewVisible();

        void resumeSeekBar(ArrayList<Section> sectionList);

        void updateTrackImageControllerEnable(boolean isEnable);

        long getTotalDuration();

        void deleteSection(RecordItem deleteRecordItem);

        String getVideoPath();

        boolean isCaptureStart();

        /**
         * trackAutoDelete and the current record item together decide which animation states are
         * removed.
         */
        void deleteAnimationState(boolean trackAutoDelete, RecordItem currentRecordItem);


    }

    interface Presenter extends IBasePresenter {

        void saveActivityStatus();

        void resumeActivityStatus();

        void onGestureChanged();

        void openFreeCaptureGuideUrl(Context context);

        void dismissFreeCaptureGuide(boolean isChecked);

        void stopTrackCapture();

        void setAutoTrackState(boolean trackState);

        /**
         * Opens the preview page with the video and audio total durations and a SamplingManager.
         */
        void startFreeCapturePreviewActivity(long totalDuration, long aduioTotalDuration, SamplingManager samplingManager );

        /**
         * Control-bar changes arrive as fov and distance step percentages, plus the fov pin
         * position and the distance position.
         */
        void onDataChanged(FCControlBar fcControlBar, double fovStepPercent, double distanceStepPercent, int fovPinPosition, float distancePosition);

        void onStartDraggingButton(FCControlBar fcControlBar);

        void onStopDraggingButton(FCControlBar fcControlBar);

        void onStartDraggingThumb(FCSeekBar fcSeekBar);

        void onStopDraggingThumb(FCSeekBar fcSeekBar);

        void onClickSection(FCSeekBar fcSeekBar, Section section);

        void onClickDeleteTrack(boolean trackAutoDelete);

        void onPlayClicked(AVFramePlayer.OperationMode playMode, boolean isPlaying);

        void onChooseMusicClicked(AVFramePlayer.OperationMode playMode);

        /**
         * visiableThumbIsLeft tells which of the seek bar's thumbs the value belongs to.
         */
        void onThumbChanged(FCSeekBar fcSeekBar, float thumbValue, boolean visiableThumbIsLeft);

        void onDeleteSectionClicked();

        void onTrackCaptureClicked();

        void setBGM(Context context, Music musicBean, float start, float end);

        void goBack();

        void onPreviewRatioClicked(DisplayMetrics dm);

        /**
         * Takes DisplayMetrics along with the chosen resolution, which matches
         * View.changeScreenResolution taking a Rect.
         */
        void changeScreenSize(ScreenResolution screenResolution, DisplayMetrics dm);

        /**
         * speed is the new playback speed multiplier.
         */
        void onChangeSpeed(float speed);
    }
}

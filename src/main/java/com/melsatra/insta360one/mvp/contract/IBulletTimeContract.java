/*
 * Defines the contracts for a bullet-time playback and editing screen. Presenter handles user
 * commands: playing an AirWork, speed buttons, filters, guide, download, edit mode, export and
 * delete. BulletTimePlayerPresenter takes player events tagged with AVFramePlayer.OperationMode.
 * View draws progress, seek bar, buttons and recording state, and hands back Sections, RecordItems
 * and trim positions. saveActivityStatus and resumeActivityStatus rely on those View getters and
 * the resume* setters to restore an edit.
 */
package com.melsatra.insta360one.mvp.contract;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;

import com.melsatra.insta360.sdk.render.util.CaptureConfig;
import com.melsatra.insta360one.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.mvp.presenter.IBasePresenter;
import com.melsatra.insta360one.mvp.view.IBaseView;
import com.melsatra.insta360one.ui.freecapture.mode.RecordItem;
import com.melsatra.insta360one.ui.freecapture.mode.Section;
import com.melsatra.insta360one.ui.freecapture.utils.AVFramePlayer;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.math.Quaternion;

public interface IBulletTimeContract {

    interface Presenter extends IBasePresenter {
        /**
         * Speeds are multipliers of NORMAL. For example, FAST at 2.0f plays twice as fast as
         * NORMAL, and SLOW at 0.5f plays at half speed.
         */
        float SLOW = 0.5f;
        float NORMAL = 1.0f;
        float FAST = 2.0f;
        float FASTED = 4.0f;

        void play(AirWork work);

        void shotScreen();

        boolean isEditPreviewMode();

        /**
         * Press and release are separate calls so a speed can apply only while the button is held.
         * Both receive the same float, usually one of the constants above.
         */
        void pressSpeedBtn(float speed);

        void releaseSpeedBtn(float speed);

        void setPageTitle(String title);

        void setFilterVisible(boolean visible);

        void setStyleFilter(StyleFilter filter);

        void openBulletTimeGuideUrl(Context context);

        void dismissBulletTimeGuide(boolean noMore);

        void cancelDownload();

        void download();

        void enterEditMode();

        boolean isEditMode();

        void export(Activity activity, Quaternion rotation, int exportType);

        void clickToPause();

        void clickToResume();

        /**
         * The thumb position is a float, and the full section list goes with it, so the result can
         * depend on which Section contains that position.
         */
        void onUserChangeThumbPosition(ArrayList<Section> sectionList, float thumbPosition);

        void resetPlaySpeed(float clickTimes);

        void openBulletTimeTeachUrl(Context context);

        void pressBackBtn();

        /**
         * Width and height come from the caller, so the CaptureConfig is built for the size the
         * caller supplies.
         */
        CaptureConfig getCaptureConfig(int width, int height);

        void delete();

        void saveActivityStatus();

        void resumeActivityStatus();
    }

    /**
     * A separate interface from Presenter, so player callbacks can be wired to an object other
     * than the screen presenter. Every event except fixRecordEnd names the OperationMode that
     * produced it.
     */
    interface BulletTimePlayerPresenter extends IBasePresenter {
        void startChanged(AVFramePlayer.OperationMode playMode);

        void positionChanged(AVFramePlayer.OperationMode playMode, long position, long totalDuration);

        /**
         * fromUser separates user-driven stops from automatic ones. seekTo and totalDuration are
         * longs in the same units as positionChanged.
         */
        void stopChanged(AVFramePlayer.OperationMode playMode, boolean fromUser, long seekTo, long totalDuration);

        void onNewItem(AVFramePlayer.OperationMode playMode, int index);

        void fixRecordEnd(long duration, long totalDuration);
    }

    interface View extends IBaseView<Presenter> {

        void updateProgress(long position, long totalDuration);

        /**
         * Returns a float from the seek-bar update, and reset tells the View whether to start
         * over.
         */
        float updateSeekBar(boolean reset);

        void seekToPosition(long seekTo);

        void pause(boolean reset);

        void play(AirWork work);

        void updateExportBtnVisible(boolean visible);

        void updatePlayBtnVisible(boolean visible);

        void checkSpeedBtnStatusWhenEditBegin(float playSpeed);

        void setPlaySpeed(float speed);

        void updateBulletTimeGuideVisible(boolean visible);

        void showPageTitle(String text);

        void updateFilterWindowVisible(boolean visible);

        void setStyleFilter(StyleFilter filter);

        void shotScreen();

        void finishActivity();

        void handleBack();

        void updateBackBtn(@DrawableRes int res);

        void updateFilterBtn(boolean enable);

        void updateEditBtn(boolean enable);

        void updateDeleteBtn(boolean enable);

        void updatePlayerViewMode(boolean isEditMode);

        void updateSpeedBtnEnable(boolean enable);

        void updateScreenShotBtn(boolean enable);

        void updateDownloadBtnVisible(boolean visible);

        void updateSmootherPromptVisible(boolean visible);

        void showDownloadStart(boolean fromBulletTimeGuide);

        void showDownloadFinish(boolean suc);

        void updateDownloadProgress(int progress);

        void startRecord();

        void stopRecord();

        void updateRecordingUi(float speed);

        /**
         * Returns the Section the View creates for the new recording, so the caller can track it
         * while recording continues.
         */
        Section onRecordStart();

        void recordToEndClearReleaseSpeedBtn();

        void checkSection();

        void showScreenShotFinish(boolean suc);

        void deleteSection(long seekTo, long totalDuration);

        /**
         * Removes and returns the current RecordItem, letting the caller act on what was deleted.
         */
        RecordItem deleteCurrentRecordItem();

        List<Section> getSectionList();

        /**
         * Trim start and stop are floats, while getVideoDuration is a long. Converting a trim
         * position to time goes through that duration.
         */
        float getTrimStartPosition();

        float getTrimStopPosition();

        long getVideoDuration();

        /**
         * These two resume calls mirror the getters above: record items restore the player, and
         * sections plus trim positions restore the seek bar.
         */
        void resumePlayer(List<RecordItem> recordItemList);

        void resumeSeekBar(List<Section> sectionList, float trimStartPosition, float trimStopPosition);
    }

}

/*
 * Defines three roles for the bullet-time editing screen. View records sections over a playing
 * clip, trims and deletes them, and shows screenshot, download, filter and export state. Presenter
 * handles user actions such as the speed buttons, edit and preview modes, download, delete and
 * export. BulletTimePlayerPresenter receives playback events from AVFramePlayer.
 */
package com.melsatra.insta360.mvp.contract;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;

import com.melsatra.insta360.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.mvp.presenter.IBasePresenter;
import com.melsatra.insta360.mvp.view.IBaseView;
import com.melsatra.insta360.sdk.render.util.CaptureConfig;
import com.melsatra.insta360.ui.freecapture.mode.RecordItem;
import com.melsatra.insta360.ui.freecapture.mode.Section;
import com.melsatra.insta360.ui.freecapture.utils.AVFramePlayer;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.math.Quaternion;

public interface IBulletTimeContract {
    interface View extends IBaseView<IBulletTimeContract.Presenter> {
        /**
         * Returns the Section opened for the recording that just began.
         */
        Section onRecordStart();

        long getVideoDuration();

        RecordItem deleteCurrentRecordItem();

        void stopRecord();

        void startRecord();

        void setPlaySpeed(float playSpeed);

        void pause(boolean isResume);

        /**
         * Trim positions are floats, as in resumeSeekBar, while updateProgress, seekToPosition and
         * deleteSection use long positions.
         */
        float getTrimStartPosition();

        float getTrimStopPosition();

        void resumePlayer(List<RecordItem> list);

        void updateProgress(long position, long duration);

        void updateScreenShotBtn(boolean isEnable);

        void showScreenShotFinish(boolean isScreenShotSuccess);

        void showDownloadFinish(boolean isSuccess);

        void showDownloadStart(boolean isSuccess);

        void updateDownloadProgress(int progress);

        void updateFilterBtn(boolean isEnable);

        void updateEditBtn(boolean isEnable);

        void updateDeleteBtn(boolean isEnable);

        void updateBackBtn(@DrawableRes int resId);

        void updatePlayerViewMode(boolean isPreviewMode);

        void updateSpeedBtnEnable(boolean isEnable);

        void checkSection();

        void updateFilterWindowVisible(boolean isVisible);

        void setStyleFilter(StyleFilter styleFilter);

        /**
         * Removes the section lying between the two long positions.
         */
        void deleteSection(long startPosition, long endPosition);

        void play(AirWork airWork);

        void handleBack();

        void checkSpeedBtnStatusWhenEditBegin(float playSpeed);

        void updateExportBtnVisible(boolean isVisible);

        void updatePlayBtnVisible(boolean isVisible);

        void updateDownloadBtnVisible(boolean isVisible);

        void saveStyleFilter();

        void resumeSeekBar(List<Section> mList, float trimStartPosition, float trimStopPosition);

        void seekToPosition(long position);

        List<Section> getSectionList();

        void finishActivity();

        void updateBulletTimeGuideVisible(boolean isVisible);

        void recordToEndClearReleaseSpeedBtn();

        void shotScreen();

        float updateSeekBar(boolean showLineSpeed);

        void updateRecordingUi(float playSpeed);

        void showPageTitle(String pageTitle);

        void updateSmootherPromptVisible(boolean visible);
    }

    interface BulletTimePlayerPresenter extends IBasePresenter {

        /**
         * Each playback event carries the player's OperationMode. In stopChanged, byUser separates
         * stops made by the user, and fixRecordEnd passes progress and seek position to settle
         * where a recording ends.
         */
        void onNewItem(AVFramePlayer.OperationMode mode, int index);

        void positionChanged(AVFramePlayer.OperationMode mode, long progress, long seekPos);

        void stopChanged(AVFramePlayer.OperationMode mode, boolean byUser, long progress,
                long seekPos);

        void startChanged(AVFramePlayer.OperationMode mode);

        void fixRecordEnd(long progress, long seekPos);
    }

    interface Presenter extends IBasePresenter {
        /**
         * Speed multipliers relative to normal playback: 4x, 2x, 1x and 0.5x. These are candidate
         * values for the playSpeed arguments below.
         */
        float FASTED = 4.0F;
        float FAST = 2.0F;
        float NORMAL = 1.0F;
        float SLOW = 0.5F;

        void clickToPause();

        void clickToResume();

        /**
         * Press and release of a speed button are separate calls, and each passes the speed it
         * concerns.
         */
        void pressSpeedBtn(float playSpeed);

        void releaseSpeedBtn(float playSpeed);

        void resetPlaySpeed(float playSpeed);

        void shotScreen();

        /**
         * Saving and restoring screen state are separate calls, meant to be used as a pair.
         */
        void saveActivityStatus();

        void resumeActivityStatus();

        void setFilterVisible(boolean isEdit);

        void setStyleFilter(StyleFilter styleFilter);

        void pressBackBtn();

        void enterEditMode();

        boolean isEditPreviewMode();

        boolean isEditMode();

        void cancelDownload();

        /**
         * A user thumb drag reports the whole section list together with the active play speed.
         */
        void onUserChangeThumbPosition(ArrayList<Section> sectionList, float playSpeed);

        void play(AirWork airWork);

        void download();

        void delete();

        /**
         * Export takes the current view orientation as a Quaternion and an integer output ratio,
         * and needs the hosting Activity.
         */
        void export(Activity activity, Quaternion quaternion, int outputRatio);

        /**
         * Returns a capture configuration sized for the given width and height.
         */
        CaptureConfig getCaptureConfig(int width, int height);

        /**
         * checkBoxChecked carries the state of the guide's checkbox when the guide is dismissed.
         */
        void dismissBulletTimeGuide(boolean checkBoxChecked);

        void openBulletTimeTeachUrl(Context context);

        void openBulletTimeGuideUrl(Context context);

        void setPageTitle(String pageTitle);
    }
}

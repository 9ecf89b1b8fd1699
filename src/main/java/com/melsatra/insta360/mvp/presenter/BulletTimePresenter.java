/*
 * Drives a bullet-time video screen: normal playback, an edit mode where holding a speed button
 * records slowed sections, export of the edited timeline to a preview screen, download of a camera
 * work, screenshots, and saving the edit state across sessions. Three page modes (preview, edit,
 * edit-preview) decide how each button press is handled, and each mode change resets the view's
 * controls to match. Player callbacks report record start, position and stop, and they extend the
 * end of the one section being recorded at that time. Download progress and result arrive as
 * EventBus events, matched by an event ID, between start() and destroy(). Trim points and sections
 * are fractions of the video duration, and they are saved as JSON in shared preferences under a
 * key built from the work's name.
 */
package com.melsatra.insta360.mvp.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengBulletTimeAnalytics;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.event.AirAirWorkValidChangeEvent;
import com.melsatra.insta360.event.AirDownloadCameraWorkProgressEvent;
import com.melsatra.insta360.event.AirDownloadCameraWorkResultEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.model.manager.model.LocalWork;
import com.melsatra.insta360.mvp.contract.IBulletTimeContract;
import com.melsatra.insta360.mvp.view.BulletTimePreviewActivity;
import com.melsatra.insta360.sdk.render.util.CaptureConfig;
import com.melsatra.insta360.sdk.render.util.CaptureScreenCallback;
import com.melsatra.insta360.ui.freecapture.mode.RecordItem;
import com.melsatra.insta360.ui.freecapture.mode.Section;
import com.melsatra.insta360.ui.freecapture.utils.AVFramePlayer;
import com.melsatra.insta360.ui.main.WebviewActivity;
import com.melsatra.insta360.util.AppConstants;
import com.melsatra.insta360.util.SystemUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.rajawali3d.math.Quaternion;

/**
 * Acts both as the screen presenter and as the player's listener, so the view and the frame player
 * both call into the same page mode and current section.
 */
public class BulletTimePresenter implements IBulletTimeContract.Presenter, IBulletTimeContract.BulletTimePlayerPresenter {

    private static final String TAG = "BulletTimePresenter";
    private static final Logger sLogger = Logger.getLogger(BulletTimePresenter.class);
    /**
     * MODE_PREVIEW is plain playback, MODE_EDIT is a paused editor where a held speed button
     * records, and MODE_EDIT_PREVIEW plays the edit inside the editor; pressBackBtn returns either
     * edit mode to preview.
     */
    private static final int MODE_PREVIEW = 0;
    private static final int MODE_EDIT = 1;
    private static final int MODE_EDIT_PREVIEW = 2;

    private IBulletTimeContract.View mView;

    private AirWork mAirWork;
    private int mPageMode = MODE_PREVIEW;
    /**
     * Zero means this screen is not tracking a download; a positive value is the ID that result
     * and progress events must carry to be handled.
     */
    private int mDownloadEventId = 0;

    /**
     * Set on every speed press and read on release to measure how long the button was held, for
     * analytics.
     */
    private long mPressTime;

    /**
     * The section the view returned when recording began; the player callbacks move its end as
     * recording goes on.
     */
    private Section mCurrentSection;

    public BulletTimePresenter(IBulletTimeContract.View view, AirWork airWork) {
        mView = view;
        mAirWork = airWork;
    }

    @Override
    public void start() {
        // Must be matched by destroy(); the three @Subscribe handlers only receive events while
        // registered.
        EventBus.getDefault().register(this);
        // When the work has no local copy and a download is already running, adopt that download's
        // ID so its events reach this screen and download() does not start a second one.
        if (mAirWork.getLocalWork() == null) {
            if (mAirWork.isDownloadingCameraWork()) {
                mDownloadEventId = mAirWork.getDownloadCameraWorkEventId();
            }
        }
        checkGuide();
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void pressBackBtn() {
        // From preview, back leaves the screen; from either edit mode it only restores the preview
        // controls and stays on the page.
        if (mPageMode == MODE_PREVIEW) {
            mView.handleBack();
        } else {
            mPageMode = MODE_PREVIEW;
            mView.updateFilterBtn(true);
            mView.updateEditBtn(true);
            mView.updateScreenShotBtn(true);
            mView.updateDeleteBtn(false);
            mView.updateBackBtn(R.drawable.btn_fc_go_back);
            mView.updateSeekBar(true);
            mView.updateDownloadBtnVisible(true);
            mView.updateExportBtnVisible(false);
            mView.updatePlayerViewMode(false);
            mView.updateSpeedBtnEnable(true);
            mView.updatePlayBtnVisible(true);
        }
    }

    @Override
    public void setPageTitle(String name) {
        mView.showPageTitle(name);
    }

    @Override
    public void play(AirWork airWork) {
        mView.play(airWork);
    }

    @Override
    public void pressSpeedBtn(float speed) {
        mPressTime = System.currentTimeMillis();
        // Exact match on the UI value 0.5, which is a real speed of 0.125 after getRealSpeed.
        if (speed == 0.5f) {
            mView.updateSmootherPromptVisible(true);
        } else {
            mView.updateSmootherPromptVisible(false);
        }
        if (mPageMode == MODE_PREVIEW) {
            mView.setPlaySpeed(getRealSpeed(speed));
        } else if (mPageMode == MODE_EDIT) {
            mView.setPlaySpeed(getRealSpeed(speed));
            mView.startRecord();
        } else if (mPageMode == MODE_EDIT_PREVIEW) {
            doEnterEditMode(false);
            mView.setPlaySpeed(getRealSpeed(speed));
            mView.startRecord();
        }
    }

    @Override
    public void releaseSpeedBtn(float speed) {
        mView.updateSmootherPromptVisible(false);
        // A press in edit-preview has already switched to MODE_EDIT, so its release takes the edit
        // branch and the recording is stopped.
        if (mPageMode == MODE_PREVIEW) {
            UmengBulletTimeAnalytics.pressPlaySpeed(speed, System.currentTimeMillis() - mPressTime);
            // Releasing in preview restores the normal UI speed 1, which is a real speed of 0.25.
            mView.setPlaySpeed(getRealSpeed(1));
        } else if (mPageMode == MODE_EDIT) {
            UmengBulletTimeAnalytics.pressEditSpeed(speed, System.currentTimeMillis() - mPressTime);
            mView.stopRecord();
            // Runs after stopRecord so the section that just ended is included in the check.
            mView.checkSection();
        }
    }

    @Override
    public void setFilterVisible(boolean visible) {
        if (visible) {
            UmengBulletTimeAnalytics.clickFilterBtn();
        }
        mView.updateFilterWindowVisible(visible);
    }

    @Override
    public void setStyleFilter(StyleFilter styleFilter) {
        mView.setStyleFilter(styleFilter);
    }

    @Override
    public void enterEditMode() {
        UmengBulletTimeAnalytics.clickEditBtn();
        doEnterEditMode(true);
    }

    /**
     * With performPause true (entering from preview), the seek bar is frozen and its fraction
     * turned into a player time, e.g. 0.25 of a duration of 8000 gives 2000, and the player is
     * paused there. Callers coming from edit-preview pass false and handle pausing themselves.
     */
    private void doEnterEditMode(boolean performPause) {
        mPageMode = MODE_EDIT;
        mView.updateFilterBtn(false);
        mView.updateEditBtn(false);
        mView.updateScreenShotBtn(false);
        mView.updateDeleteBtn(true);
        mView.updateBackBtn(R.drawable.btn_cancel);
        mView.updateScreenShotBtn(false);
        mView.updateDownloadBtnVisible(false);
        mView.updateExportBtnVisible(true);
        mView.updatePlayerViewMode(true);
        mView.updatePlayBtnVisible(false);
        if (performPause) {
            float position = mView.updateSeekBar(false);
            mView.seekToPosition((long) (position * mView.getVideoDuration()));
            mView.pause(false);
            mView.checkSpeedBtnStatusWhenEditBegin(position);
        }
    }

    @Override
    public void shotScreen() {
        UmengBulletTimeAnalytics.clickScreenShot();
        mView.shotScreen();
    }

    @Override
    public void delete() {
        // Playback of the edit is stopped before deleting, but the page mode is left unchanged.
        if (mPageMode == MODE_EDIT_PREVIEW) {
            mView.pause(true);
            mView.updatePlayerViewMode(false);
        }
        UmengBulletTimeAnalytics.clickDeleteBtn();
        // The view removes its current record item; if it had one, that item's begin and middle
        // are used to remove the matching section from the seek bar.
        RecordItem item = mView.deleteCurrentRecordItem();
        if (item != null) {
            mView.deleteSection(item.getBegin(), item.getMiddle());
        }
    }

    @Override
    public void export(Activity activity, Quaternion gyroRotateMatrix, int resultCode) {
        UmengBulletTimeAnalytics.clickPreviewBtn();
        // Builds the full timeline from trim start to trim stop and fills every gap between
        // recorded sections with a normal-speed section. E.g. trim 0.1–0.9 with one section
        // 0.3–0.5 gives 0.1–0.3 at 0.25, then 0.3–0.5, then 0.5–0.9 at 0.25.
        ArrayList<Section> sectionList = new ArrayList<>();
        List<Section> sections = mView.getSectionList();
        if (sections != null && !sections.isEmpty()) {
            // Sorted by Section's own ordering so the gap filling can walk the sections in order.
            Collections.sort(sections);
        }
        float lastPosition = mView.getTrimStartPosition();
        for (Section section : sections) {
            // A section that starts at or before the previous end gets no gap section in front of
            // it.
            if (section.getBegin() > lastPosition) {
                sectionList.add(new Section(lastPosition, section.getBegin(), getRealSpeed(1)));
            }
            sectionList.add(section);
            lastPosition = section.getEnd();
        }
        // Adds the tail from the last section's end to trim stop, if any time is left.
        if (lastPosition < mView.getTrimStopPosition()) {
            sectionList.add(new Section(lastPosition, mView.getTrimStopPosition(), getRealSpeed(1)));
        }
        BulletTimePreviewActivity.launchActivityForResult(activity, mView.getVideoDuration(),
                mView.getTrimStartPosition(), mView.getTrimStopPosition(), sectionList, gyroRotateMatrix, resultCode);
    }

    @Override
    public void download() {
        // Only a work without a local copy can be downloaded. If an ID is already tracked, the
        // view is only told a download is in progress, and a fresh ID from the application is used
        // only when nothing is running.
        if (mAirWork != null && mAirWork.getLocalWork() == null) {
            if (mDownloadEventId > 0) {
                mView.showDownloadStart(true);
            } else {
                mView.showDownloadStart(false);
                mDownloadEventId = FrameworksApplication.getInstance().getEventId();
                mAirWork.startDownloadCameraWork(mDownloadEventId);
            }
        }
    }

    @Override
    public void cancelDownload() {
        if (mAirWork != null) {
            mAirWork.stopDownloadCameraWork();
        }
        // Clearing the ID makes later events from the cancelled download fail the ID match and be
        // ignored.
        mDownloadEventId = 0;
    }

    @Override
    public boolean isEditMode() {
        return mPageMode == MODE_EDIT;
    }

    @Override
    public boolean isEditPreviewMode() {
        return mPageMode == MODE_EDIT_PREVIEW;
    }

    @Override
    public void clickToPause() {
        if (mPageMode == MODE_EDIT_PREVIEW) {
            mView.pause(true);
            doEnterEditMode(false);
        }
    }

    @Override
    public void clickToResume() {
        if (mPageMode == MODE_EDIT) {
            mPageMode = MODE_EDIT_PREVIEW;
            mView.updatePlayerViewMode(false);
        }
    }

    @Override
    public void onUserChangeThumbPosition(ArrayList<Section> sections, float progressPosition) {
        if (sections == null || sections.isEmpty()) {
            mView.updateSpeedBtnEnable(true);
        } else {
            for (Section section : sections) {
                if (section.getBegin() <= progressPosition && section.getEnd() > progressPosition) {
                    mView.updateSpeedBtnEnable(false);
                    return;
                }
            }
            mView.updateSpeedBtnEnable(true);
        }
    }

    @Override
    public void resetPlaySpeed(float speed) {
        mView.setPlaySpeed(getRealSpeed(speed));
    }

    @Override
    public CaptureConfig getCaptureConfig(int width, int height) {
        // The capture callback reports failure for a null bitmap; any other bitmap is written to
        // disk by saveScreenShotCapture.
        return new CaptureConfig(0, 0, width, height, Bitmap.Config.ARGB_8888,
                1, false, 0, new CaptureScreenCallback() {
            @Override
            public void onCapture(Bitmap bitmap) {
                if (bitmap != null) {
                    saveScreenShotCapture(bitmap);
                } else {
                    mView.showScreenShotFinish(false);
                }
            }
        });
    }

    @Override
    public void saveActivityStatus() {
        float trimStart = mView.getTrimStartPosition();
        float trimStop = mView.getTrimStopPosition();
        long duration = mView.getVideoDuration();
        if (duration == 0) {
            return;
        }
        List<Section> sections = mView.getSectionList();
        String name = mAirWork.getName();
        if (trimStart == 0f && trimStop == 1f && (sections == null || sections.isEmpty())) {
            SharedPreferenceUtils.remove(getActivityStatusKey(name));
        } else {
            ActivityStatus status = new ActivityStatus();
            status.trimStart = trimStart;
            status.trimStop = trimStop;
            status.sections = sections;
            status.duration = duration;
            try {
                Gson gson = new Gson();
                String result = gson.toJson(status);
                SharedPreferenceUtils.setString(getActivityStatusKey(name), result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void resumeActivityStatus() {
        if (mAirWork != null) {
            String name = mAirWork.getName();
            String json = SharedPreferenceUtils.getString(getActivityStatusKey(name), "");
            if (!TextUtils.isEmpty(json)) {
                ActivityStatus status = null;
                try {
                    Gson gson = new Gson();
                    status = gson.fromJson(json, ActivityStatus.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (status != null) {
                    if (status.sections != null && !status.sections.isEmpty()) {
                        if (status.duration != 0) {
                            mView.resumeSeekBar(status.sections, status.trimStart, status.trimStop);
                            List<RecordItem> recordList = new ArrayList<RecordItem>();
                            for (Section section : status.sections) {
                                RecordItem item = new RecordItem();
                                item.setBegin((long) (section.getBegin() * status.duration));
                                item.setEnd((long) (section.getEnd() * status.duration));
                                item.setSpeed(section.getSpeed());
                                recordList.add(item);
                            }
                            mView.resumePlayer(recordList);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void dismissBulletTimeGuide(boolean checked) {
        // An unchecked box stores false, so checkGuide will not show the guide again; in both
        // cases the guide is hidden now.
        if (!checked) {
            SharedPreferenceUtils.setBoolean("show_bullet_time_guide", false);
        }
        mView.updateBulletTimeGuideVisible(false);
    }

    @Override
    public void openBulletTimeGuideUrl(Context context) {
        String url = getGuideUrl();
        Intent intent = new Intent();
        intent.setClass(context, WebviewActivity.class);
        intent.putExtra("webview_page_url", url);
        context.startActivity(intent);
    }

    @Override
    public void openBulletTimeTeachUrl(Context context) {
        // The analytics flag is true in both edit modes.
        UmengBulletTimeAnalytics.readToturial(mPageMode != MODE_PREVIEW);
        String url = getTeachUrl();
        Intent intent = new Intent();
        intent.setClass(context, WebviewActivity.class);
        intent.putExtra("webview_page_url", url);
        context.startActivity(intent);
    }

    @Override
    public void fixRecordEnd(long position, long duration) {
        sLogger.d("fixRecordEnd position = " + position);
        // Sets the current section's end to the given position as a fraction, e.g. 3000 of 8000
        // gives 0.375, and brings the progress and record UI to the same point.
        if (mCurrentSection != null) {
            sLogger.d("fixSection");
            mCurrentSection.setEnd(position * 1f / duration);
        }
        mView.updateProgress(position, duration);
        mView.updateRecordingUi(position * 1f / duration);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadCameraWorkResultEvent(AirDownloadCameraWorkResultEvent event) {
        // Only the tracked download is handled. On success the filter is saved and the now-local
        // work is played, and the ID is cleared whether the download worked or not.
        if (event.getEventId() == mDownloadEventId) {
            if (event.getErrorCode() == 0) {
                Insta360Log.d(TAG, "download success");
                mView.showDownloadFinish(true);
                mView.saveStyleFilter();
                play(mAirWork);
            } else {
                Insta360Log.d(TAG, "download failed");
                mView.showDownloadFinish(false);
            }
            mDownloadEventId = 0;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadCameraWorkProgressEvent(AirDownloadCameraWorkProgressEvent event) {
        if (event != null && event.getEventId() == mDownloadEventId) {
            mView.updateDownloadProgress(event.getProgress());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAirWorkValidChangeEvent(AirAirWorkValidChangeEvent event) {
        // Closes the screen when a successful event of this kind names this same AirWork instance
        // (matched by reference) and that work is no longer valid.
        if (event.getEventId() == -118) {
            if (event.getErrorCode() == 0) {
                AirWork deleteAirWork = event.getAirWork();
                if (mAirWork == deleteAirWork && !mAirWork.isValid()) {
                    mView.finishActivity();
                }
            }
        }
    }

    @Override
    public void onNewItem(AVFramePlayer.OperationMode mode, int currentPosition) {

    }

    @Override
    public void startChanged(AVFramePlayer.OperationMode mode) {
        Insta360Log.d(TAG, "startChanged + mode = " + mode.name());
        // Only recording starts a section; other operation modes leave mCurrentSection unchanged.
        if (mode == AVFramePlayer.OperationMode.Record) {
            mCurrentSection = mView.onRecordStart();
        }
    }

    @Override
    public void positionChanged(AVFramePlayer.OperationMode mode, long position, long duration) {
        if (mode == AVFramePlayer.OperationMode.Record) {
            // The position is clamped to trim stop, e.g. 7600 of 8000 is 0.95 and becomes 0.9 with
            // a trim stop of 0.9. The exact equality test below holds because the clamp assigns
            // that same value, and recording then ends as if the button had been released, with
            // the speed button disabled.
            float currentPosition = 1f * position / duration;
            if (currentPosition > mView.getTrimStopPosition()) {
                currentPosition = mView.getTrimStopPosition();
            }
            if (mCurrentSection != null) {
                mCurrentSection.setEnd(currentPosition);
            }
            if (currentPosition == mView.getTrimStopPosition()) {
                mView.recordToEndClearReleaseSpeedBtn();
                mView.updateSmootherPromptVisible(false);
                mView.stopRecord();
                mView.checkSection();
                mView.updateSpeedBtnEnable(false);
            }
            mView.updateRecordingUi(currentPosition);
        }
        // Progress is updated in every operation mode, not only while recording.
        mView.updateProgress(position, duration);
    }

    @Override
    public void stopChanged(AVFramePlayer.OperationMode mode, boolean finish, long position, long duration) {
        // Fixes the section's final end at the stop position, in the same way as fixRecordEnd.
        if (mode == AVFramePlayer.OperationMode.Record) {
            if (mCurrentSection != null) {
                mCurrentSection.setEnd(position * 1f / duration);
            }
            mView.updateProgress(position, duration);
            mView.updateRecordingUi(position * 1f / duration);
        }
    }


    private String getGuideUrl() {
        String url;
        // Picks the guide page by app language; any language other than the two listed gets the
        // default page.
        switch (AirLanguageManager.getInstance().getCurrentLanguage()) {
            case SIMPLIFIED_CHINESE:
                url = "https://swz.li/Qiob4";
                break;
            case JAPANESE:
                url = "https://swz.li/Qiob6";
                break;
            default:
                url = "https://swz.li/Qiob3";
                break;
        }
        return url;
    }

    private String getTeachUrl() {
        String url;
        // Picks the tutorial page by app language, with a single alternative to the default.
        switch (AirLanguageManager.getInstance().getCurrentLanguage()) {
            case SIMPLIFIED_CHINESE:
                url = "http://support.example/supportcourse?post_id=4493&name=one&tab_type=1&tab_name=Tutorial";
                break;
            default:
                url = "http://support.example/supportcourse?post_id=4495&name=one&tab_type=1&tab_name=Tutorial";
                break;
        }
        return url;
    }

    private void saveScreenShotCapture(Bitmap bitmap) {
        // The file name is the current time plus .jpg inside the screenshot folder of the current
        // storage path, and the folder is created first if it is missing.
        File file = new File(SystemUtils.getCurrentStoragePath()
                + AppConstants.Constants.DIR_MAIN_SCREEN_SHOT + System.currentTimeMillis() + ".jpg");
        File parentDir = file.getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            // Writes the JPEG at quality 100; success is reported only after the stream is closed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            onSaveScreenShotSuccess(file.getAbsolutePath());
        } catch (Exception e) {
            Insta360Log.e(TAG, e.getMessage());
            mView.showScreenShotFinish(false);
        } catch (Error e) {
            Insta360Log.e(TAG, e.getMessage());
            mView.showScreenShotFinish(false);
        }
    }

    private void onSaveScreenShotSuccess(String photoFileName) {
        // Wraps the saved photo in a new AirWork with a local work and adds it to the file
        // manager's category, then reports success.
        AirWork airWork = new AirWork();
        LocalWork localWork = new LocalWork(photoFileName);
        airWork.setLocalWork(localWork);
        AirFileManager.getInstance().addAirWorkToCategory(airWork);
        mView.showScreenShotFinish(true);
    }

    private void checkGuide() {
        // Defaults to true, so the guide shows until dismissed with its box unchecked.
        boolean show = SharedPreferenceUtils.getBoolean("show_bullet_time_guide", true);
        if (show) {
            mView.updateBulletTimeGuideVisible(true);
        }
    }

    private String getActivityStatusKey(String name) {
        // One saved state per work name, used by both the save and the restore path.
        return "bullet_time_" + name;
    }

    // Speed values shown in the UI are four times the real playback speed
    private float getRealSpeed(float speed) {
        // E.g. a UI speed of 2 becomes 0.5, and 0.5 becomes 0.125.
        return speed / 4.0f;
    }

    /**
     * The Gson-serialized edit state: trim points and section bounds are fractions of duration,
     * and duration is the value getVideoDuration returned when the state was saved.
     */
    private static class ActivityStatus {
        long duration;
        float trimStart;
        float trimStop;
        List<Section> sections;
    }
}

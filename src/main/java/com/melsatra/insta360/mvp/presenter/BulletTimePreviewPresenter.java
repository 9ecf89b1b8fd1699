/*
 * Presenter for a bullet-time preview screen: it rescales trimmed timeline sections for a seek
 * bar, and turns those sections plus an animation state into an export job handed to
 * AirExportManager. getPreviweSectionForSeekBar stores the original sections in mSectionList, and
 * export reads them through makeCaptureItem, so the seek-bar call must have run before an export
 * that passes an animation state. While exporting, a handler-driven OverAllFakeProgressRunnable
 * reports progress to the view, and the listener feeds real progress into it. start and destroy
 * register and unregister with EventBus so a matching validity event can close the screen.
 */
package com.melsatra.insta360.mvp.presenter;

import android.os.Handler;
import android.os.Message;

import com.melsatra.insta360.analytics.umeng.UmengBulletTimeAnalytics;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.event.AirAirWorkValidChangeEvent;
import com.melsatra.insta360.export.services.CaptureRequest;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.model.manager.AirExportManager;
import com.melsatra.insta360.model.manager.ExportParams;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.mvp.contract.IBulletTimePreviewContract;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.ui.freecapture.mode.ScreenResolution;
import com.melsatra.insta360.ui.freecapture.mode.Section;
import com.melsatra.insta360.util.AppConstants;
import com.melsatra.insta360.util.OverAllFakeProgressRunnable;
import com.melsatra.insta360.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BulletTimePreviewPresenter implements IBulletTimePreviewContract.Presenter {

    private final static String TAG = "BulletTimePreviewPresenter";

    private IBulletTimePreviewContract.View mView;
    private AirWork mAirWork;
    private OverAllFakeProgressRunnable mProgressRunnable;
    private List<CaptureRequest.CaptureItem> mCaptureItems = new ArrayList<>();
    private List<AnimationState> mAnimationStates = new ArrayList<>();
    private List<Section> mSectionList;
    private int mExportId;
    /**
     * Runs on the thread that created the presenter; progress messages carry a Float that goes
     * straight to the view. Other message types are consumed without action, and only a null
     * message returns false.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) {
                return false;
            }
            if (msg.what == OverAllFakeProgressRunnable.MSG_UPDATE_PROGRESS) {
                mView.updateExportProgress((Float) msg.obj);
            }
            return true;
        }
    });

    public BulletTimePreviewPresenter(IBulletTimePreviewContract.View view, AirWork airWork) {
        mView = view;
        mAirWork = airWork;
    }

    @Override
    public void start() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void play(AirWork airWork) {
        mView.play(airWork);
    }

    @Override
    public ArrayList<Section> getPreviweSectionForSeekBar(ArrayList<Section> origSection,
                                                          float trimStartPos,
                                                          float trimStopPos) {
        // Stored before any checks, even when null or empty, so later exports use the untrimmed
        // original sections rather than the rescaled copies returned here.
        mSectionList = origSection;
        ArrayList<Section> sectionList = new ArrayList<>();
        if (origSection == null || origSection.isEmpty()) {
            return sectionList;
        }
        // For the full range the caller gets the original list itself back, not clones.
        if (trimStartPos == 0 && trimStopPos == 1) {
            sectionList = origSection;
        } else {
            // Each section keeps its length scaled by the trim window and is laid back to back
            // from 0. Example: trim 0.2 to 0.7 gives rate 2, so sections of length 0.1 and 0.4
            // become [0, 0.2] and [0.2, 1.0].
            float rate = 1 / (trimStopPos - trimStartPos);
            float position = 0;
            for (Section item : origSection) {
                Section section = item.clone();
                float length = (section.getEnd() - section.getBegin());
                section.setBegin(position);
                position += length * rate;
                section.setEnd(position);
                sectionList.add(section);
            }
        }
        return sectionList;
    }

    @Override
    public void export(long origVideoDuration, final String url, AnimationState animationState) {
        UmengBulletTimeAnalytics.clickSaveBtn(origVideoDuration);

        mView.showExportDialog();
        final String sourcePath = url;
        // Takes the last path segment and drops its extension, so "/a/b/clip.insv" gives "clip";
        // the segment needs a dot for the substring to succeed.
        String[] splits = sourcePath.split("/");
        String sourceName = splits[splits.length - 1];
        sourceName = sourceName.substring(0, sourceName.lastIndexOf("."));
        File file = new File(SystemUtils.getCurrentStoragePath() + AppConstants.Constants.DIR_MAIN_BULLET_TIME_EXPORT);
        if (!file.exists()) {
            file.mkdirs();
        }
        String timeStamp = String.valueOf(System.currentTimeMillis());
        // The millisecond timestamp in parentheses keeps repeated exports of one source under
        // different names.
        final String exportPath = SystemUtils.getCurrentStoragePath() + AppConstants.Constants.DIR_MAIN_BULLET_TIME_EXPORT + sourceName + "(" + timeStamp + ")" + ".mp4";
        file = new File(exportPath);
        if (file.exists()) file.delete();

        ExportParams exportParams = new ExportParams();
        exportParams.mExportType = ExportParams.ExportType.BULLET_TIME;
        exportParams.mSourcePath = url;
        exportParams.mTargetPath = exportPath;
        // Capture items are rebuilt on every export from the current sections and view; a null
        // animation state leaves both lists empty.
        mCaptureItems = new ArrayList<>();
        mAnimationStates = new ArrayList<>();
        makeCaptureItem(origVideoDuration, animationState);
        exportParams.mCaptureItems = mCaptureItems;
        exportParams.mAnimationStates = mAnimationStates;
        ScreenResolution resolution = ScreenResolution._16X9;
        // Compared by identity with the singleton, so only a filter other than that instance is
        // passed on.
        if (mAirWork.getStyleFilter() != StyleFilterOriginal.getInstance()) {
            exportParams.mStyleFilter = mAirWork.getStyleFilter();
        }
        if (mAirWork.getBeautyFilterLevel() > 0) {
            exportParams.mBeautyFilterLevel = mAirWork.getBeautyFilterLevel();
        }
        exportParams.mGps = mAirWork.getGps();

        // Kept so exportCancel can stop this same export.
        mExportId = FrameworksApplication.getInstance().getEventId();
        AirExportManager.getInstance().startExport(mExportId, exportParams, new AirExportManager.ExportListener() {
            @Override
            public void onComplete(int inputId, String outputPath) {
                mView.updateExportStatus(true, exportPath);
            }

            @Override
            public void onError(int inputId, int error) {
                Insta360Log.e(TAG, "Export Failed : " + error);
                if (mHandler != null) {
                    // Clears the fake progress runnable so the bar stops before the failure is
                    // shown.
                    mHandler.removeCallbacksAndMessages(null);
                }
                mView.updateExportStatus(false, "" + error);
            }

            @Override
            public void onProgress(int inputId, int progress) {

                if (mProgressRunnable != null) {
                    // The manager reports percent; the runnable takes a 0 to 1 fraction, so 45
                    // becomes 0.45. Updates that arrive before the runnable is created below are
                    // dropped or go to the previous export's runnable.
                    mProgressRunnable.setRealProgress(progress / 100f);
                }
            }

            @Override
            public void onCancel(int inputId) {

            }

            @Override
            public void onFileSizeChanged(int inputId, String filePath, long fileSize) {
            }
        });
        mProgressRunnable = new OverAllFakeProgressRunnable(mHandler);
        // Removes any runnable still posted from an earlier export before starting the new one.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(mProgressRunnable);
    }

    @Override
    public void exportCancel() {
        // Progress updates are stopped first so none reach the view after it shows the cancel
        // state.
        mHandler.removeCallbacksAndMessages(null);
        mView.exportCancel();
        AirExportManager.getInstance().stopExport(mExportId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAirWorkValidChangeEvent(AirAirWorkValidChangeEvent event) {
        // Only successful events with this id are handled, and the work is matched by identity,
        // not equality.
        if (event.getEventId() == -118 && event.getErrorCode() == 0) {
            if (mAirWork == event.getAirWork() && !mAirWork.isValid()) {
                mView.finishActivity();
            }
        }
    }

    /**
     * Turns each stored section's 0 to 1 positions into absolute times and records the earliest
     * start and latest end. Example: sections [0.1, 0.3] and [0.3, 0.6] with a 10000 duration give
     * items 1000 to 3000 and 3000 to 6000, so the span is 1000 to 6000.
     */
    private void makeCaptureItem(long origVideoDuration, AnimationState animationState) {
        if (animationState == null) {
            return;
        }
        long startPosition = Long.MAX_VALUE;
        long stopPosition = 0;
        for (Section item : mSectionList) {
            CaptureRequest.CaptureItem captureItem = new CaptureRequest.CaptureItem();
            captureItem.startTime = (long) (item.getBegin() * origVideoDuration);
            captureItem.endTime = (long) (item.getEnd() * origVideoDuration);
            captureItem.playbackSpeed = item.getSpeed();
            captureItem.enableOST = false;
            if (captureItem.startTime < startPosition) {
                startPosition = captureItem.startTime;
            }
            if (captureItem.endTime > stopPosition) {
                stopPosition = captureItem.endTime;
            }
            mCaptureItems.add(captureItem);
        }

        // Two clones of the same state pin the camera animation at the span's first and last
        // times, so the view stays unchanged across the export.
        AnimationState start = animationState.clone();
        start.setTime(startPosition);
        AnimationState end = animationState.clone();
        end.setTime(stopPosition);
        mAnimationStates.add(start);
        mAnimationStates.add(end);
    }
}

/*
 * Drives a free-capture preview screen. The constructor binds the view, reads its Bundle and hands
 * that Bundle to a FreeCapturePreviewPlayerView, whose callbacks come back here and are forwarded
 * to the view. start subscribes to EventBus so that an invalidated AirWork closes the screen, and
 * destroy unsubscribes and drops pending handler work. export builds ExportParams from the
 * player's save data and the AirWork, then starts AirExportManager. While the export runs, a fake
 * progress runnable, fed with the real progress, updates the dialog.
 */
package com.melsatra.insta360.mvp.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.melsatra.insta360.analytics.umeng.UmengFreeCaptureAnalytics;
import com.melsatra.insta360.event.AirAirWorkValidChangeEvent;
import com.melsatra.insta360.export.services.CaptureRequest;
import com.melsatra.insta360.export.services.ExportManager;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.model.manager.AirExportManager;
import com.melsatra.insta360.model.manager.ExportParams;
import com.melsatra.insta360.model.manager.ExportUtils;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.mvp.contract.IFreeCapturePreviewContract;
import com.melsatra.insta360.ui.freecapture.mode.Music;
import com.melsatra.insta360.ui.freecapture.mode.MusicConfig;
import com.melsatra.insta360.ui.freecapture.mode.ScreenResolution;
import com.melsatra.insta360.ui.freecapture.mode.Section;
import com.melsatra.insta360.ui.freecapture.utils.MusicChooseLocalConfig;
import com.melsatra.insta360.ui.view.player.FreeCapturePreviewPlayerView;
import com.melsatra.insta360.util.AppConstants;
import com.melsatra.insta360.util.OverAllFakeProgressRunnable;
import com.melsatra.insta360.util.SystemUtils;

import discreteseekbar.DiscreteSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FreeCapturePreviewPresenter implements IFreeCapturePreviewContract.PreviewPresenter, FreeCapturePreviewPlayerView.OnFreeCapturePreviewCallback {

    private IFreeCapturePreviewContract.PreviewView mView;
    private FreeCapturePreviewPlayerView mFragment;
    private AirWork mAirWork;
    private ExportManager mExportManager;
    // 真正页面接收到的数据
    private Bundle mBundle;

    private int mExportEventId;
    private OverAllFakeProgressRunnable mProgressRunnable;
    /**
     * Lowest playback speed seen in capture items, starting at 1. Only makeCaputreItem changes it,
     * and only ever lowers it; export reads it when it picks the frame rate.
     */
    private float mMinSpeed = 1f;

    /**
     * Bound to the looper of the thread that builds the presenter. The fake progress runnable
     * posts MSG_UPDATE_PROGRESS here, with a Float in obj that goes to the export dialog.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) {
                return false;
            }
            // 假进度更新
            if (msg.what == OverAllFakeProgressRunnable.MSG_UPDATE_PROGRESS) {
                mView.setDialogProgressValue((float) msg.obj);
            }
            return true;
        }
    });

    public FreeCapturePreviewPresenter(IFreeCapturePreviewContract.PreviewView view, AirWork airWork) {
        mView = view;
        mAirWork = airWork;
        view.setPresenter(this);

        mBundle = view.getBundleData();

        //初始化播放器
        mFragment = new FreeCapturePreviewPlayerView((Context) view);//需要用activity的context
        mFragment.setOnPreviewCallback(this);
        //数据传递
        mFragment.setPlayerData(mBundle);

        mExportManager = new ExportManager(FrameworksApplication.getInstance());
    }

    @Override
    public void start() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAirWorkValidChangeEvent(AirAirWorkValidChangeEvent event) {
        // Closes only when the event id is -118, the error code is 0, the event refers to this
        // exact AirWork instance (reference comparison), and that work is now invalid.
        if (event.getEventId() == -118 && event.getErrorCode() == 0
                && mAirWork == event.getAirWork() && !mAirWork.isValid()) {
            mView.finishActivity();
        }
    }

    @Override
    public FreeCapturePreviewPlayerView getPlayerView() {
        return mFragment;
    }

    @Override
    public void setAudioMixtureVisiable() {
        // Looks up the locally saved music in the asset config. Position 0 means no background
        // music, so the mix control is hidden; any other position leaves visibility unchanged.
        MusicConfig musicConfig = MusicConfig.createFromAssets(FrameworksApplication.getInstance(), "musicpoints/config.xml");
        Music music = MusicChooseLocalConfig.getMusicFromLocal();
        int selectPosition = musicConfig.getMusicPosition(music);
        if (selectPosition == 0) {//不选bgm
            mView.setAudioMixtureVisiable(View.GONE);
        }
    }

    @Override
    public void setFcSeekbar() {
        // 赋值
        mView.setFcSeekbar(getSections());
    }

    /**
     * Rescales the Bundle's sections into fractions of the total length, working on clones. For
     * example, durations 2, 3 and 5 sum to 10, giving ranges 0–0.2, 0.2–0.5 and 0.5–1.0. A missing
     * "sections" entry throws NullPointerException in the loop. An empty list returns empty.
     */
    public ArrayList<Section> getSections() {
        ArrayList<Section> sections = (ArrayList<Section>) mBundle.getSerializable("sections");
        // 总长
        float sumDuration = 0;
        for (Section section : sections) {
            sumDuration += section.getDuration();
        }
        // 预览用，需要从0开始重新对 Section 中的 begin end 赋值
        // arc,使用 arc 乘以视频预览 总的毫秒时长 得到当前时间点
        ArrayList<Section> previewSections = new ArrayList<>();
        float begin = 0;
        for (Section se : sections) {
            Section section = se.clone();
            float weight = section.getDuration() / sumDuration;
            section.setBegin(begin);
            section.setEnd(begin + weight);
            // Each end becomes the next begin, so the ranges are contiguous and the last one ends
            // at 1, up to float rounding.
            begin = section.getEnd();
            previewSections.add(section);
        }
        return previewSections;
    }

    @Override
    public void onProgressChange(DiscreteSeekBar seekbar, int progress) {
        // The view turns seekbar progress into a weight. That weight is applied live to the
        // player's BGM control and then persisted through MusicChooseLocalConfig.
        float value = mView.onProgressChange(seekbar, progress);
        // 回调给播放器
        mFragment.getAVFramePlayer().getINSBGMControler().setWeight(value);

        MusicChooseLocalConfig.save(value);
    }

    /**
     * 开始导出视频
     */
    @Override
    public void export() {
        // 跟踪保存视频
        trackSave(mBundle);

        mView.export();

        // Keeps the last path segment and cuts it at the last dot. A name with no dot makes
        // lastIndexOf return -1, and substring then throws.
        String[] filePathSplits = mBundle.getString("pano_fragment_source_file_path").split("/");
        String fileName = filePathSplits[filePathSplits.length - 1];
        fileName = fileName.substring(0, fileName.lastIndexOf("."));

        // 设置文件路径
        File exportDir = new File(SystemUtils.getCurrentStoragePath() + AppConstants.Constants.DIR_MAIN_FREE_CAPTURE_EXPORT);
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        int EXPORT_PATH_START_NUM = 200;
        // 避免文件名重复
        int suffix = 0;
        // Scans numbers 1 to 199 and keeps the highest one whose file exists, so the new file
        // takes the next number. For example, with name(1) and name(3) present, suffix is 3 and
        // the export goes to name(4).mp4; gaps are not reused.
        for (int i = 1; i < EXPORT_PATH_START_NUM; i++) {
            String tempPath = SystemUtils.getCurrentStoragePath() + AppConstants.Constants.DIR_MAIN_FREE_CAPTURE_EXPORT + fileName + "(" + i + ").mp4";
            File tempFile = new File(tempPath);
            if (tempFile.exists()) {
                suffix = i;
            }
        }
        String exportPath = SystemUtils.getCurrentStoragePath() + AppConstants.Constants.DIR_MAIN_FREE_CAPTURE_EXPORT + fileName + "(" + (suffix + 1) + ").mp4";

        File exportFile = new File(exportPath);
        // The scan stops at 199, so name(200).mp4 can already exist here; deleting it lets the
        // export replace it.
        if (exportFile.exists()) {
            exportFile.delete();
        }

        // Source path, sections and BGM settings come from the player's current save data, not
        // from mBundle.
        Bundle bundle = mFragment.getSaveData();

        ExportParams exportParams = new ExportParams();
        exportParams.mExportType = ExportParams.ExportType.FREE_CAPTURE;
        exportParams.mSourcePath = bundle.getString("pano_fragment_source_file_path");
        exportParams.mTargetPath = exportPath;
        exportParams.mAnimationStates = (List) bundle.getSerializable("animationStates");
        exportParams.mCaptureItems = makeCaputreItem(bundle);
        exportParams.mBgmUrl = bundle.getString("bgmUrl");
        exportParams.mBgmOffset = bundle.getLong("bgmOffset");
        exportParams.mBgmWeight = bundle.getFloat("bgmWeight");
        exportParams.mGps = mAirWork.getGps();
        // Exports at 60 fps only when the source is at least 55 fps and no section is slower than
        // 0.9x. mMinSpeed was just updated by the makeCaputreItem call above, so a 60 fps source
        // with a 0.5x section exports at 30.
        if (mAirWork.getFps() >= 55 && mMinSpeed > 0.9) {
            exportParams.mFrameRate = 60;
        } else {
            exportParams.mFrameRate = 30;
        }
        // The style filter is passed only when it is not the original singleton (reference
        // comparison). The beauty level is passed only when it is positive.
        if (mAirWork.getStyleFilter() != StyleFilterOriginal.getInstance()) {
            exportParams.mStyleFilter = mAirWork.getStyleFilter();
        }
        if (mAirWork.getBeautyFilterLevel() > 0) {
            exportParams.mBeautyFilterLevel = mAirWork.getBeautyFilterLevel();
        }
        exportParams.mStickerInfo = ExportUtils.getStickerInfoFromAirWork(mAirWork);

        ScreenResolution screenResolution = (ScreenResolution) bundle.getSerializable("screenResolution");
        // 9:16 uses a 3413x1920 frame and any other value uses 1920x1080; the crop rect is then
        // derived from those sizes. A missing screenResolution reaches the else branch and throws
        // at getRect.
        if (screenResolution == ScreenResolution._9X16) {
            exportParams.mHeight = 1920;
            exportParams.mWidth = 3413;
        } else {
            exportParams.mWidth = 1920;
            exportParams.mHeight = 1080;
        }
        exportParams.mCropRect = screenResolution.getRect(exportParams.mWidth, exportParams.mHeight);

        // The id is kept so exportCancel can stop this export.
        mExportEventId = FrameworksApplication.getInstance().getEventId();
        AirExportManager.getInstance().startExport(mExportEventId, exportParams, new AirExportManager.ExportListener() {
            @Override
            public void onProgress(int id, int progress) {
                if (mProgressRunnable != null) {
                    // Real progress of 0–100 is scaled to 0–1, so 45 becomes 0.45. It is ignored
                    // while no runnable has been assigned.
                    mProgressRunnable.setRealProgress(progress / 100f);
                }
            }

            @Override
            public void onFileSizeChanged(int id, String path, long fileSize) {

            }

            @Override
            public void onCancel(int id) {

            }

            @Override
            public void onError(int id, int code) {
                if (mHandler != null) {
                    // Removing the handler's callbacks stops the fake progress runnable before the
                    // failure is shown.
                    mHandler.removeCallbacksAndMessages(null);
                }
                mView.setExportFail(code);
            }

            @Override
            public void onComplete(int id, String path) {
                // Reports the exportPath computed above rather than the path argument.
                mView.setExportSucess(exportPath);
            }
        });
        // Assigned after startExport, then posted so it begins feeding MSG_UPDATE_PROGRESS to the
        // handler.
        mProgressRunnable = new OverAllFakeProgressRunnable(mHandler);
        mHandler.post(mProgressRunnable);
    }

    @Override
    public void exportCancel() {
        if (mHandler != null) {
            // Pending progress work is dropped first so the dialog stops updating. The export is
            // then stopped using the id saved in export.
            mHandler.removeCallbacksAndMessages(null);
        }
        mView.exportCancel();
        AirExportManager.getInstance().stopExport(mExportEventId);
    }

    @Override
    public void exportManagerRegister() {
        mExportManager.register();
    }

    @Override
    public void exportManagerUnregister() {
        mExportManager.unregister();
    }

    @Override
    public void pressBackBtn(boolean isExportDialogShowing) {
        // Back during an export cancels it instead of leaving the screen.
        if (isExportDialogShowing) {
            exportCancel();
        } else {
            mView.finishActivity();
        }
    }

    /********************************** 以下为页面间接收、传递：数据传递、播放器状态传递、播放器播放回调 **********************************/
    @Override
    public void setAudioProgress() {
        // These player callbacks are forwarded to the view unchanged.
        mView.setAudioProgress();
    }

    @Override
    public void setThumbValue(float thumbvalue) {
        mView.setThumbValue(thumbvalue);
    }

    @Override
    public void setTimeProgress(long currentPosition, long duration) {
        mView.setTimeProgress(currentPosition, duration);
    }

    /********************************** allin、导出 **********************************/
    private List<CaptureRequest.CaptureItem> makeCaputreItem(Bundle bundle) {
        // Multiplies each section's begin and end by videoDuration and truncates to long. For
        // example, 0.2 and 0.5 with a duration of 10000 give an item from 2000 to 5000. A missing
        // "sections" entry throws NullPointerException.
        long videoDuration = bundle.getLong("videoDuration");
        List<Section> sections = (List<Section>) bundle.getSerializable("sections");
        List<CaptureRequest.CaptureItem> captureItems = new ArrayList<>();
        for (Section section : sections) {
            CaptureRequest.CaptureItem captureItem = new CaptureRequest.CaptureItem();
            captureItem.startTime = (long) (section.getBegin() * videoDuration);
            captureItem.endTime = (long) (section.getEnd() * videoDuration);
            captureItem.playbackSpeed = section.getSpeed();
            if (captureItem.playbackSpeed < mMinSpeed) {
                mMinSpeed = (float) captureItem.playbackSpeed;
            }
            captureItem.enableOST = true;
            captureItems.add(captureItem);
        }
        return captureItems;
    }

    /********************************** 友盟统计 **********************************/
    private void trackSave(Bundle bundle) {
        List<Section> sections = (List<Section>) bundle.getSerializable("sections");
        // Tracking is skipped when there are no sections. recordDuration is divided by 1000 and
        // rounded, so 12600 becomes 13.
        if (sections != null) {
            UmengFreeCaptureAnalytics.saveVideo(
                    sections.size(),
                    Math.round(bundle.getLong("recordDuration") / 1000.0f),
                    getPlayerView().getMusicName()
            );
        }
    }
}

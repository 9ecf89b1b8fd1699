/*
 * Drives one share of a single work as a step machine: goOn runs the step stored in
 * mShareParams.mShareStep, and each step either calls a manager directly or waits for an EventBus
 * result event that picks the next step. The full path requests an upload key, checks the Aliyun
 * server, exports each share item in order, uploads them, creates a post, remuxes the original
 * item when needed and finally hands off to the share target. Export and upload walk the same item
 * array through mExportIndex and mUploadIndex, so an upload can start on a file that is still
 * being exported. When the insta server upload is optional, failures of its steps are reported and
 * skipped instead of ending the share. Export, upload and share progress feed a fake progress
 * runnable whose handler messages become overall progress events, and any nonzero overall result
 * calls stop().
 */
package com.melsatra.insta360one.ui.share.single;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.melsatra.arcompose.ReMuxer;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360one.analytics.umeng.UmengSharePageAnalytics;
import com.melsatra.insta360one.event.AirShareCheckAliyunResultEvent;
import com.melsatra.insta360one.event.AirShareCreatePostEvent;
import com.melsatra.insta360one.event.AirShareProgressEvent;
import com.melsatra.insta360one.event.AirShareRequestUploadKeyResultEvent;
import com.melsatra.insta360one.event.AirShareResultEvent;
import com.melsatra.insta360one.event.AirShareSingleExportSuccessEvent;
import com.melsatra.insta360one.event.AirShareSingleOverAllProgressEvent;
import com.melsatra.insta360one.event.AirShareSingleOverAllResultEvent;
import com.melsatra.insta360one.event.AirShareSingleUploadToInstaServerOptionalResultEvent;
import com.melsatra.insta360one.event.AirUploadAppendResultEvent;
import com.melsatra.insta360one.event.AirUploadProgressEvent;
import com.melsatra.insta360one.event.ConvertFormatEvent;
import com.melsatra.insta360one.model.api.airresult.CreatePostResultData;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirExportManager;
import com.melsatra.insta360one.model.manager.AirFileManager;
import com.melsatra.insta360one.model.manager.AirShareManager;
import com.melsatra.insta360one.model.manager.AirUploadManager;
import com.melsatra.insta360one.model.manager.ExportParams;
import com.melsatra.insta360one.model.manager.UploadParams;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.model.manager.model.LocalWork;
import com.melsatra.insta360one.model.share.ShareItem;
import com.melsatra.insta360one.model.share.ShareParams;
import com.melsatra.insta360one.model.share.ShareType;
import com.melsatra.insta360one.model.share.ShareUtils;
import com.melsatra.insta360one.model.share.item.ShareItemSingleCover;
import com.melsatra.insta360one.model.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360one.model.share.platform.FBGraphAPIManager;
import com.melsatra.insta360one.model.share.target.ShareTarget;
import com.melsatra.insta360one.model.share.target.ShareTarget_Facebook;
import com.melsatra.insta360one.util.AirDBHelper;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.Mp4FormatConvertUtil;
import com.melsatra.insta360one.util.OverAllFakeProgressRunnable;
import com.melsatra.insta360one.util.SystemUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareExportController{
    private Activity mActivity;
    private ShareTarget mShareTarget;
    private ShareType mShareType;
    private ShareParams mShareParams;
    /**
     * Id of the current run; each EventBus subscriber below ignores events with another id, and
     * stop() sets it to -2 so results still in flight for a stopped run are dropped.
     */
    private int mEventId;
    private static Logger sLogger = Logger.getLogger(ShareExportController.class);
    /**
     * Replaced by a new instance on each startOverAllFakeProgressRunnable call and null until the
     * first start(), which is why the progress setters check it for null.
     */
    private OverAllFakeProgressRunnable mOverAllFakeProgressRunnable;
    /**
     * Latest measured progress of the stage being shown: a 0 to 1 fraction from estimated export
     * or upload sizes, or the raw value of a share progress event.
     */
    private float mRealProgress;

    /**
     * Milliseconds with -1 meaning unset; startExport and startUpload set the start times once per
     * run, and stop() and optional step results reset all four to -1.
     */
    private long mStartExportTime = -1, mEndExportTime = -1, mStartUploadTime = -1, mEndUploadTime = -1;
    /**
     * Kept so stopConvertFormat can cancel a running remux; set only when TO_CONVERT_FORMAT finds
     * the original item needs fragment format.
     */
    private ReMuxer mReMuxer;//转封装相关
    /**
     * One listener serves every item; its callbacks refer to the item at mExportIndex, and
     * onFileSizeChanged lets upload begin while that file is still growing.
     */
    private AirExportManager.ExportListener mExportListener = new AirExportManager.ExportListener() {
        @Override
        public void onComplete(int eventId, String targetPath) {
            // The output is registered with AirFileManager as a new AirWork before
            // onShareItemExported marks the item done and moves on.
            sLogger.d(getLogPrefix() + "export success");
            AirWork airWork = new AirWork();
            airWork.setLocalWork(new LocalWork(targetPath));
            AirFileManager.getInstance().addAirWorkToCategory(airWork);

            onShareItemExported();
        }

        @Override
        public void onCancel(int eventId) {
            sLogger.d(getLogPrefix() + "export fail or cancel");
            // A cancelled export ends the whole share with code -11001; mEventId is read here,
            // before stop() sets it to -2, so the result still carries this run's id.
            sendAirShareSingleOverAllResultEvent(mEventId, -11001, 0, null);
        }

        @Override
        public void onError(int eventId, int errorCode) {
            sLogger.d(getLogPrefix() + "export fail or cancel");
            // An export error ends the share with code -11000 and the exporter's own code as the
            // error detail.
            sendAirShareSingleOverAllResultEvent(mEventId, -11000, errorCode, null);
        }

        @Override
        public void onProgress(int eventId, int progress) {
            // Applied only while export is the stage that drives the shown progress; upload and
            // share progress come through their own events.
            if (ShareUtils.isApplyCurrentProgressType(mShareParams, mShareTarget, mShareType, ShareUtils.ProgressType.EXPORT)) {
                long curSize = getCurSize(mShareParams, progress);//预估大小
                long totalSize = getTotalSize(mShareParams);
                // Fraction of estimated bytes, e.g. two items of 100 and 300 counted, the second
                // at 50 percent: (100 + 150) / 400 = 0.625.
                mRealProgress = (float) curSize / totalSize;
                if (mOverAllFakeProgressRunnable != null) {
                    mOverAllFakeProgressRunnable.setRealProgress(mRealProgress);
                }
            }
        }

        @Override
        public void onFileSizeChanged(int eventId, String path, long size) {
            sLogger.d("trigger upload for export file change");
            // Fires as the export file grows and tries to send the bytes written so far for the
            // item at mUploadIndex, which is how upload overlaps export.
            startUpload();
        }
    };

    /**
     * Bound to the looper of the thread that creates the controller; a message with what 65281
     * carries a Float that is reposted as the overall progress.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 65281:
                    sendAirShareSingleOverAllProgressEvent(mEventId, (Float) message.obj);
                    break;
            }
            return true;
        }
    });

    // 构造方法
    public ShareExportController(Activity activity, ShareTarget shareTarget, ShareType shareType, ShareParams shareParams){
        mActivity = activity;
        mShareTarget = shareTarget;
        mShareType = shareType;
        mShareParams = shareParams;
        // Registers at once for the result events below; destroy() has to be called to unregister,
        // or EventBus keeps a reference to this controller.
        EventBus.getDefault().register(this);
    }

    public void destroy(){
        // Drops every pending message and runnable of the handler, including the fake progress;
        // running export, upload or share is stopped only by stop().
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
    }
    private String getLogPrefix(){
        // Shows the step and both indexes, so interleaved export and upload logs can be followed.
        return "Status: " + mShareParams.mShareStep.toString() + ", "
                + "ExportIndex: " + mShareParams.mExportIndex + ", "
                + "mUploadIndex: " + mShareParams.mUploadIndex + ". ";
    }

    public void start(int eventId) {
        // Resumes from the step already stored in mShareParams, together with its export and
        // upload indexes, instead of always from the first step.
        mEventId = eventId;
        // The old runnable's real progress is zeroed before startOverAllFakeProgressRunnable
        // replaces it.
        mRealProgress = 0;
        if (mOverAllFakeProgressRunnable != null) {
            mOverAllFakeProgressRunnable.setRealProgress(mRealProgress);
        }
        startOverAllFakeProgressRunnable();

        goOn(mShareParams.mShareStep);

    }

    /**
     * 根据 shareStep 执行对应的步骤
     */
    private void goOn(ShareParams.ShareStep shareStep) {
        // Stored first, so getLogPrefix, onShareItemUploaded and a later start() all see the step
        // being run.
        mShareParams.mShareStep = shareStep;
        switch (mShareParams.mShareStep) {
            case TO_REQUEST_UPLOAD_KEY: {
                if (isNeedUploadToInstaServer()) {
                    sLogger.d(getLogPrefix() + "goOn(): requestUploadKey");
                    // The file is named by getFileNameMd5 of the first share item and the image
                    // cache key of the work's URL; the answer arrives in
                    // onAirShareRequestUploadKeyResultEvent.
                    AirUploadManager.getInstance().requestUploadKey(mEventId,
                            new String[]{ShareUtils.getFileNameMd5(mShareType, mShareParams.mShareItems[0], ImageFetcher.getInstance().getFileKey(mShareParams.mAirWork.getWorkByPriority().getUrl()))});
                    //360video umeng
                    if (mShareParams.mAirWork.isVideo() && mShareType == ShareType.PANORAMA360) {
                        UmengSharePageAnalytics.countSharePagePanoVideoUploading(mShareTarget.getId(), (int) mShareParams.mAirWork.getDuration());
                    }
                } else {
                    sLogger.d(getLogPrefix() + "goOn(): ShareStep to TO_EXPORT");
                    // Without an insta server upload, the key request and server check are skipped
                    // and export starts at once through recursion.
                    goOn(ShareParams.ShareStep.TO_EXPORT);
                }
                //FB umeng
                if (mShareTarget.getId().equals("facebook")
                        && mShareParams.mAirWork.isVideo() && !mShareParams.mAirWork.isUnPanorama()) {
                    //facebook 360视频
                    if (mShareType == ShareType.PANORAMA360) {
                        // These Facebook counts run in both branches above, so with the skip
                        // branch they run after export has already been started.
                        UmengSharePageAnalytics.countSharePageFbPanoVideoUploading(mShareTarget.getId(), (int) mShareParams.mAirWork.getDuration());
                        //小行星
                    } else if (mShareType == ShareType.LITTLE_STAR) {
                        String ratio = mShareParams.mRatioWidth + "x" + mShareParams.mRatioHeight;
                        UmengSharePageAnalytics.countSharePageFbWideAngleVideoUploading(mShareTarget.getId(), (int) mShareParams.mAirWork.getDuration(), ratio);
                    }
                }
                break;
            }

            case TO_CHECK_ALIYUN_SERVER: {
                sLogger.d(getLogPrefix() + "goOn(): checkAliyunServer");
                // Checks the upload storage received with the key; the answer arrives in
                // onAirShareCheckAliyunResultEvent.
                AirUploadManager.getInstance().checkAliyunServer(mEventId, mShareParams.mUploadStorage);
                break;
            }

            case TO_EXPORT: {
                sLogger.d(getLogPrefix() + "goOn(): startExport");
                startExport();
                break;
            }

            case TO_UPLOAD: {
                sLogger.d(getLogPrefix() + "goOn(): startUpload");
                startUpload();
                break;
            }

            case TO_CREATE_POST: {
                sLogger.d(getLogPrefix() + "goOn(): createPost");
                // The post result arrives in onAirShareCreatePostEvent, which fills the share link
                // fields.
                AirShareManager.getInstance().createPost(mEventId, mShareTarget, mShareType, mShareParams);
                break;
            }

            case TO_CONVERT_FORMAT: {
                // Only the ShareItemSingleOriginal item can be remuxed; getShareItem picks it from
                // the array by class.
                ShareItem shareItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, mShareParams.mShareItems);
                //whether needFragmentFormat
                if (ShareUtils.isNeedFragmentFormat(shareItem.mTargetPath, shareItem.needUpload)) {
                    sLogger.d(getLogPrefix() + "goOn(): convertFormat");
                    // Source and target are the same path, so the file is converted in place;
                    // completion arrives as a ConvertFormatEvent, and the last flag is true only
                    // for PANORAMA360.
                    mReMuxer = Mp4FormatConvertUtil.convertFormat(mEventId, shareItem.mTargetPath, shareItem.mTargetPath,
                            mShareType == ShareType.PANORAMA360);
                } else {
                    sLogger.d(getLogPrefix() + "goOn(): ShareStep to TO_SHARE");
                    // No remux needed, so sharing starts directly.
                    goOn(ShareParams.ShareStep.TO_SHARE);
                }
                break;
            }

            case TO_SHARE: {
                sLogger.d(getLogPrefix() + "goOn(): startShare");
                startShare();
                break;
            }

            default:
                break;
        }
    }

    public void stop() {
        // Every stage is stopped whichever one is running, then mEventId becomes -2 so results
        // still in flight fail each subscriber's id check.
        stopExport();
        stopUpload();
        stopShare();
        stopOverAllFakeProgressRunnable();
        stopConvertFormat();
        mEventId = -2;

        mStartExportTime = -1;
        mStartUploadTime = -1;
        mEndExportTime = -1;
        mEndUploadTime = -1;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareRequestUploadKeyResultEvent(AirShareRequestUploadKeyResultEvent event) {
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0: {
                    sLogger.d(getLogPrefix() + "request upload key success, UploadItem.exist " + event.getUploadItem().exist);
                    // Storage and upload item from the server are used later by checkAliyunServer
                    // and by getUploadUrl in startUpload.
                    mShareParams.mUploadStorage = event.getUploadStorage();
                    mShareParams.mUploadItem = event.getUploadItem();
                    // When the server already holds the file, only the cover item is still
                    // uploaded, and unless the share way is RESOURCE the original item is not
                    // exported either.
                    if (mShareParams.mUploadItem.exist) {
                        if (ShareUtils.getShareWay(mShareTarget, mShareType, mShareParams.mAirWork) != ShareUtils.ShareWay.RESOURCE) {
                            ShareUtils.getShareItem(ShareItemSingleOriginal.class, mShareParams.mShareItems).needExport = false;
                        }
                        for (ShareItem shareItem :
                                mShareParams.mShareItems) {
                            if (!(shareItem instanceof ShareItemSingleCover)) {
                                shareItem.needUpload = false;
                            }
                        }
                    }

                    // The API cover is needed to build upload URLs; a successful key request is
                    // always followed by the server check.
                    mShareParams.mCover = event.getApiCover();
                    goOn(ShareParams.ShareStep.TO_CHECK_ALIYUN_SERVER);
                    break;
                }

                default: {
                    //optional - 上传到服务器
                    if (ShareUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
                        // Optional case: reporting the failure also sets
                        // mUploadToInstaServerOptionalAndFail, so later uploads are skipped and
                        // the share continues with export.
                        sLogger.d(getLogPrefix() + "request upload key fail (upload to insta server optional, skip)");
                        sendAirShareSingleUploadToInstaServerOptionalResultEvent(event.getEventId(), event.getErrorCode(),
                                event.getError());
                        goOn(ShareParams.ShareStep.TO_EXPORT);//状态设置为导出
                        //notoptional
                    } else {
                        // Required case: the failure goes out as the overall result, which stops
                        // every stage.
                        sLogger.d(getLogPrefix() + "request upload key fail");
                        sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(),
                                null);
                    }
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareCheckAliyunResultEvent(AirShareCheckAliyunResultEvent event) {
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0: {
                    sLogger.d(getLogPrefix() + "check aliyun success");
                    goOn(ShareParams.ShareStep.TO_EXPORT);//status - to export directly
                    break;
                }
                default: {
                    // Same split as for a failed key request: skipped when the insta upload is
                    // optional, fatal otherwise.
                    if (ShareUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
                        sLogger.d(getLogPrefix() + "check aliyun fail (upload to insta server optional, skip)");
                        sendAirShareSingleUploadToInstaServerOptionalResultEvent(event.getEventId(), event.getErrorCode(),
                                event.getError());
                        goOn(ShareParams.ShareStep.TO_EXPORT);
                    } else {
                        sLogger.d(getLogPrefix() + "check aliyun fail");
                        sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(),
                                null);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 导出当前索引的分享项，全部导出后进入上传或转封装
     */
    private void startExport() {
        // startExport is re-entered once per item, so only the first call of a run records the
        // start time.
        if (mStartExportTime == -1) {
            mStartExportTime = System.currentTimeMillis();
        }
        // One item per call; each finished item raises mExportIndex and goOn re-enters here until
        // the index passes the last item.
        if (mShareParams.mExportIndex < mShareParams.mShareItems.length) {
            ShareItem shareItem = mShareParams.mShareItems[mShareParams.mExportIndex];
            if (shareItem.needExport) {
                sLogger.d(getLogPrefix() + "really start export " + (mShareType == ShareType.TEMPLATE_ANIMATION ? "template animation" : "general"));
                ExportParams exportParams = shareItem.buildExportParams();
                AirExportManager.getInstance().startExport(mEventId, exportParams, mExportListener);//and then flow back to onComplete()
            } else {
                sLogger.d(getLogPrefix() + "no need to export");
                // Skipped items still go through onShareItemExported so both indexes advance.
                onShareItemExported();
            }
        } else {
            sLogger.d(getLogPrefix() + "export finish, ShareStep to TO_UPLOAD");
            // The UI export success event is sent only when needUIExportToUpload allows it for
            // this target and type.
            if (ShareUtils.needUIExportToUpload(mShareParams, mShareTarget, mShareType)) {
                sendAirShareSingleExportSuccessEvent(mEventId);
            }
            //可选的upload( 上传至服务器)
            if (isNeedUploadToInstaServer()) {
                // With upload wanted, the upload step takes over; otherwise post creation is
                // skipped as well and the remux step comes next.
                goOn(ShareParams.ShareStep.TO_UPLOAD);
            } else {
                goOn(ShareParams.ShareStep.TO_CONVERT_FORMAT);
            }
        }
    }

    private void stopExport() {
        sLogger.d(getLogPrefix() + "stop export");
        AirExportManager.getInstance().stopExport(mEventId);
    }

    private void onShareItemExported() {
        sLogger.d(getLogPrefix() + "onShareItemExported");

        // The finish flag lets onAirUploadResultEvent treat a full upload of this item as complete
        // rather than partial.
        mShareParams.mShareItems[mShareParams.mExportIndex].mIsExportFinish = true;
        mShareParams.mExportIndex++;

        sLogger.d("trigger upload for export finish");
        // Sends the tail of the just-finished file, then goOn re-runs the current step; during
        // export that is startExport for the next item.
        startUpload();
        goOn(mShareParams.mShareStep);
    }

    private void startUpload() {
        // Called during export from onShareItemExported and onFileSizeChanged as well as in
        // TO_UPLOAD; onShareItemUploaded keeps mUploadIndex from passing mExportIndex.
        if (mStartUploadTime == -1) {
            mStartUploadTime = System.currentTimeMillis();
        }

        if (mShareParams.mUploadIndex < mShareParams.mShareItems.length) {


            ShareItem shareItem = mShareParams.mShareItems[mShareParams.mUploadIndex];
            // An item is sent only if it needs upload and the insta upload is still wanted; after
            // an optional upload has failed, every item takes the skip branch.
            if (shareItem.needUpload && isNeedUploadToInstaServer()) {
                UploadParams uploadParams = shareItem.buildUploadParams(mShareParams.mUploadStorage);
                // The URL depends on the server's upload item, the API cover and the item; the
                // append result comes back as an AirUploadAppendResultEvent.
                uploadParams.mUploadUrl = ShareUtils.getUploadUrl(mShareParams.mUploadItem, mShareParams.mCover, shareItem);
                File file = new File(uploadParams.mFilePath);
                sLogger.d(getLogPrefix() + "really start upload, current file size is " + (file.exists() ? file.length() : 0));
                AirUploadManager.getInstance().appendUpload(mEventId, uploadParams);
            } else {
                sLogger.d(getLogPrefix() + "no need to upload");
                onShareItemUploaded();
            }
        } else {
            sLogger.d(getLogPrefix() + "upload finish, ShareStep to TO_CREATE_POST");
            // Records the share in the database under the same file name key used for the upload
            // key request, then moves on to post creation.
            AirDBHelper.dbAddShareInfo(AirApplication.getInstance().getRealm(),
                    ShareUtils.getFileNameMd5(mShareType, mShareParams.mShareItems[0], ImageFetcher.getInstance().getFileKey(mShareParams.mAirWork.getWorkByPriority().getUrl())));
            goOn(ShareParams.ShareStep.TO_CREATE_POST);

            // 统计上传耗时
            if (mEndUploadTime == -1) {
                mEndUploadTime = System.currentTimeMillis();
                // Whole seconds, truncated: a start of 10000 ms and an end of 25500 ms gives 15.
                int uploadTime = (int) ((mEndUploadTime - mStartUploadTime) / 1000);
                // Only these photo and video combinations are counted; for targets other than
                // Facebook only panorama photos and videos are counted.
                if (mShareParams.mAirWork.isPhoto() && ShareType.PANORAMA360.equals(mShareType)) {
                    if (mShareTarget.getId().equals("facebook")) {
                        UmengSharePageAnalytics.countSharePageFbPanoPhotoUploadSuccess(uploadTime);
                    } else {
                        UmengSharePageAnalytics.countSharePagePanoPhotoUploadSuccess(mShareTarget.getId(), uploadTime);
                    }
                } else if (mShareParams.mAirWork.isPhoto() && ShareType.LITTLE_STAR.equals(mShareType)) {
                    if (mShareTarget.getId().equals("facebook")) {
                        String ratio = mShareParams.mRatioWidth + "x" + mShareParams.mRatioHeight;
                        UmengSharePageAnalytics.countSharePageFbLittlePlanetPhotoUploadSuccess(mShareTarget.getId(), ratio, uploadTime);
                    }
                } else if (mShareParams.mAirWork.isPhoto() && ShareType.TEMPLATE_ANIMATION.equals(mShareType)) {
                    if (mShareTarget.getId().equals("facebook")) {
                        UmengSharePageAnalytics.countSharePageFbTemplateAnimationUploadSuccess(mShareTarget.getId(), mShareParams.mRatioWidth + "x" + mShareParams.mRatioHeight, uploadTime);
                    }
                } else if (mShareParams.mAirWork.isVideo() && ShareType.LITTLE_STAR.equals(mShareType)) {
                    if (mShareTarget.getId().equals("facebook")) {
                        UmengSharePageAnalytics.countSharePageFbWideAngleVideoUploadSuccess(uploadTime);
                    }
                } else if (mShareParams.mAirWork.isVideo() && ShareType.PANORAMA360.equals(mShareType)) {
                    if (mShareTarget.getId().equals("facebook")) {
                        UmengSharePageAnalytics.countSharePageFbPanoVideoUploadSuccess(uploadTime);
                    } else {
                        UmengSharePageAnalytics.countSharePagePanoVideoUploadSuccess(uploadTime);
                    }
                }
            }
        }
    }

    private void stopUpload() {
        sLogger.d(getLogPrefix() + "stop upload");
        AirUploadManager.getInstance().stopUpload(mEventId);
    }

    private void onShareItemUploaded() {
        sLogger.d(getLogPrefix() + "onShareItemUploaded");

        // Keeps uploads behind exports: a skipped upload for the item still being exported leaves
        // the index in place, and the item is passed again once its export ends.
        if (mShareParams.mUploadIndex < mShareParams.mExportIndex) {
            mShareParams.mUploadIndex++;
        }

        // Outside TO_UPLOAD the export flow starts the next upload, so no step is re-entered here.
        if (mShareParams.mShareStep == ShareParams.ShareStep.TO_UPLOAD) {
            goOn(mShareParams.mShareStep);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUploadResultEvent(AirUploadAppendResultEvent event) {
        if (mEventId == event.getEventId()) {
            // The result is applied to the item at mUploadIndex.
            ShareItem shareItem = mShareParams.mShareItems[mShareParams.mUploadIndex];
            switch (event.getErrorCode()) {
                case 0: {
                    // The server's next position is compared with the file's length at this
                    // moment, which can still grow while export runs.
                    shareItem.mUploadNextPosition = event.getNextPosition();

                    boolean isExportFinish = shareItem.mIsExportFinish;
                    long fileSize = new File(shareItem.mTargetPath).length();
                    sLogger.d(getLogPrefix() + "isExportFinish " + isExportFinish + ", fileSize " + fileSize + ", uploadSize " + shareItem.mUploadNextPosition);

                    // Example: a 5000-byte file with next position 5000 is fully sent; if its
                    // export has finished the item is done, otherwise more is sent on the next
                    // file size change or export end. At 3000, the rest is sent at once.
                    if (shareItem.mUploadNextPosition >= fileSize) {
                        if (isExportFinish) {
                            sLogger.d(getLogPrefix() + "upload success (all uploaded)");
                            onShareItemUploaded();
                        } else {
                            sLogger.d(getLogPrefix() + "upload success (partly uploaded)");
                        }
                    } else {
                        startUpload();
                    }
                    break;
                }
                default: {
                    // Resets the position, so a later attempt sends the item from the start.
                    shareItem.mUploadNextPosition = 0;

                    if (ShareUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
                        sLogger.d(getLogPrefix() + "upload fail or cancel (upload to insta server optional, skip)");
                        sendAirShareSingleUploadToInstaServerOptionalResultEvent(event.getEventId(), event.getErrorCode(),
                                event.getError());
                        // While export is still running, startExport moves on when it ends.
                        if (mShareParams.mExportIndex >= mShareParams.mShareItems.length) {
                            goOn(ShareParams.ShareStep.TO_CONVERT_FORMAT);
                        }
                    } else {
                        sLogger.d(getLogPrefix() + "upload fail or cancel");
                        // Required upload: the failure ends the whole share.
                        sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(),
                                null);
                    }
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareCreatePostEvent(AirShareCreatePostEvent event) {
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0: {
                    sLogger.d(getLogPrefix() + "create post success");
                    if (ShareUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
                        // 上传到InstaServer是可选的,在此处发出该步骤完成的事件
                        sendAirShareSingleUploadToInstaServerOptionalResultEvent(event.getEventId(), event.getErrorCode(),
                                event.getError());
                    }

                    CreatePostResultData data = event.mCreatePostResultData;
                    // Share link fields come from the post result; getShareLinkThumbnailPath
                    // receives mShareParams only after the URL and titles are set.
                    mShareParams.mThumbnailUrl = ShareUtils.getShareLinkThumbnailUrl(mShareTarget, mShareType, data.share.thumb);
                    mShareParams.mTitle_cn = data.share.title;
                    mShareParams.mTitle_en = data.share.title_en;
                    mShareParams.mUrl = data.share.url;

                    mShareParams.mThumbnailPath = ShareUtils.getShareLinkThumbnailPath(mShareTarget, mShareParams, mShareType);
                    // Post creation is followed by the possible remux and then the share.
                    goOn(ShareParams.ShareStep.TO_CONVERT_FORMAT);
                    break;
                }
                default: {
                    if (ShareUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
                        sLogger.d(getLogPrefix() + "create post fail (upload to insta server optional, skip)");
                        sendAirShareSingleUploadToInstaServerOptionalResultEvent(event.getEventId(), event.getErrorCode(),
                                event.getError());
                        goOn(ShareParams.ShareStep.TO_CONVERT_FORMAT);
                    } else {
                        sLogger.d(getLogPrefix() + "create post fail");
                        sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(),
                                null);
                    }
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConvertFormatEvent(ConvertFormatEvent event) {
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0: {
                    // Remux done; the share starts.
                    goOn(ShareParams.ShareStep.TO_SHARE);
                    break;
                }
                default: {
                    // A remux failure always ends the share; unlike the insta server steps, it has
                    // no optional path.
                    sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(),
                            null);
                    break;
                }
            }
        }
    }

    private void stopConvertFormat() {
        // Null until a remux has been started in this controller.
        if (mReMuxer != null) {
            mReMuxer.cancel();
        }
    }

    private void startShare() {
        sLogger.d(getLogPrefix() + "really start share");

        // The stages before sharing are shown as complete before handing over.
        stopOverAllFakeProgressRunnable();
        sendAirShareSingleOverAllProgressEvent(mEventId, 100f);

        // When the insta upload was optional and the target uploads to its own server, a fresh
        // fake progress starts from 0 for that upload, fed by AirShareProgressEvent.
        if (ShareUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams) && ShareUtils.isUploadToThirdServer(mShareTarget, mShareType, mShareParams.mAirWork)) {
            mRealProgress = 0;
            startOverAllFakeProgressRunnable();
        }

        // The outcome arrives as an AirShareResultEvent.
        mShareTarget.share(mEventId, mActivity, mShareType, mShareParams);
    }

    private void stopShare() {
        mShareTarget.stopShare();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareResultEvent(AirShareResultEvent event) {
        if (mEventId == event.getEventId()) {
            // Progress stops on any result; success passes the target's share result on, while
            // failure sends none and stops every stage.
            stopOverAllFakeProgressRunnable();

            switch (event.getErrorCode()) {
                case 0: {
                    sLogger.d(getLogPrefix() + "share success");
                    sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(),
                            event.getShareResult());
                    break;
                }
                default: {
                    sLogger.d(getLogPrefix() + "share fail or cancel");
                    sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(),
                            null);
                    break;
                }
            }
        }
    }

    protected void startOverAllFakeProgressRunnable() {
        // Each call makes a new runnable bound to mHandler and posts it at once.
        mOverAllFakeProgressRunnable = new OverAllFakeProgressRunnable(mHandler);
        mHandler.post(mOverAllFakeProgressRunnable);
    }

    public void stopOverAllFakeProgressRunnable() {
        // Removes only the current runnable; progress messages it has already posted still reach
        // handleMessage.
        mHandler.removeCallbacks(mOverAllFakeProgressRunnable);// remove runnable
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUploadProgressEvent(AirUploadProgressEvent event) {
        if (mEventId == event.getEventId() && ShareUtils.isApplyCurrentProgressType(mShareParams, mShareTarget, mShareType, ShareUtils.ProgressType.UPLOAD)) {
            int progress = event.getProgress();
            long curSize = getCurSize(mShareParams, progress);
            long totalSize = getTotalSize(mShareParams);
            // Same size-weighted fraction as in the export listener, used only while upload drives
            // the shown progress.
            mRealProgress = (float) curSize / totalSize;
            if (mOverAllFakeProgressRunnable != null) {
                mOverAllFakeProgressRunnable.setRealProgress(mRealProgress);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareProgressEvent(AirShareProgressEvent event) {
        if (mEventId == event.getEventId() && ShareUtils.isApplyCurrentProgressType(mShareParams, mShareTarget, mShareType, ShareUtils.ProgressType.SHARE)) {
            // Share progress is taken as given, without size weighting.
            mRealProgress = event.getProgress();
            if (mOverAllFakeProgressRunnable != null) {
                mOverAllFakeProgressRunnable.setRealProgress(mRealProgress);
            }
        }
    }

    private long getCurSize(ShareParams shareParams, int progress) {
        /*
         对于用户，我们无从得知具体的分享流程，仅展示整体的进度; 将export&upload公布为一个progress。
         总进度权重计算，主要是根据导出文件切upload得大小来作为权重，计算出一个预估进度。
         怎么样计算，取决于我们之前的uploadToInstaserver参数
         * */
        long curSize = 0;//求和
        // With mUploadToInstaServer, sums items before mUploadIndex that need upload; otherwise
        // items before mExportIndex that need export. The current item is added in proportion,
        // e.g. estimated 400 at 25 percent adds 100.
        if (shareParams.mUploadToInstaServer) {
            for (int i = 0; i < shareParams.mUploadIndex;
                 i++) {
                if (shareParams.mShareItems[i].needUpload) {
                    curSize += shareParams.mShareItems[i].mEstimatedSize;
                }
            }
            // Multiplied before dividing in long arithmetic, so part bytes are truncated: 333 at
            // 50 percent adds 166.
            curSize += shareParams.mShareItems[shareParams.mUploadIndex
            ].mEstimatedSize * progress / 100;
        } else {
            for (int i = 0; i < shareParams.mExportIndex;
                 i++) {
                if (shareParams.mShareItems[i].needExport) {
                    curSize += shareParams.mShareItems[i].mEstimatedSize;
                }
            }
            curSize += shareParams.mShareItems[shareParams.mExportIndex].mEstimatedSize * progress / 100;
        }
        return curSize;
    }

    /**
     * Denominator for the fractions above, summed with the same needUpload or needExport filter as
     * getCurSize.
     */
    private long getTotalSize(ShareParams shareParams) {
        long totalSize = 0;
        if (shareParams.mUploadToInstaServer) {
            for (int i = 0; i < shareParams.mShareItems.length; i++) {
                if (shareParams.mShareItems[i].needUpload) {
                    totalSize += shareParams.mShareItems[i].mEstimatedSize;
                }
            }
        } else {
            for (int i = 0; i < shareParams.mShareItems.length; i++) {
                if (shareParams.mShareItems[i].needExport) {
                    totalSize += shareParams.mShareItems[i].mEstimatedSize;
                }
            }
        }
        return totalSize;
    }

    public void openShareTargetApp() {
        // Facebook is opened through FBGraphAPIManager; other targets are launched by their
        // package name.
        if (mShareTarget instanceof ShareTarget_Facebook) {
            FBGraphAPIManager.openFbAPP(mActivity);
        } else {
            SystemUtils.openApp(mActivity, mShareTarget.getAppPackageName());
        }
    }

    /**
     * 通过EventBus发送整体进度
     *
     * @param eventId
     * @param progress
     */
    private void sendAirShareSingleOverAllProgressEvent(int eventId, float progress) {
        AirShareSingleOverAllProgressEvent event = new AirShareSingleOverAllProgressEvent(eventId);
        event.setErrorCode(0);
        event.setProgress(progress);
        EventBus.getDefault().post(event);
    }

    private void sendAirShareSingleOverAllResultEvent(int eventId, int errorCode, int error,
                                                      ShareUtils.ShareResult shareResult) {
        // stop() sets mEventId to -2, but the event below keeps the id passed in.
        if (errorCode != 0) {//如果程序出错了，那就开始返回吧，不做了。
            stop();
        }
        AirShareSingleOverAllResultEvent event = new AirShareSingleOverAllResultEvent(eventId);
        event.setErrorCode(errorCode);
        event.setError(error);
        event.setShareResult(shareResult);
        EventBus.getDefault().post(event);
    }

    /**
     * 上传到insta服务器是可选的，发出该步骤的结果事件；失败时记录下来。
     */
    private void sendAirShareSingleUploadToInstaServerOptionalResultEvent(int eventId, int errorCode, int error) {
        // From now on isNeedUploadToInstaServer returns false, so later steps skip the insta
        // server upload.
        if (errorCode != 0) {
            mShareParams.mUploadToInstaServerOptionalAndFail = true;
        }

        // On success as well as failure, the optional step's result ends its fake progress and
        // resets the timing fields.
        stopOverAllFakeProgressRunnable();

        mStartExportTime = -1;
        mStartUploadTime = -1;
        mEndExportTime = -1;
        mEndUploadTime = -1;

        AirShareSingleUploadToInstaServerOptionalResultEvent event = new AirShareSingleUploadToInstaServerOptionalResultEvent(
                eventId);
        event.setErrorCode(errorCode);
        event.setError(error);
        EventBus.getDefault().post(event);
    }

    private void sendAirShareSingleExportSuccessEvent(int eventId) {
        AirShareSingleExportSuccessEvent event = new AirShareSingleExportSuccessEvent(eventId);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    /**
     * 需要upload到insta 服务器吗
     */
    private boolean isNeedUploadToInstaServer() {
        // Optional upload: wanted until an optional step fails; required upload: follows
        // mUploadToInstaServer.
        return ShareUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams) ? !mShareParams.mUploadToInstaServerOptionalAndFail : mShareParams.mUploadToInstaServer;
    }
}

/*
 * Drives one single-item share as an event-driven state machine: each step kept in
 * ShareParams.mShareStep either finishes at once and calls goOn with the next step, or starts an
 * asynchronous request whose EventBus result handler picks the next step. The full path runs from
 * an upload key request and a storage server check through export, upload and post creation to MP4
 * container conversion and the target's own share call; when the insta server upload is not
 * needed, it goes from export straight to conversion. Export and upload share one array of share
 * items, tracked by mExportIndex and mUploadIndex, so an item's upload can begin while it is still
 * being written. Each EventBus handler ignores events whose id differs from mEventId, and any
 * non-zero overall result calls stop(). A fake progress runnable posted on mHandler reports
 * overall progress to the UI, fed with real fractions from export, upload and share progress.
 */
package com.melsatra.insta360.share.ui.single;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.melsatra.arcompose.ReMuxer;
import com.melsatra.extradata.Gps;
import com.melsatra.insta360.event.AirUploadAppendResultEvent;
import com.melsatra.insta360.event.AirUploadCheckAliyunResultEvent;
import com.melsatra.insta360.event.AirUploadProgressEvent;
import com.melsatra.insta360.event.AirUploadRequestUploadKeyResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.model.api.airresult.CreatePostResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiCoverData;
import com.melsatra.insta360.model.api.airresult.struct.ApiSharePost;
import com.melsatra.insta360.model.api.airresult.struct.ApiShareWork;
import com.melsatra.insta360.model.manager.AirExportManager;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.AirUploadManager;
import com.melsatra.insta360.model.manager.ExportParams;
import com.melsatra.insta360.model.manager.UploadParams;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.model.manager.model.GpsInfo;
import com.melsatra.insta360.model.manager.model.LocalWork;
import com.melsatra.insta360.model.platform.FBGraphAPIManager;
import com.melsatra.insta360.sdk.render.util.CoverParametersConverter;
import com.melsatra.insta360.share.analytics.UmengShareAnalytics;
import com.melsatra.insta360.share.event.AirShareCreatePostEvent;
import com.melsatra.insta360.share.event.AirShareMp4FormatConvertEvent;
import com.melsatra.insta360.share.event.AirShareProgressEvent;
import com.melsatra.insta360.share.event.AirShareResultEvent;
import com.melsatra.insta360.share.event.AirShareSingleExportSuccessEvent;
import com.melsatra.insta360.share.event.AirShareSingleOverAllProgressEvent;
import com.melsatra.insta360.share.event.AirShareSingleOverAllResultEvent;
import com.melsatra.insta360.share.event.AirShareSingleUploadToInstaServerOptionalResultEvent;
import com.melsatra.insta360.share.model.AirShareManager;
import com.melsatra.insta360.share.model.dbstruct.DBShareHelper;
import com.melsatra.insta360.share.model.dbstruct.ShareDBUtils;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingle;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleCover;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.model.target.ShareTarget_Facebook;
import com.melsatra.insta360.share.util.Mp4FormatConvertUtil;
import com.melsatra.insta360.util.OverAllFakeProgressRunnable;
import com.melsatra.insta360.util.SystemUtils;

import java.io.File;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds one Activity, target, type and ShareParams; call start(eventId) to run or resume the flow,
 * stop() to abort it and destroy() to detach from EventBus and the handler. The controller changes
 * the ShareParams passed in, including its step, both indices and per-item flags, so a later start
 * resumes from wherever those were left.
 */
public class ShareExportController {

    private static Logger sLogger = Logger.getLogger(ShareExportController.class);

    // 所有阶段完成前的过滤标识
    private int mEventId;
    // 宿主 Activity
    private Activity mActivity;
    // 分享目标
    private ShareTarget mShareTarget;
    // 分享类型
    private ShareType mShareType;
    // 分享参数
    private ShareParams mShareParams;

    // 伪进度条
    private OverAllFakeProgressRunnable mOverAllFakeProgressRunnable;
    /**
     * Last real progress handed to the fake progress runnable; export and upload progress set it
     * to a completed-to-total size ratio, while share progress copies the event value as it comes.
     */
    private float mRealProgress;

    // 导出与上传的计时（-1 表示未开始）
    private long mStartExportTime = -1L;
    private long mEndExportTime = -1L;
    /**
     * Set on the first startUpload call of a run and used with mEndUploadTime to report the upload
     * duration.
     */
    private long mStartUploadTime = -1L;
    /**
     * Staying at -1 until the upload finish branch runs guards that branch, so the upload duration
     * is reported once per run until a reset.
     */
    private long mEndUploadTime = -1L;

    /**
     * Registers on EventBus at once, so handlers can fire before start; mHandler and
     * mExportListener are field initializers and therefore already exist here even though they are
     * declared further down the class.
     */
    public ShareExportController(Activity activity, ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        mActivity = activity;
        mShareTarget = shareTarget;
        mShareType = shareType;
        mShareParams = shareParams;
        EventBus.getDefault().register(this);
    }

    /**
     * Removes every pending message and callback on mHandler, including the fake progress
     * runnable, but does not itself stop export, upload or share; stop() does that.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Reads mShareParams on each call, so every log line shows the step and both indices at the
     * moment it was written.
     */
    private String getLogPrefix() {
        return "Status: " + mShareParams.mShareStep.toString() + ", " +
                "ExportIndex: " + mShareParams.mExportIndex + ", " +
                "mUploadIndex: " + mShareParams.mUploadIndex + ". ";
    }

    // 第一个启动后的流程分支
    public void start(int eventId) {
        // 过滤标识
        mEventId = eventId;

        // 伪进度条
        mRealProgress = 0;
        // On the very first start the runnable is still null; on a restart the old runnable's real
        // progress is reset to 0 before a new one replaces it below.
        if (mOverAllFakeProgressRunnable != null) mOverAllFakeProgressRunnable.setRealProgress(mRealProgress);
        // Creates a new runnable and posts it, so the UI gets progress even before any real
        // progress arrives.
        startOverAllFakeProgressRunnable();

        // 开始多次交互
        goOn(mShareParams.mShareStep);
    }

    private void goOn(ShareParams.ShareStep shareStep) {
        // The step is stored before dispatching, so mShareStep always names the stage now running
        // and start() can resume from it.
        mShareParams.mShareStep = shareStep;
        // Each branch either calls goOn again directly, finishing on the same call stack, or
        // starts asynchronous work whose result handler calls goOn later.
        switch (mShareParams.mShareStep) {
            case TO_REQUEST_UPLOAD_KEY:
                // For an optional upload this turns false once a failure has been recorded, so the
                // whole insta server path is skipped.
                if (isNeedUploadToInstaServer()) {
                    sLogger.d(getLogPrefix() + "goOn(): requestUploadKey");
                    // The key is requested for the md5-based name of item 0, built from the file
                    // key of the work's URL; startUpload records the same name in the database
                    // when all uploads finish.
                    AirUploadManager.getInstance().requestUploadKey(mEventId, new String[]{ // request upload token
                            ShareSingleUtils.getFileNameMd5(mShareType, mShareParams.mShareItemSingles[0], ImageFetcher.getInstance().getFileKey(mShareParams.mAirWork.getWorkByPriority().getUrl())), // main
                            });
                    // 分享全景上传数据埋点
                    UmengShareAnalytics.countSharePanoVideoUploading(
                            mShareParams.mAirWork.isPhoto(),
                            mShareType,
                            mShareTarget.getId(),
                            (int) mShareParams.mAirWork.getDuration());
                } else {
                    sLogger.d(getLogPrefix() + "goOn(): ShareStep to TO_EXPORT");
                    // This recursion runs startExport right away, and may pass through further
                    // steps that need no waiting, before the analytics call below is reached.
                    goOn(ShareParams.ShareStep.TO_EXPORT);
                }
                // Runs on both branches, after the request is sent or after the recursive goOn
                // returns.
                UmengShareAnalytics.countFbVideoUploading(mShareTarget.getId(), mShareType, mShareParams.mAirWork.isVideo(),
                        !mShareParams.mAirWork.isUnPanorama(), mShareParams.mRatioWidth, mShareParams.mRatioHeight,
                        (int) mShareParams.mAirWork.getDuration());
                break;

            case TO_CHECK_ALIYUN_SERVER:
                sLogger.d(getLogPrefix() + "goOn(): checkAliyunServer");
                // Uses mUploadStorage saved by the upload key success handler, which is the only
                // place this step is entered from.
                AirUploadManager.getInstance().checkAliyunServer(mEventId, mShareParams.mUploadStorage);
                break;

            case TO_EXPORT:
                sLogger.d(getLogPrefix() + "goOn(): startExport");
                startExport();
                break;

            case TO_UPLOAD:
                sLogger.d(getLogPrefix() + "goOn(): startUpload");
                startUpload();
                break;

            case TO_CREATE_POST:
                sLogger.d(getLogPrefix() + "goOn(): buildCreatePostParams");
                // Needs mUploadItem, mUploadStorage and mCover, which only the upload key success
                // handler sets, so this step relies on that success.
                ApiSharePost apiSharePost = buildCreatePostParams(mShareTarget, mShareType, mShareParams);
                sLogger.d("create post share params: " + apiSharePost.toString());
                AirShareManager.getInstance().createPost(mEventId, apiSharePost);
                break;

            case TO_CONVERT_FORMAT:
                ShareItemSingle shareItemOriginal = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, mShareParams.mShareItemSingles);
                // Whether conversion is needed depends on the original item's target path and
                // whether it was to be uploaded; otherwise the flow moves straight to sharing.
                if (ShareSingleUtils.isNeedFragmentFormat(shareItemOriginal.mTargetPath, shareItemOriginal.mNeedUpload)) {
                    sLogger.d(getLogPrefix() + "goOn(): convertFormat");
                    // Converts in place, with input and output both the target path; the returned
                    // ReMuxer is kept so stopConvertFormat can cancel it, and completion arrives
                    // as AirShareMp4FormatConvertEvent.
                    mReMuxer = Mp4FormatConvertUtil.convertFormat(mEventId, shareItemOriginal.mTargetPath, shareItemOriginal.mTargetPath, mShareType == ShareType.PANORAMA360);
                } else {
                    sLogger.d(getLogPrefix() + "goOn(): ShareStep to TO_SHARE");
                    goOn(ShareParams.ShareStep.TO_SHARE);
                }
                break;

            case TO_SHARE:
                sLogger.d(getLogPrefix() + "goOn(): startShare");
                startShare();
                break;
        }
    }

    // 第一个停止后的流程分支
    public void stop() {
        // Every stage is told to stop, not only the current one; these calls pass mEventId, so
        // they must run before it is cleared below.
        stopExport(); // 同时停止导出和上传
        stopUpload();
        stopShare();
        stopOverAllFakeProgressRunnable();
        stopConvertFormat();

        // After this, results still in flight for the old id fail the equality check in every
        // handler; the step and indices in ShareParams are left as they are.
        mEventId = -2;
        mStartExportTime = -1;
        mStartUploadTime = -1;
        mEndExportTime = -1;
        mEndUploadTime = -1;
    }

    //----------------------------------------------------------------------------------------------
    // 获取 aliyun server 上传的 key
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareRequestUploadKeyResultEvent(AirUploadRequestUploadKeyResultEvent event) {
        // Handles the upload key result; on success it saves the storage, upload item and cover
        // and moves to the storage server check.
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    sLogger.d(getLogPrefix() + "request upload key success" + ", " +
                            "UploadItem.exist " + event.getUploadItem().exist);
                    // 保存 storage 和 upload item
                    mShareParams.mUploadStorage = event.getUploadStorage();
                    mShareParams.mUploadItem = event.getUploadItem();
                    // 如果 aliyun server 上已经存在，标记对应的 ShareItemSingles 无需再处理
                    if (mShareParams.mUploadItem.exist) {
                        // 如果分享方式不是 RESOURCE，则 main 不需要再导出
                        if (ShareSingleUtils.getShareWay(mShareTarget, mShareType,
                                mShareParams.mAirWork) != ShareSingleUtils.ShareWay.RESOURCE) {
                            // When the file already exists on the server, only share ways other
                            // than RESOURCE skip exporting the original.
                            ShareItemSingle mainShareItemSingle = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, mShareParams.mShareItemSingles);
                            mainShareItemSingle.mNeedExport = false;
                        }
                        // 除封面外都不需要上传了
                        for (ShareItemSingle shareItemSingle : mShareParams.mShareItemSingles) {
                            // Every item except the cover skips upload, so the cover is still sent
                            // even when the main file exists.
                            if (!(shareItemSingle instanceof ShareItemSingleCover)) {
                                shareItemSingle.mNeedUpload = false;
                            }
                        }
                    }
                    // 保存封面信息
                    mShareParams.mCover = event.getApiCover();
                    // 流程继续
                    goOn(ShareParams.ShareStep.TO_CHECK_ALIYUN_SERVER);
                    break;
                default:
                    // (checkUploadToInstaServerOptionalAndFail)上传服务器可选的，失败不中止流程，只不上传到insta服务器而已。
                    if (ShareSingleUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
                        sLogger.d(getLogPrefix() + "request upload key fail (upload to insta server optional, skip)");
                        // Sending the optional result with a non-zero code sets
                        // mUploadToInstaServerOptionalAndFail, after which
                        // isNeedUploadToInstaServer returns false and export runs without upload.
                        sendAirShareSingleUploadToInstaServerOptionalResultEvent(event.getEventId(), event.getErrorCode(), event.getError());
                        // 流程继续
                        goOn(ShareParams.ShareStep.TO_EXPORT);
                    } else {
                        sLogger.d(getLogPrefix() + "request upload key fail");
                        // A required upload failing ends the whole flow; the sender calls stop()
                        // because the code is non-zero.
                        sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), null);
                    }
                    break;
            }
        }
    }

    // 检测 aliyun server 是否正常
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareCheckAliyunResultEvent(AirUploadCheckAliyunResultEvent event) {
        // Same outcome rules as the upload key handler: success moves to export, a failure is
        // skipped for optional uploads and ends the flow otherwise.
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    sLogger.d(getLogPrefix() + "check aliyun success");
                    // 流程继续
                    goOn(ShareParams.ShareStep.TO_EXPORT);
                    break;
                default:
                    // (checkUploadToInstaServerOptionalAndFail)上传服务器可选的，失败不中止流程，只不上传到insta服务器而已。
                    if (ShareSingleUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
                        sLogger.d(getLogPrefix() + "check aliyun fail (upload to insta server optional, skip)");
                        sendAirShareSingleUploadToInstaServerOptionalResultEvent(event.getEventId(), event.getErrorCode(), event.getError());
                        // 流程继续
                        goOn(ShareParams.ShareStep.TO_EXPORT);
                    } else {
                        sLogger.d(getLogPrefix() + "check aliyun fail");
                        sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), null);
                    }
                    break;
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // 开始导出
    private void startExport() {
        // Recorded only on the first call, since startExport runs again for each item.
        if (mStartExportTime == -1) mStartExportTime = System.currentTimeMillis();
        // Walks the items by mExportIndex through recursion: onShareItemExported increments the
        // index and calls goOn, which lands back here. With two items that need no export, index 0
        // then 1 are skipped and index 2 reaches the finish branch, all on one call stack.
        if (mShareParams.mExportIndex < mShareParams.mShareItemSingles.length) {
            ShareItemSingle shareItemSingle = mShareParams.mShareItemSingles[mShareParams.mExportIndex];
            if (shareItemSingle.mNeedExport) {
                sLogger.d(getLogPrefix() + "really start export " + (mShareType == ShareType.TEMPLATE_ANIMATION ? "template animation" : "general"));
                ExportParams exportParams = shareItemSingle.buildExportParams();
                // Asynchronous; mExportListener reports progress, growing file size, completion,
                // cancel and error for this item.
                AirExportManager.getInstance().startExport(mEventId, exportParams, mExportListener);
            } else {
                sLogger.d(getLogPrefix() + "no need to export");
                onShareItemExported();
            }
        } else {
            sLogger.d(getLogPrefix() + "export finish, ShareStep to TO_UPLOAD");
            // 是否需要回调UI导出成功，UI根据此首先判断是否还在UI页面，是才继续预览取消按钮等处理
            if (ShareSingleUtils.needUIExportToUpload(mShareParams, mShareTarget, mShareType)) {
                sendAirShareSingleExportSuccessEvent(mEventId);
            }
            // Without an insta server upload the flow goes straight to conversion, which also
            // skips TO_CREATE_POST.
            if (isNeedUploadToInstaServer()) {
                goOn(ShareParams.ShareStep.TO_UPLOAD);
            } else {
                goOn(ShareParams.ShareStep.TO_CONVERT_FORMAT);
            }
        }
    }

    // 停止导出
    private void stopExport() {
        sLogger.d(getLogPrefix() + "stop export");
        // Uses mEventId, so it only reaches the current export while the id is still set.
        AirExportManager.getInstance().stopExport(mEventId);
    }

    // 一个导出item导出完成回调
    private void onShareItemExported() {
        sLogger.d(getLogPrefix() + "onShareItemExported");
        // The upload result handler treats reaching the end of the file as a full upload only once
        // this flag is true.
        mShareParams.mShareItemSingles[mShareParams.mExportIndex].mIsExportFinish = true;
        mShareParams.mExportIndex++;
        // 导出完成需要先去上传
        sLogger.d("trigger upload for export finish");
        // Lets upload catch up on the item at mUploadIndex before export moves on; goOn then
        // re-runs the current step, which while it is TO_EXPORT starts the next item.
        startUpload();
        // 同时流程继续
        goOn(mShareParams.mShareStep);
    }

    //----------------------------------------------------------------------------------------------
    // 开始上传
    private void startUpload() {
        if (mStartUploadTime == -1) mStartUploadTime = System.currentTimeMillis();
        // Items upload in array order, and mUploadIndex never passes mExportIndex, so upload
        // trails export.
        if (mShareParams.mUploadIndex < mShareParams.mShareItemSingles.length) {
            ShareItemSingle shareItemSingle = mShareParams.mShareItemSingles[mShareParams.mUploadIndex];
            // Both the item's own flag and the overall need must hold; an optional upload that has
            // failed skips every remaining item.
            boolean needUpload = shareItemSingle.mNeedUpload && isNeedUploadToInstaServer();
            if (needUpload) {
                UploadParams uploadParams = shareItemSingle.buildUploadParams(mShareParams.mUploadStorage);
                // The upload URL depends on the server's upload item, the cover data and which
                // item is being sent.
                uploadParams.mUploadUrl = ShareSingleUtils.getUploadUrl(mShareParams.mUploadItem, mShareParams.mCover, shareItemSingle);
                File file = new File(uploadParams.mFilePath);
                sLogger.d(getLogPrefix() + "really start upload, current file size is " + (file.exists() ? file.length() : 0L));
                // The result arrives as AirUploadAppendResultEvent, whose next position the
                // handler stores on the item before deciding whether to append again.
                AirUploadManager.getInstance().appendUpload(mEventId, uploadParams, 4194304);
            } else {
                sLogger.d(getLogPrefix() + "no need to upload");
                // A skipped item counts as uploaded, subject to the index limit in
                // onShareItemUploaded.
                onShareItemUploaded();
            }
        } else {
            // Records the share under the same md5-based name used for the upload key request.
            sLogger.d(getLogPrefix() + "upload finish, ShareStep to TO_CREATE_POST");
            // 维护数据库
            DBShareHelper.dbAddShareInfo(ShareDBUtils.getRealmInstance(), ShareSingleUtils.getFileNameMd5(mShareType, mShareParams.mShareItemSingles[0], ImageFetcher.getInstance().getFileKey(mShareParams.mAirWork.getWorkByPriority().getUrl())));
            // 如果上传完成，则流程继续
            goOn(ShareParams.ShareStep.TO_CREATE_POST);
            // 上传埋点
            if (mEndUploadTime == -1) {
                mEndUploadTime = System.currentTimeMillis();

                // Duration in whole seconds by integer division, so 6500 ms is reported as 6.
                UmengShareAnalytics.countUploadType((int) ((mEndUploadTime - mStartUploadTime) / 1000),
                        mShareParams.mAirWork.isPhoto(), mShareType, mShareTarget.getId(), mShareParams.mRatioWidth, mShareParams.mRatioHeight);
            }
        }
    }

    // 停止上传
    private void stopUpload() {
        sLogger.d(getLogPrefix() + "stop upload");
        AirUploadManager.getInstance().stopUpload(mEventId);
    }

    // 一个上传item上传完成的回调
    private void onShareItemUploaded() {
        sLogger.d(getLogPrefix() + "onShareItemUploaded");
        // The increment is ignored while the upload index equals the export index: with both at 1,
        // a skipped item 1 stays pending until its export finishes and onShareItemExported calls
        // startUpload again.
        if (mShareParams.mUploadIndex < mShareParams.mExportIndex) mShareParams.mUploadIndex++;
        // 如果上传完成，则流程继续
        if (mShareParams.mShareStep == ShareParams.ShareStep.TO_UPLOAD) goOn(mShareParams.mShareStep);
    }

    // 上传过程
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUploadResultEvent(AirUploadAppendResultEvent event) {
        if (mEventId == event.getEventId()) {
            ShareItemSingle shareItemSingle = mShareParams.mShareItemSingles[mShareParams.mUploadIndex];
            switch (event.getErrorCode()) {
                case 0:
                    shareItemSingle.mUploadNextPosition = event.getNextPosition();
                    // uploadFinish & uploadProgress
                    boolean isExportFinish = shareItemSingle.mIsExportFinish;
                    // Size on disk now, which may still grow while export is running.
                    long fileSize = new File(shareItemSingle.mTargetPath).length();
                    sLogger.d(getLogPrefix() + "isExportFinish " + isExportFinish + ", " +
                            "fileSize " + fileSize + ", " +
                            "uploadSize " + shareItemSingle.mUploadNextPosition);
                    // If the export file is 12 MB and the next position is 12 MB but export is
                    // unfinished, nothing is sent; onFileSizeChanged or onShareItemExported later
                    // calls startUpload to carry on from there.
                    if (shareItemSingle.mUploadNextPosition >= fileSize) {
                        if (isExportFinish) { // (4) onUploadFile_UploadedAll
                            sLogger.d(getLogPrefix() + "upload success (all uploaded)");
                            onShareItemUploaded();
                        } else {
                            sLogger.d(getLogPrefix() + "upload success (partly uploaded)");
                        }
                    } else {// (3) onUploadFile_UpdatingProgress
                        // Data remains, so the next append is started at once.
                        startUpload();
                    }
                    break;
                default:
                    // Cleared so any later upload of this item starts again from the beginning.
                    shareItemSingle.mUploadNextPosition = 0;
                    // (checkUploadToInstaServerOptionalAndFail)上传服务器可选的，失败不中止流程，只不上传到insta服务器而已。
                    if (ShareSingleUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
                        sLogger.d(getLogPrefix() + "upload fail or cancel (upload to insta server optional, skip)");
                        // If export has already finished, the flow moves on here; otherwise
                        // startExport's finish branch sees no upload is needed and goes to
                        // conversion itself.
                        sendAirShareSingleUploadToInstaServerOptionalResultEvent(event.getEventId(), event.getErrorCode(), event.getError());
                        // 流程继续 (while export is still running, startExport moves on when it ends)
                        if (mShareParams.mExportIndex >= mShareParams.mShareItemSingles.length) {
                            goOn(ShareParams.ShareStep.TO_CONVERT_FORMAT);
                        }
                    } else {// (5) onUploadFile_Fail
                        sLogger.d(getLogPrefix() + "upload fail or cancel");
                        sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), null);
                    }
                    break;
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // 构造 createPost 的参数（不会持久化，所以就构造那传递就好，不需要再构造一个数据模型）
    private ApiSharePost buildCreatePostParams(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        // The original item supplies the file size and duration sent with the post.
        ShareItemSingle shareItemOriginal = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles);
        // Without GPS in the work, both the work's and the post's gps fields stay null.
        GpsInfo gpsInfo = null;
        Gps gps = shareParams.mAirWork.getGps();
        if (gps != null) {
            gpsInfo = new GpsInfo(gps.getAltitude(), gps.getLongitude(), gps.getLatitude());
        }
        ApiShareWork apiShareWork = new ApiShareWork();
        // Panoramic output is typed photo or video, and anything else photo2d or video2d.
        if (ShareSingleUtils.isOutputAsPano(shareType)) {
            apiShareWork.type = ((ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) ?
                    "photo" : "video");
        } else {
            apiShareWork.type = ((ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) ?
                    "photo2d" : "video2d");
        }
        apiShareWork.identifier = shareParams.mUploadItem.identifier;
        apiShareWork.md5 = shareParams.mUploadItem.md5;
        apiShareWork.device_type = "one_android";
        apiShareWork.device_serial = shareParams.mAirWork.getSerial();
        apiShareWork.gps = gpsInfo;
        apiShareWork.storage = shareParams.mUploadStorage.storageName;
        apiShareWork.capture_time = shareParams.mAirWork.getCreationTime();
        // Read from disk when the post is built; File.length returns 0 for a missing file.
        apiShareWork.size = new File(shareItemOriginal.mTargetPath).length();
        apiShareWork.duration = shareItemOriginal.mDuration;
        double[] eulers = SystemUtils.getEulersFromQuaternion(shareParams.mQuaternion);
        // The cast truncates toward zero, so 45.7 becomes 45 and -45.7 becomes -45; eulers[0] goes
        // to rotate_y and eulers[1] to rotate_x.
        apiShareWork.rotate_y = (int) eulers[0];
        apiShareWork.rotate_x = (int) eulers[1];
        // The cover item's distance, fov and extra matrix form the local cover parameters below.
        ShareItemSingle shareItemCover = ShareSingleUtils.getShareItemSingle(ShareItemSingleCover.class, shareParams.mShareItemSingles);

        // Generate Parameters
        CoverParametersConverter.LocalParameters localParams = new CoverParametersConverter.LocalParameters();
        localParams.distance = shareItemCover.mDistance;
        localParams.fov = shareItemCover.mFov;

        // 1.开放 share 接口的对象
        ApiSharePost apiSharePost = new ApiSharePost();

        // 2.设置封面的本地参数
        localParams.matrix = shareItemCover.mExtraMatrix;

        // 3.设置 ONLINE 的参数
        if (ShareSingleUtils.isInputAsPano(shareParams.mAirWork)) {
            // Only panoramic input gets cover_data, converted from local to online parameters;
            // other posts leave it unset.
            CoverParametersConverter.OnlineParameters onlineParams = new CoverParametersConverter.OnlineParameters();
            CoverParametersConverter.convertTo(localParams, onlineParams);
            ApiCoverData coverData = new ApiCoverData();
            coverData.distance = onlineParams.distance;
            coverData.yfov = onlineParams.fov;
            coverData.eulerx = onlineParams.euler[0];
            coverData.eulery = onlineParams.euler[1];
            coverData.eulerz = onlineParams.euler[2];
            // 对于开放接口的参数赋值
            apiSharePost.cover_data = coverData;
        }

        apiSharePost.share_source = "one_android";
        apiSharePost.isPublic = shareParams.mIsPublic;
        apiSharePost.title = shareParams.mTitle;
        // mCover comes from the upload key result.
        apiSharePost.cover = shareParams.mCover.url;
        // Unpanoramic works use the resource ratio; otherwise the custom cover ratio is used when
        // cover params exist, else the share ratio.
        if (shareParams.mAirWork.isUnPanorama()) {
            int[] ratio = ShareSingleUtils.getUnpanoResourceRatio(shareParams.mAirWork);
            apiSharePost.cover_shape = getCoverShape(ratio[0], ratio[1]);
        } else if (shareParams.mShareCoverParams == null) {
            apiSharePost.cover_shape = getCoverShape(shareParams.mRatioWidth, shareParams.mRatioHeight);
        } else {
            apiSharePost.cover_shape = getCoverShape(shareParams.mShareCoverParams.mRatioWidth, shareParams.mShareCoverParams.mRatioHeight);
        }
        apiSharePost.platform = shareTarget.getId();
        apiSharePost.bgm = -1;
        apiSharePost.activity = -1;
        apiSharePost.share_gps = gpsInfo;
        apiSharePost.items = Collections.singletonList(apiShareWork);
        // 1 exactly when custom cover params were given, matching the ratio choice above.
        apiSharePost.cover_flag = shareParams.mShareCoverParams == null ? 0 : 1;
        return apiSharePost;
    }

    // 根据宽高比得到封面形状
    private String getCoverShape(int ratioWidth, int ratioHeight) {
        String coverShape = null;
        // Only exact pairs match: 2:1, or an unreduced ratio such as 32:18, falls back to
        // SHAPE_1_1.
        if (ratioWidth == 1 && ratioHeight == 1) {
            coverShape = "SHAPE_1_1";
        } else if (ratioWidth == 3 && ratioHeight == 1) {
            coverShape = "SHAPE_3_1";
        } else if (ratioWidth == 4 && ratioHeight == 3) {
            coverShape = "SHAPE_4_3";
        } else if (ratioWidth == 16 && ratioHeight == 9) {
            coverShape = "SHAPE_16_9";
        } else if (ratioWidth == 9 && ratioHeight == 16) {
            coverShape = "SHAPE_9_16";
        } else {
            // 默认 1:1
            coverShape = "SHAPE_1_1";
        }
        return coverShape;
    }

    // 请求到分享链接
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareCreatePostEvent(AirShareCreatePostEvent event) {
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    sLogger.d(getLogPrefix() + "create post success");
                    // 上传是可选的，还是要通知下成功
                    if (ShareSingleUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
                        // Sent with code 0, so the failure flag stays clear, but the fake progress
                        // still stops and the timing fields are reset.
                        sendAirShareSingleUploadToInstaServerOptionalResultEvent(event.getEventId(), event.getErrorCode(), event.getError());
                    }
                    // 保存需要的目标数据
                    CreatePostResultData createPostResultData = event.mCreatePostResultData;
                    mShareParams.mThumbnailUrl = ShareSingleUtils.getShareLinkThumbnailUrl(mShareTarget, mShareType, createPostResultData.share.thumb);
                    mShareParams.mTitle_cn = createPostResultData.share.title;
                    mShareParams.mTitle_en = createPostResultData.share.title_en;
                    mShareParams.mUrl = createPostResultData.share.url;
                    // Computed after the fields above are set, since it reads mShareParams.
                    mShareParams.mThumbnailPath = ShareSingleUtils.getShareLinkThumbnailPath(mShareTarget, mShareParams, mShareType);
                    // 流程继续
                    goOn(ShareParams.ShareStep.TO_CONVERT_FORMAT);
                    break;
                default:
                    // (checkUploadToInstaServerOptionalAndFail)上传服务器可选的，失败不中止流程，只不上传到insta服务器而已。
                    if (ShareSingleUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
                        sLogger.d(getLogPrefix() + "create post fail (upload to insta server optional, skip)");
                        sendAirShareSingleUploadToInstaServerOptionalResultEvent(event.getEventId(), event.getErrorCode(), event.getError());
                        // 流程继续
                        goOn(ShareParams.ShareStep.TO_CONVERT_FORMAT);
                    } else {
                        sLogger.d(getLogPrefix() + "create post fail");
                        sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), null);
                    }
                    break;
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // 封装格式转换器
    private ReMuxer mReMuxer;

    // 停止封装格式
    private void stopConvertFormat() {
        if (mReMuxer != null) {
            mReMuxer.cancel();
        }
    }

    // 封装格式回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareMp4FormatConvertEvent(AirShareMp4FormatConvertEvent event) {
        // Conversion success moves to sharing; any failure ends the flow with stop().
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    goOn(ShareParams.ShareStep.TO_SHARE);
                    break;
                default:
                    sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), null);
                    break;
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // 开始分享
    private void startShare() {
        sLogger.d(getLogPrefix() + "really start share");
        // 停止伪进度
        stopOverAllFakeProgressRunnable();

        // 在这里把上传全局进度持续100%
        if (ShareSingleUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
            // For optional uploads the overall bar is shown as complete before the target's share
            // starts.
            sendAirShareSingleOverAllProgressEvent(mEventId, 100);
        }
        // 其实只要是上传到第三方服务器，进度条就需要重头走
        if (ShareSingleUtils.isUploadToThirdServer(mShareTarget, mShareType, mShareParams.mAirWork)) {
            // A new fake progress run starts from zero, to be fed by AirShareProgressEvent while
            // the target uploads.
            mRealProgress = 0; // 伪进度条走重头
            startOverAllFakeProgressRunnable(); // 启动伪进度条
        }
        // 执行分享
        mShareTarget.share(mEventId, mActivity, mShareType, mShareParams);
    }

    // 停止分享
    private void stopShare() {
        mShareTarget.stopShare();
    }

    // 分享结束
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareResultEvent(AirShareResultEvent event) {
        if (mEventId == event.getEventId()) {
            // Stopped first, so this runnable posts no further progress after the result.
            stopOverAllFakeProgressRunnable(); // 停止伪进度条
            switch (event.getErrorCode()) {
                case 0:
                    sLogger.d(getLogPrefix() + "share success");
                    // Success does not call stop(), so the controller stays registered until
                    // destroy() or stop().
                    sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), event.getShareResult());
                    break;
                default:
                    sLogger.d(getLogPrefix() + "share fail or cancel");
                    sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), null);
                    break;
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // 几个进度回调都不走了就用伪进度，但是在主线程
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only MSG_UPDATE_PROGRESS is handled, with a Float in obj. Any other message is
            // consumed and ignored, because true is always returned.
            switch (msg.what) {
                case OverAllFakeProgressRunnable.MSG_UPDATE_PROGRESS:
                    // Posted with the current mEventId, so the UI filters fake progress like any
                    // other event.
                    sendAirShareSingleOverAllProgressEvent(mEventId, (Float) msg.obj);
                    break;
            }
            return true;
        }
    });

    // 启动伪进度
    private void startOverAllFakeProgressRunnable() {
        // Each call replaces the reference, and stopOverAllFakeProgressRunnable removes only posts
        // of the runnable it refers to at that moment.
        mOverAllFakeProgressRunnable = new OverAllFakeProgressRunnable(mHandler);
        // Runs on the looper mHandler was built with, which for Handler(Callback) is that of the
        // thread that created the controller.
        mHandler.post(mOverAllFakeProgressRunnable);
    }

    // 停止伪进度
    private void stopOverAllFakeProgressRunnable() {
        mHandler.removeCallbacks(mOverAllFakeProgressRunnable);
    }

    // 上传进度回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUploadProgressEvent(AirUploadProgressEvent event) {
        if (mEventId == event.getEventId()) {
            // Only the progress type chosen for this target, type and params moves the bar; others
            // are ignored.
            if (ShareSingleUtils.isApplyCurrentProgressType(mShareParams, mShareTarget, mShareType, ShareSingleUtils.ProgressType.UPLOAD)) {
                int progress = event.getProgress();
                long curSize = getCurSize(mShareParams, progress);
                long totalSize = getTotalSize(mShareParams);
                // With estimates of 80 and 20, both to upload, index 1 and progress 50, cur is 80
                // + 10 = 90 and total 100, giving 0.9. This is float division, so a total of 0
                // gives NaN or Infinity rather than an exception.
                mRealProgress = (curSize / (float) totalSize);
                if (mOverAllFakeProgressRunnable != null) {
                    mOverAllFakeProgressRunnable.setRealProgress(mRealProgress);
                }
            }
        }
    }

    // 分享进度回调（比如有的第三方在分享进度期间需要上传，那这样显示进度才正确）
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareProgressEvent(AirShareProgressEvent event) {
        if (mEventId == event.getEventId()) {
            if (ShareSingleUtils.isApplyCurrentProgressType(mShareParams, mShareTarget, mShareType, ShareSingleUtils.ProgressType.SHARE)) {
                mRealProgress = event.getProgress();
                if (mOverAllFakeProgressRunnable != null) {
                    mOverAllFakeProgressRunnable.setRealProgress(mRealProgress);
                }
            }
        }
    }

    // 既要计算出已完成的大小，也要计算出总大小（两者除法为进度）
    private long getCurSize(ShareParams shareParams, int progress) {
        long curSize = 0;
        // Chooses the upload or export side by mUploadToInstaServer alone, and requires the
        // current index to be inside the array.
        if (shareParams.mUploadToInstaServer) {
            for (int i = 0; i < shareParams.mUploadIndex; i++) {
                if (shareParams.mShareItemSingles[i].mNeedUpload) {
                    curSize += shareParams.mShareItemSingles[i].mEstimatedSize;
                }
            }
            // Casting progress to long keeps the product in long arithmetic before dividing by
            // 100.
            curSize += (shareParams.mShareItemSingles[shareParams.mUploadIndex].mEstimatedSize * (long) progress / 100);
        } else {
            for (int i = 0; i < shareParams.mExportIndex; i++) {
                if (shareParams.mShareItemSingles[i].mNeedExport) {
                    curSize += shareParams.mShareItemSingles[i].mEstimatedSize;
                }
            }
            curSize += (shareParams.mShareItemSingles[shareParams.mExportIndex].mEstimatedSize * (long) progress / 100);
        }
        return curSize;
    }

    /**
     * Counts items by the same flags as getCurSize, so the ratio compares like with like.
     */
    private long getTotalSize(ShareParams shareParams) {
        long totalSize = 0;
        if (shareParams.mUploadToInstaServer) {
            for (int i = 0; i < shareParams.mShareItemSingles.length; i++) {
                if (shareParams.mShareItemSingles[i].mNeedUpload) {
                    totalSize += shareParams.mShareItemSingles[i].mEstimatedSize;
                }
            }
        } else {
            for (int i = 0; i < shareParams.mShareItemSingles.length; i++) {
                if (shareParams.mShareItemSingles[i].mNeedExport) {
                    totalSize += shareParams.mShareItemSingles[i].mEstimatedSize;
                }
            }
        }
        return totalSize;
    }

    //----------------------------------------------------------------------------------------------
    // 打开分享应用
    public void openShareTargetApp() {
        // ShareTarget_Facebook has its own opener; every other target is opened by package name.
        if (mShareTarget instanceof ShareTarget_Facebook) {
            FBGraphAPIManager.openFbAPP(mActivity);
        } else {
            SystemUtils.openApp(mActivity, mShareTarget.getPackageName());
        }
    }

    //----------------------------------------------------------------------------------------------
    // 给 UI 返回结果
    private void sendAirShareSingleOverAllProgressEvent(int eventId, float progress) {
        AirShareSingleOverAllProgressEvent event = new AirShareSingleOverAllProgressEvent(eventId);
        event.setErrorCode(0);
        event.setProgress(progress);
        EventBus.getDefault().post(event);
    }

    private void sendAirShareSingleOverAllResultEvent(int eventId, int errorCode, int error, ShareSingleUtils.ShareResult shareResult) {
        // 在分享到第三方成功之前，都算流程中，所以中间的失败或取消跳出时，都要对发布状态进行清除
        if (errorCode != 0) {
            // A failure stops every stage and sets mEventId to -2 first, but the event still
            // carries the eventId argument so the UI can match it.
            stop();
        }
        AirShareSingleOverAllResultEvent event = new AirShareSingleOverAllResultEvent(eventId);
        event.setErrorCode(errorCode);
        event.setError(error);
        // 向Event继续传递分享内容
        event.setShareResult(shareResult);
        EventBus.getDefault().post(event);
    }

    private void sendAirShareSingleUploadToInstaServerOptionalResultEvent(int eventId, int errorCode, int error) {
        // 标记失败
        if (errorCode != 0) {
            // Only a failure sets the flag; a success passes through and still resets the rest
            // below.
            mShareParams.mUploadToInstaServerOptionalAndFail = true;
        }
        // 停止伪进度并重置统计
        stopOverAllFakeProgressRunnable();
        // Reset so later analytics measure from fresh start times.
        mStartExportTime = -1;
        mStartUploadTime = -1;
        mEndExportTime = -1;
        mEndUploadTime = -1;
        // 构造event
        AirShareSingleUploadToInstaServerOptionalResultEvent event = new AirShareSingleUploadToInstaServerOptionalResultEvent(eventId);
        event.setErrorCode(errorCode);
        event.setError(error);
        EventBus.getDefault().post(event);
    }

    private void sendAirShareSingleExportSuccessEvent(int eventId) {
        AirShareSingleExportSuccessEvent event = new AirShareSingleExportSuccessEvent(eventId);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    //----------------------------------------------------------------------------------------------
    // 上传到 insta 服务器
    private boolean isNeedUploadToInstaServer() {
        // An optional upload is needed until a failure is recorded; a required one depends only on
        // mUploadToInstaServer.
        if (ShareSingleUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
            return !mShareParams.mUploadToInstaServerOptionalAndFail;
        } else {
            return mShareParams.mUploadToInstaServer;
        }
    }

    //----------------------------------------------------------------------------------------------
    // 导出过程中的回调
    private AirExportManager.ExportListener mExportListener = new AirExportManager.ExportListener() {
        @Override
        public void onComplete(int eventId, String filePath) {
            // The exported file is registered with the file manager before onShareItemExported
            // advances the index.
            sLogger.d(getLogPrefix() + "export success");
            // 把导出的文件加入文件管理
            AirWork airWork = new AirWork();
            LocalWork localWork = new LocalWork(filePath);
            airWork.setLocalWork(localWork);
            AirFileManager.getInstance().addAirWorkToCategory(airWork);
            onShareItemExported();
        }

        @Override
        public void onProgress(int eventId, int progress) {
            // Export progress moves the bar only when the export type applies, with the same
            // size-ratio math as upload progress.
            if (ShareSingleUtils.isApplyCurrentProgressType(mShareParams, mShareTarget, mShareType, ShareSingleUtils.ProgressType.EXPORT)) {
                long curSize = getCurSize(mShareParams, progress);
                long totalSize = getTotalSize(mShareParams);
                mRealProgress = (curSize / (float) totalSize);
                if (mOverAllFakeProgressRunnable != null) {
                    mOverAllFakeProgressRunnable.setRealProgress(mRealProgress);
                }
            }
        }

        @Override
        public void onCancel(int eventId) {
            sLogger.d(getLogPrefix() + "export fail or cancel");
            // Cancel uses code -11001 and error uses -11000 with the exporter's error; both pass
            // mEventId rather than the callback's id.
            sendAirShareSingleOverAllResultEvent(mEventId, -11001, 0, null);
        }

        @Override
        public void onError(int eventId, int error) {
            sLogger.d(getLogPrefix() + "export fail or cancel");
            sendAirShareSingleOverAllResultEvent(mEventId, -11000, error, null);
        }

        @Override
        public void onFileSizeChanged(int eventId, String path, long fileSize) {
            // Each growth of the export file resumes upload, so the bytes just written are sent
            // while export continues.
            sLogger.d("trigger upload for export file change");
            startUpload();
        }
    };
}

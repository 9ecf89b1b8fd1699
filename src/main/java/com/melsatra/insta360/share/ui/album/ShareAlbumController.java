/*
 * Drives sharing of a list of album elements through a state machine in which goOn() starts at
 * most one asynchronous export, upload-key request or upload at a time, and each completion
 * callback re-enters goOn(). A first pass exports the first album item of every element as its
 * thumbnail. A second pass then goes element by element: it requests upload keys, exports the
 * remaining items and uploads each item unless the server already holds the file. Export and
 * EventBus callbacks act only when their event id matches the stored pending id, and they reset
 * that id to -1 before advancing.
 */
package com.melsatra.insta360.share.ui.album;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melsatra.insta360.event.AirUploadAppendResultEvent;
import com.melsatra.insta360.event.AirUploadProgressEvent;
import com.melsatra.insta360.event.AirUploadRequestUploadKeyResultEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.model.api.upload.UploadItem;
import com.melsatra.insta360.model.manager.AirExportManager;
import com.melsatra.insta360.model.manager.AirUploadManager;
import com.melsatra.insta360.model.manager.ExportParams;
import com.melsatra.insta360.model.manager.UploadParams;
import com.melsatra.insta360.share.model.album.item.ShareItemAlbum;
import com.melsatra.insta360.share.model.album.item.ShareItemAlbumOrigin;
import com.melsatra.insta360.share.model.album.item.ShareItemAlbumThumbnailLittleStar;
import com.melsatra.insta360.share.model.album.item.ShareItemAlbumThumbnailMagicBall;
import com.melsatra.insta360.util.OverAllFakeProgressRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 图集分享算法
public class ShareAlbumController {

    private static final Logger sLogger = Logger.getLogger(ShareAlbumController.class);

    /**
     * Band limits of overall progress: 0 until the thumbnail exists, 20 while upload keys are
     * awaited, 40–70 across the remaining exports and 70–100 across the uploads; see
     * calculateProgress.
     */
    private static final int PROGRESS_EXPORT_THUMBNAIL = 20;
    private static final int PROGRESS_REQUEST_UPLOAD_KEY = 40;
    private static final int PROGRESS_EXPORT = 70;
    private static final int PROGRESS_UPLOAD = 100;

    private IShareAlbumListener mShareAlbumListener;

    /**
     * The list the state machine walks; it is replaced only when goOn() handles a restart, so an
     * operation in flight keeps indexing the list it started on.
     */
    private List<ShareAlbumElement> mShareAlbumElementList;
    /**
     * Copy of the list given to setShareAlbumElementList, held until the next restart swaps it in,
     * then null.
     */
    private List<ShareAlbumElement> mNewShareAlbumElementList;

    /**
     * Position of the element being processed; every callback reads its element through this
     * index.
     */
    private int mCurrentIndex;
    /**
     * Current pass; null until the first restart in goOn() sets it.
     */
    private Status mStatus;
    /**
     * Ids of the pending key request, export and upload, or -1 when none is pending; callbacks
     * carrying another id are ignored, which drops results arriving after a restart or destroy().
     */
    private int mRequestUploadKeyEventId = -1;
    private int mExportEventId = -1;
    private int mUploadEventId = -1;
    /**
     * Shared by every export; each callback first checks the id against mExportEventId, and the
     * terminal ones mark the export idle and call goOn() for the next step.
     */
    private AirExportManager.ExportListener mExportListener = new AirExportManager.ExportListener() {
        @Override
        public void onProgress(int exportEventId, int progress) {
            if (mExportEventId == exportEventId) {
                // Export progress 0–100 is mapped into the element's band before reaching its
                // smoothing handler.
                notifyProgressChangeIfNeed(mShareAlbumElementList.get(mCurrentIndex), progress);
            }
        }

        @Override
        public void onFileSizeChanged(int exportEventId, String filePath, long fileSize) {
        }

        @Override
        public void onCancel(int exportEventId) {
            if (mExportEventId == exportEventId) {
                sLogger.d("export cancel, index: " + mCurrentIndex);
                ShareAlbumElement item = mShareAlbumElementList.get(mCurrentIndex);
                item.mStatus = ShareAlbumElement.Status.Fail;
                if (mShareAlbumListener != null) {
                    // Cancellation is reported as an element error with a fixed code, and the
                    // element is marked failed so both passes skip it.
                    mShareAlbumListener.onShareElementError(item, -11001);
                }
                mExportEventId = -1;
                goOn();
            }
        }

        @Override
        public void onError(int exportEventId, int errorCode) {
            if (mExportEventId == exportEventId) {
                sLogger.d("export error, errorCode [" + errorCode + "], index: " + mCurrentIndex);
                ShareAlbumElement item = mShareAlbumElementList.get(mCurrentIndex);
                item.mStatus = ShareAlbumElement.Status.Fail;
                if (mShareAlbumListener != null) {
                    mShareAlbumListener.onShareElementError(item, errorCode);
                }
                mExportEventId = -1;
                goOn();
            }
        }

        @Override
        public void onComplete(int exportEventId, String exportPath) {
            if (mExportEventId == exportEventId) {
                sLogger.d("export success, index: " + mCurrentIndex);
                ShareAlbumElement item = mShareAlbumElementList.get(mCurrentIndex);
                // Index 0 is the item exported by the thumbnail pass; its output path becomes the
                // element's thumbnail.
                if (item.mExportIndex == 0) {
                    item.mThumbnailPath = exportPath;
                    if (mShareAlbumListener != null) {
                        mShareAlbumListener.onWorkThumbnailExportSuccess(item);
                    }
                }
                // Advancing the index is what marks this item done: the thumbnail pass then skips
                // the element and the second pass moves to the next item.
                item.mExportIndex++;
                notifyProgressChangeIfNeed(item, 0);
                mExportEventId = -1;
                goOn();
            }
        }
    };

    /**
     * Set by start() to make goOn() rewind to the thumbnail pass at index 0 and take any pending
     * list; while an operation is in flight, the rewind happens in its completion callback.
     */
    private boolean mRestartFlag = false;
    /**
     * True from start() until goOn() reaches HAS_ERROR or ALL_FINISH; prevents a second chain of
     * goOn() calls from starting.
     */
    private boolean mIsRunning = false;

    private enum Status {
        TO_EXPORT_ALL_THUMBNAIL, // 先导出全部图集用来显示
        TO_FINISH_SINGLE, // 再单个上传
        HAS_ERROR,
        ALL_FINISH
    }

    /**
     * One smoothing handler per element of the latest list, matched to elements by identity.
     */
    private List<ShareAlbumElementFakeProgressHandler> mShareAlbumElementFakeProgressHandlerList;

    public ShareAlbumController() {
        // Registers for key, progress and append results; destroy() has to be called to
        // unregister.
        EventBus.getDefault().register(this);
        mShareAlbumElementFakeProgressHandlerList = new ArrayList<>();
    }

    /**
     * Replaces the elements and restarts processing; elements passed again as the same instances
     * keep their handler and their saved indices, keys and thumbnail, so finished steps are
     * skipped.
     */
    public void setShareAlbumElementList(List<ShareAlbumElement> shareAlbumElementList) {
        mNewShareAlbumElementList = new ArrayList<>();
        mNewShareAlbumElementList.addAll(shareAlbumElementList);

        List<ShareAlbumElementFakeProgressHandler> newFakeProgressHandlerList = new ArrayList<>();
        for (ShareAlbumElement shareAlbumElement : mNewShareAlbumElementList) {
            ShareAlbumElementFakeProgressHandler newFakeProgressHandler = null;

            // 尝试复用已有的
            for (ShareAlbumElementFakeProgressHandler oldFakeProgressHandler : mShareAlbumElementFakeProgressHandlerList) {
                // Identity comparison, so an equal but different instance gets a new handler; the
                // break right after the removal stops the loop over the modified list.
                if (oldFakeProgressHandler.mShareAlbumElement == shareAlbumElement) {
                    newFakeProgressHandler = oldFakeProgressHandler;
                    mShareAlbumElementFakeProgressHandlerList.remove(oldFakeProgressHandler);
                    break;
                }
            }

            if (newFakeProgressHandler == null) {
                newFakeProgressHandler = new ShareAlbumElementFakeProgressHandler(shareAlbumElement, Looper.getMainLooper());
            }
            newFakeProgressHandlerList.add(newFakeProgressHandler);
        }

        // 清理
        for (ShareAlbumElementFakeProgressHandler fakeProgressHandler : mShareAlbumElementFakeProgressHandlerList) {
            // Handlers still here belong to elements no longer in the list; their pending
            // smoothing work is cancelled.
            fakeProgressHandler.destroy();
        }

        // 更新
        mShareAlbumElementFakeProgressHandlerList = newFakeProgressHandlerList;

        // 执行
        start();
    }

    /**
     * Clears the failed mark so both passes take the element up again from its saved indices, then
     * restarts from the first element.
     */
    public void retry(ShareAlbumElement item) {
        item.mStatus = ShareAlbumElement.Status.Working;
        start();
    }

    /**
     * If a chain is already running, only the flag is set, and the rewind happens when the current
     * operation reports back.
     */
    private void start() {
        mRestartFlag = true;
        if (!mIsRunning) {
            mIsRunning = true;
            goOn();
        }
    }

    public void destroy() {
        // For a key request, clearing the id is enough: its result event no longer matches and is
        // dropped.
        mRequestUploadKeyEventId = -1;
        if (mExportEventId != -1) {
            AirExportManager.getInstance().stopExport(mExportEventId);
            mExportEventId = -1;
        }
        if (mUploadEventId != -1) {
            AirUploadManager.getInstance().stopUpload(mUploadEventId);
            mUploadEventId = -1;
        }
        for (ShareAlbumElementFakeProgressHandler fakeProgressHandler : mShareAlbumElementFakeProgressHandlerList) {
            fakeProgressHandler.destroy();
        }

        mShareAlbumListener = null;
        mShareAlbumElementList = null;
        EventBus.getDefault().unregister(this);
    }

    public void setShareAlbumListener(IShareAlbumListener shareAlbumListener) {
        mShareAlbumListener = shareAlbumListener;
    }

    /**
     * Advances the state machine by one decision. It recurses directly for steps that need no
     * asynchronous work and returns after starting an export, a key request or an upload.
     */
    private void goOn() {
        sLogger.d("start goOn() status [" + mStatus + "]");

        // A restart always begins again with the thumbnail pass, even if the previous run had
        // reached the second pass.
        if (mRestartFlag) {
            sLogger.d("mRestartFlag is true!!! ");

            mRestartFlag = false;
            mCurrentIndex = 0;
            mStatus = Status.TO_EXPORT_ALL_THUMBNAIL;
            if (mNewShareAlbumElementList != null) {
                mShareAlbumElementList = mNewShareAlbumElementList;
                sLogger.d("mShareAlbumElementList.size() is reset to: " + mShareAlbumElementList.size());
                mNewShareAlbumElementList = null;
            }

            // start again
            goOn();

        } else {

            switch (mStatus) {
                case TO_EXPORT_ALL_THUMBNAIL:
                    // The thumbnail pass has visited every element, so the per-element pass starts
                    // at index 0.
                    if (mCurrentIndex >= mShareAlbumElementList.size()) {
                        // all export thumbnail
                        sLogger.d("is all export thumbnail, goOn status [" + Status.TO_FINISH_SINGLE + "]");
                        mCurrentIndex = 0;
                        mStatus = Status.TO_FINISH_SINGLE;
                        goOn();

                    } else {
                        ShareAlbumElement item = mShareAlbumElementList.get(mCurrentIndex);
                        // Failed elements are skipped here and in the second pass until retry()
                        // resets them.
                        if (item.mStatus == ShareAlbumElement.Status.Fail) {
                            sLogger.d("this file is failed before, skip it");
                            mCurrentIndex++;
                            goOn();

                        } else if (item.mExportIndex > 0) {
                            // Thumbnail already exported in an earlier run; only the progress is
                            // refreshed.
                            sLogger.d("this file has exported thumbnail share item before, skip it");
                            notifyProgressChangeIfNeed(item, 0);
                            mCurrentIndex++;
                            goOn();

                        } else {
                            // start export
                            mExportEventId = FrameworksApplication.getInstance().getEventId();
                            // mExportIndex is 0 here, so the first album item is exported as the
                            // thumbnail.
                            ExportParams exportParams = item.mShareItemAlbumsList.get(item.mExportIndex).buildExportParams();
                            sLogger.d("start export, index: " + mCurrentIndex + ", export params:" + exportParams);
                            AirExportManager.getInstance().startExport(mExportEventId, exportParams, mExportListener);
                        }
                    }
                    break;

                case TO_FINISH_SINGLE:
                    // Every element has been visited: the run ends with HAS_ERROR if any element
                    // failed, otherwise with ALL_FINISH, and the recursive call clears mIsRunning.
                    if (mCurrentIndex >= mShareAlbumElementList.size()) {
                        mCurrentIndex = 0;
                        mStatus = Status.ALL_FINISH;
                        for (ShareAlbumElement element : mShareAlbumElementList) {
                            if (element.mStatus == ShareAlbumElement.Status.Fail) {
                                mStatus = Status.HAS_ERROR;
                            }
                        }
                        // 准备结束
                        goOn();

                    } else {
                        // Per element the steps run in this order: upload keys, the outstanding
                        // exports, the uploads, and finally marking success.
                        ShareAlbumElement item = mShareAlbumElementList.get(mCurrentIndex);
                        if (item.mStatus == ShareAlbumElement.Status.Fail) {
                            sLogger.d("this file is failed before, skip it");
                            mCurrentIndex++;
                            goOn();

                        } else if (!item.mIsExist && item.mUploadKeys == null) {
                            // request upload key
                            sLogger.d("request upload key, index: " + mCurrentIndex);
                            // Keys are requested only when the server has not reported the file as
                            // existing and none are stored; the result arrives in
                            // onAirUploadRequestUploadKeyResultEvent.
                            mRequestUploadKeyEventId = FrameworksApplication.getInstance().getEventId();
                            AirUploadManager.getInstance().requestUploadKey(mRequestUploadKeyEventId, new String[]{item.mMd5});

                        } else if (item.mExportIndex < item.mShareItemAlbumsList.size()) {
                            // Items not flagged for export are stepped over but still count toward
                            // mExportIndex reaching the list size.
                            if (item.mShareItemAlbumsList.get(item.mExportIndex).mNeedExport) {
                                // start export
                                mExportEventId = FrameworksApplication.getInstance().getEventId();
                                ExportParams exportParams = item.mShareItemAlbumsList.get(item.mExportIndex).buildExportParams();
                                sLogger.d("start export, index: " + mCurrentIndex + ", image: " + item.mExportIndex + ", export params:" + exportParams);
                                AirExportManager.getInstance().startExport(mExportEventId, exportParams, mExportListener);

                            } else {
                                item.mExportIndex++;
                                notifyProgressChangeIfNeed(item, 0);
                                goOn();
                            }

                        } else if (item.mUploadIndex >= item.mShareItemAlbumsList.size()) {
                            // This item is all completed, start next
                            sLogger.d("this ShareAlbumElement is all completed, index " + mCurrentIndex + ", start next");
                            // Success is reported once; an element already marked successful is
                            // passed over silently after a restart.
                            if (item.mStatus != ShareAlbumElement.Status.Success) {
                                item.mStatus = ShareAlbumElement.Status.Success;
                                if (mShareAlbumListener != null) {
                                    mShareAlbumListener.onWorkSuccess(item);
                                }
                            }
                            mCurrentIndex++;

                            goOn();

                        } else {
                            ShareItemAlbum shareItemAlbum = item.mShareItemAlbumsList.get(item.mUploadIndex);
                            // When the server already has the file, no item is uploaded and the
                            // else branch just advances the index.
                            shareItemAlbum.mNeedUpload = item.mIsExist ? false : true;
                            if (shareItemAlbum.mNeedUpload) {
                                // start upload
                                mUploadEventId = FrameworksApplication.getInstance().getEventId();
                                UploadParams uploadParams = item.mShareItemAlbumsList.get(item.mUploadIndex).buildUploadParams(item.mUploadStorage);
                                String uploadKey = null;
                                if (item.mUploadKeys != null) {
                                    // The key is picked by the item's concrete type; an item of
                                    // another type, or an element without keys, gets a null upload
                                    // URL.
                                    if (shareItemAlbum instanceof ShareItemAlbumThumbnailLittleStar) {
                                        uploadKey = item.mUploadKeys.star_image;
                                    } else if (shareItemAlbum instanceof ShareItemAlbumThumbnailMagicBall) {
                                        uploadKey = item.mUploadKeys.ball_image;
                                    } else if (shareItemAlbum instanceof ShareItemAlbumOrigin){
                                        uploadKey = item.mUploadKeys.origin_image;
                                    }
                                }
                                uploadParams.mUploadUrl = uploadKey;
                                uploadParams.mNextPosition = 0;
                                // Both the estimate and the length passed to appendUpload are read
                                // from the exported file on disk; the length is narrowed to int.
                                uploadParams.mEstimatedSize = new File(shareItemAlbum.mTargetPath).length();
                                sLogger.d("start upload, index: " + mCurrentIndex + ", image: " + item.mUploadIndex + ", upload params:" + uploadParams);
                                AirUploadManager.getInstance().appendUpload(mUploadEventId, uploadParams, (int) new File(shareItemAlbum.mTargetPath).length());

                            } else {
                                item.mUploadIndex++;
                                notifyProgressChangeIfNeed(item, 0);
                                goOn();
                            }
                        }
                    }

                    break;

                case HAS_ERROR:
                    // Ending the run lets the next start() begin a new chain; mStatus stays as it
                    // is until a restart overwrites it.
                    mIsRunning = false;
                    break;

                case ALL_FINISH:
                    mIsRunning = false;
                    break;
            }
        }
    }

    /**
     * Feeds the mapped value to every handler bound to this exact element instance; an element
     * without a handler gets no update.
     */
    private void notifyProgressChangeIfNeed(ShareAlbumElement item, int progress) {
        for (ShareAlbumElementFakeProgressHandler fakeProgressHandler : mShareAlbumElementFakeProgressHandlerList) {
            if (fakeProgressHandler.mShareAlbumElement == item) {
                fakeProgressHandler.setRealProgress(calculateProgress(item, progress));
            }
        }
    }

    /**
     * Maps an element's step and the current operation's 0–100 progress to overall progress. With
     * three items, the exports after the thumbnail split 40–70 into 15 per item, so mExportIndex 1
     * at 50 gives 40 + (0 + 0.5) × 15 = 47; the uploads split 70–100 into 10 per item, so
     * mUploadIndex 1 at 50 gives 70 + 1.5 × 10 = 85.
     */
    private int calculateProgress(ShareAlbumElement item, int progress) {
        if (item.mThumbnailPath == null) {
            return 0;
        } else if (!item.mIsExist && item.mUploadKeys == null) {
            return PROGRESS_EXPORT_THUMBNAIL;
        } else if (item.mExportIndex < item.mShareItemAlbumsList.size()) {
            // [PROGRESS_REQUEST_UPLOAD_KEY, PROGRESS_EXPORT]
            // 这个阶段还是按Item进行进度的划分
            int progressAll = PROGRESS_EXPORT - PROGRESS_REQUEST_UPLOAD_KEY;
            // Divides by size - 1, and subtracts 1 from mExportIndex, because the first item was
            // already exported as the thumbnail.
            float progressOneItem = progressAll * 1.0f / (item.mShareItemAlbumsList.size() - 1);
            return (int) (PROGRESS_REQUEST_UPLOAD_KEY + (item.mExportIndex - 1 + progress / 100.0f) * progressOneItem);
        } else if (item.mUploadIndex < item.mShareItemAlbumsList.size()) {
            // [PROGRESS_EXPORT, PROGRESS_UPLOAD]
            int progressAll = PROGRESS_UPLOAD - PROGRESS_EXPORT;
            float progressOneItem = progressAll * 1.0f / (item.mShareItemAlbumsList.size());
            return (int) (PROGRESS_EXPORT + (item.mUploadIndex + progress / 100.0f) * progressOneItem);
        } else {
            return PROGRESS_UPLOAD;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUploadRequestUploadKeyResultEvent(AirUploadRequestUploadKeyResultEvent event) {
        // The key request is only started for the element at mCurrentIndex, and goOn() waits for
        // this event, so the index still points at that element.
        if (event.getEventId() == mRequestUploadKeyEventId) {
            ShareAlbumElement item = mShareAlbumElementList.get(mCurrentIndex);
            if (event.getErrorCode() == 0) {
                sLogger.d("request upload key success, index: " + mCurrentIndex);
                UploadItem uploadItem = event.getUploadItem();
                // Storing the keys makes the second pass skip the request next time; a reported
                // existing file turns every upload of the element into a skip.
                item.mIsExist = uploadItem.exist;
                item.mIdentifier = uploadItem.identifier;
                item.mUploadKeys = uploadItem.uploadKeys;
                item.mUploadStorage = event.getUploadStorage();
            } else {
                sLogger.d("request upload key fail, index: " + mCurrentIndex);
                item.mStatus = ShareAlbumElement.Status.Fail;
                if (mShareAlbumListener != null) {
                    mShareAlbumListener.onShareElementError(item, event.getError());
                }
            }
            mRequestUploadKeyEventId = -1;
            goOn();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUploadProgressEvent(AirUploadProgressEvent event) {
        // Progress goes to the smoothing handler, and the listener is also told at once with the
        // element as it stands.
        if (event.getEventId() == mUploadEventId) {
            notifyProgressChangeIfNeed(mShareAlbumElementList.get(mCurrentIndex), event.getProgress());
            if (mShareAlbumListener != null) {
                mShareAlbumListener.onNotifyProgress(mShareAlbumElementList.get(mCurrentIndex));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUploadAppendResultEvent(AirUploadAppendResultEvent event) {
        // On success only the upload index advances; on failure the element is marked failed and
        // the next goOn() moves past it.
        if (mUploadEventId == event.getEventId()) {
            ShareAlbumElement item = mShareAlbumElementList.get(mCurrentIndex);
            if (event.getErrorCode() == 0) {
                sLogger.d("upload success, index: " + mCurrentIndex);
                item.mUploadIndex++;
            } else {
                sLogger.d("upload error, errorCode [" + event.getError() + "], index: " + mCurrentIndex);
                item.mStatus = ShareAlbumElement.Status.Fail;
                if (mShareAlbumListener != null) {
                    mShareAlbumListener.onShareElementError(item, event.getError());
                }
            }
            mUploadEventId = -1;
            goOn();
        }
    }

    /**
     * Receives per-element results; nothing is delivered while no listener is set, including after
     * destroy().
     */
    public interface IShareAlbumListener {
        void onWorkThumbnailExportSuccess(ShareAlbumElement shareAlbumElement);

        void onWorkSuccess(ShareAlbumElement shareAlbumElement);

        void onShareElementError(ShareAlbumElement shareAlbumElement, int errorCode);

        void onNotifyProgress(ShareAlbumElement shareAlbumElement);
    }

    /**
     * Smooths the shown progress toward the latest real value on the main looper. Message
     * MSG_UPDATE_PROGRESS carries a Float progress value posted by the runnable.
     */
    private class ShareAlbumElementFakeProgressHandler extends Handler {

        /**
         * The element whose progress this handler smooths; compared by identity when handlers are
         * matched.
         */
        private ShareAlbumElement mShareAlbumElement;

        private OverAllFakeProgressRunnable mOverAllFakeProgressRunnable;

        private ShareAlbumElementFakeProgressHandler(ShareAlbumElement shareAlbumElement, Looper looper) {
            super(looper);
            mShareAlbumElement = shareAlbumElement;
            mOverAllFakeProgressRunnable = new OverAllFakeProgressRunnable(this);
            // The runnable starts at once and posts MSG_UPDATE_PROGRESS messages back to this
            // handler.
            post(mOverAllFakeProgressRunnable);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OverAllFakeProgressRunnable.MSG_UPDATE_PROGRESS:
                    // The smoothed value is truncated to int and written into the element before
                    // the listener is told.
                    mShareAlbumElement.mProgress = ((Float) msg.obj).intValue();
                    if (mShareAlbumListener != null) {
                        mShareAlbumListener.onNotifyProgress(mShareAlbumElement);
                    }
                    break;
            }
        }

        private void setRealProgress(int realProgress) {
            // At 100 the smoothing stops and the element jumps straight to 100, with no listener
            // call from here.
            if (realProgress == 100) {
                removeCallbacks(mOverAllFakeProgressRunnable);
                removeMessages(OverAllFakeProgressRunnable.MSG_UPDATE_PROGRESS);
                mShareAlbumElement.mProgress = 100;
            } else {
                mOverAllFakeProgressRunnable.setRealProgress(realProgress);
            }
        }

        /**
         * Cancels the runnable and any queued update, so no more smoothed progress reaches the
         * element or the listener.
         */
        private void destroy() {
            removeCallbacks(mOverAllFakeProgressRunnable);
            removeMessages(OverAllFakeProgressRunnable.MSG_UPDATE_PROGRESS);
        }
    }
}

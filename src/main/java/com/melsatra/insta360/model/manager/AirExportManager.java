/*
 * Turns an export parameter object into one of several render requests, queues it on a single
 * ExportManager, and relays that manager's per-task callbacks to a caller's listener keyed by an
 * integer event id. startExport reserves an entry for the event id and finishes at once if the
 * target file already exists. Otherwise it installs a per-event OnExportListener, picks a request
 * builder by export type, and stores the task id returned by enqueue. Two concurrent maps hold the
 * shared state: one maps each event id to its task id, the other to its installed listener.
 * stopExport and every terminal callback clear both entries and detach that listener from the
 * manager.
 */
package com.melsatra.insta360.model.manager;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.animation.Interpolator;

import com.melsatra.android.gpuimage.GPUImageSourceOverBlendFilter;
import com.melsatra.android.gpuimage.extra.impl.BeautifyTypeFilter;
import com.melsatra.insta360.R;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.export.services.CaptureRequest;
import com.melsatra.insta360.export.services.ExportManager;
import com.melsatra.insta360.export.services.OnExportListener;
import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360.export.services.TemplateRequest;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.model.export.TemplateAnimation;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FramePropertySwitchAnimation;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.ui.freecapture.mode.ScreenResolution;
import com.melsatra.insta360.util.SystemUtils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class AirExportManager {

    private static final Logger sLogger = Logger.getLogger(AirExportManager.class);

    private FrameworksApplication mFrameworksApplication;
    /**
     * Every request built here is queued on this one manager, which is registered once, when the
     * single instance is constructed.
     */
    private ExportManager mExportManager;

    /**
     * Maps an event id to the task id returned by enqueue. An empty placeholder is stored from the
     * start of startExport until enqueue returns a usable id, and the entry is removed on
     * completion, cancel, error or stopExport.
     */
    private ConcurrentHashMap<Integer, String> mExportInfoMap;
    /**
     * Keeps the listener installed for each event id so that exactly that listener can be detached
     * from the manager later.
     */
    private ConcurrentHashMap<Integer, OnExportListener> mExportListenerMap;

    /**
     * Created lazily by getInstance and reused for every later call.
     */
    private static AirExportManager mInstance = null;

    private AirExportManager() {
        mFrameworksApplication = FrameworksApplication.getInstance();
        mExportManager = new ExportManager(FrameworksApplication.getInstance());
        mExportManager.register();

        mExportInfoMap = new ConcurrentHashMap<>();
        mExportListenerMap = new ConcurrentHashMap<>();
    }

    /**
     * The first call builds the instance, which also creates and registers the ExportManager.
     * Later calls return the cached object.
     */
    public static AirExportManager getInstance() {
        if (mInstance == null) {
            mInstance = new AirExportManager();
        }
        return mInstance;
    }

    /**
     * Callers pick the eventId, and all callbacks to exportListener carry it back. The eventId,
     * not the manager's task id, is the key for stopExport. exportListener may be null, and events
     * are then consumed silently.
     */
    public void startExport(final int eventId, final ExportParams exportParams, final ExportListener exportListener) {
        // An existing entry is left untouched here and is only overwritten once a new task id
        // comes back from enqueue.
        if(!mExportInfoMap.containsKey(eventId)) {
            mExportInfoMap.put(eventId, "");
        }

        sLogger.d("startExport source: " + exportParams.mSourcePath + ", target: " + exportParams.mTargetPath);
        // 若目标文件存在,则认为导出成功了
        File file = new File(exportParams.mTargetPath);
        // An existing target counts as success. The entry is removed and onComplete runs
        // synchronously with the target path. No request is queued and no listener is installed.
        if(file.exists()) {
            sLogger.d("try to export but file already existed, treat as export success");
            sLogger.d("export complete");
            mExportInfoMap.remove(eventId);
            if(exportListener != null) {
                exportListener.onComplete(eventId, exportParams.mTargetPath);
            }
            return;
        } else {
            // Missing parent directories are created before queueing, so the exporter can write
            // straight to the target path.
            File folder = new File(exportParams.mTargetPath).getParentFile();
            if(!folder.exists()) {
                sLogger.d("export folder not exist, make dirs");
                folder.mkdirs();
            }
        }
        // Each export adds its own listener, replacing only an earlier one of the same eventId. Each
        // callback only forwards events whose taskId equals the task id stored for this eventId.
        // An event also stops being forwarded once stopExport or a terminal callback removes its
        // entry.
        OnExportListener listener = new OnExportListener() {
            @Override
            public void onComplete(String taskId) {
                sLogger.d("export complete");
                String id = mExportInfoMap.get(eventId);
                // The stored id is null once the entry is removed, and equals then fails. This
                // also covers a late callback arriving after stopExport.
                if(taskId != null && taskId.equals(id)) {
                    mExportInfoMap.remove(eventId);
                    // remove returns the listener stored for this event, so this detaches exactly
                    // this event's listener. Both maps are cleared before the caller is notified.
                    mExportManager.removeExportListener(mExportListenerMap.remove(eventId));
                    if(exportListener != null) {
                        exportListener.onComplete(eventId, exportParams.mTargetPath);
                    }
                }
            }

            @Override
            public void onCancel(String taskId) {
                sLogger.d("export cancel");
                String id = mExportInfoMap.get(eventId);
                if(taskId != null && taskId.equals(id)) {
                    mExportInfoMap.remove(eventId);
                    mExportManager.removeExportListener(mExportListenerMap.remove(eventId));
                    if(exportListener != null) {
                        exportListener.onCancel(eventId);
                    }
                }
            }

            @Override
            public void onError(String taskId, int errorCode) {
                sLogger.d("export error");
                String id = mExportInfoMap.get(eventId);
                if(taskId != null && taskId.equals(id)) {
                    mExportInfoMap.remove(eventId);
                    mExportManager.removeExportListener(mExportListenerMap.remove(eventId));
                    if(exportListener != null) {
                        exportListener.onError(eventId, errorCode);
                    }
                }
            }

            @Override
            public void onProgress(String taskId, int progress) {
                String id = mExportInfoMap.get(eventId);
                if(taskId != null && taskId.equals(id)) {
                    // Progress is suppressed for JPEG or PNG targets, so callers only see progress
                    // for other output types. Completion, cancel and error are still forwarded.
                    if(!SystemUtils.isJpegOrPng(exportParams.mTargetPath)) {
                        if(exportListener != null) {
                            exportListener.onProgress(eventId, progress);
                        }
                    }
                }
            }

            @Override
            public void onFileSizeChanged(String taskId, String path, long newFileSize) {
                String id = mExportInfoMap.get(eventId);
                if(taskId != null && taskId.equals(id)) {
                    if(exportListener != null) {
                        exportListener.onFileSizeChanged(eventId, path, newFileSize);
                    }
                }
            }
        };
        // put returns the listener previously stored for this eventId, or null, and that listener
        // is detached before the new one is added. This keeps a single listener per event on the
        // manager.
        mExportManager.removeExportListener(mExportListenerMap.put(eventId, listener));
        mExportManager.addOnExportListener(listener);

        String exportId = null;

        sLogger.d("exportParams: " +exportParams.toString());
        // A PANO export with a template animation type goes to the square template builder.
        // Without one it goes to the plain panorama builder.
        if(exportParams.mExportType == ExportParams.ExportType.PANO) {
            if(exportParams.mTemplateAnimationType == null) {
                exportId = mExportManager.enqueue(buildPanoRequest(exportParams));
            } else {
                exportId = mExportManager.enqueue(buildTemplateRequest(exportParams));
            }
        } else if(exportParams.mExportType == ExportParams.ExportType.UNPANO) {
            exportId = mExportManager.enqueue(buildUnPanoRequest(exportParams));
        } else if(exportParams.mExportType == ExportParams.ExportType.BULLET_TIME) {
            exportId = mExportManager.enqueue(buildBulletTimeRequest(exportParams));
        } else if(exportParams.mExportType == ExportParams.ExportType.FREE_CAPTURE) {
            exportId = mExportManager.enqueue(buildFreeCaptureRequest(exportParams));
        } else {
            // With an unknown type nothing is queued, yet the listener stays attached and the
            // entry keeps its placeholder until stopExport is called.
            sLogger.e("unknown export type");
        }
        // TextUtils.isEmpty rejects both null and empty ids. In that case the placeholder stays,
        // and no callback's task id can be matched to a real task.
        if(!TextUtils.isEmpty(exportId)) {
            mExportInfoMap.put(eventId, exportId);
        }
    }

    /**
     * Cancels the queued task if an id is stored, then always removes the entry and detaches the
     * listener. A cancel callback that arrives after this returns finds no entry and is not
     * forwarded.
     */
    public void stopExport(int eventId) {
        String taskId = mExportInfoMap.get(eventId);
        if(taskId != null) {
            mExportManager.cancel(taskId);
        }
        mExportInfoMap.remove(eventId);
        mExportManager.removeExportListener(mExportListenerMap.remove(eventId));
    }

    /**
     * Caller-facing callbacks keyed by the caller's eventId. onComplete receives the export's
     * target path.
     */
    public interface ExportListener {

        void onComplete(int eventId, String file);

        void onCancel(int eventId);

        void onError(int eventId, int errorCode);

        void onProgress(int eventId, int progress);

        void onFileSizeChanged(int eventId, String path, long newFileSize);
    }

//------------------------------------------- private build request methods -------------------------------------------

    private TemplateRequest buildTemplateRequest(ExportParams exportParams) {
        // The stitch model is chosen when the params carry an offset, and the plain spherical
        // model otherwise.
        TemplateRequest request;
        if (exportParams.mHasOffset) {
            request = new TemplateRequest(SphericalStitchModel.class);
        } else {
            request = new TemplateRequest(SphericalModel.class);
        }
        request.setInput(exportParams.mSourcePath);
        request.setOutput(exportParams.mTargetPath);

        // Output is square, sized by the longer side, and the crop rect centers the requested
        // frame inside it. For 1920x1080: size 1920, top = (1920-1080)/2 = 420, bottom = 1500,
        // left 0, right 1920. For 1080x1920 the same numbers apply to left and right. A square
        // input falls into the else branch with left 0 and a full-size rect.
        int size = Math.max(exportParams.mWidth, exportParams.mHeight);
        request.setWidth(size);
        request.setHeight(size);

        CropRect cropRect = new CropRect();
        if (exportParams.mWidth > exportParams.mHeight) {
            cropRect.left = 0;
            cropRect.right = exportParams.mWidth;
            cropRect.top = (size - exportParams.mHeight) / 2;
            cropRect.bottom = size - cropRect.top;
        } else {
            cropRect.left = (size - exportParams.mWidth) / 2;
            cropRect.right = size - cropRect.left;
            cropRect.top = 0;
            cropRect.bottom = exportParams.mHeight;
        }
        request.setCropRect(cropRect);

        // Seamless stitching defaults to true when the preference has never been set.
        request.setUseSeamless(SharedPreferenceUtils.getBoolean("setting_use_seamless", true));
        request.setForegroundTask(true);
        request.setFragmentFormat(exportParams.mNeedFragmentFormat);
        request.setNotificationTitle(FrameworksStringUtils.getInstance().getString(R.string.app_name));
        request.setNotificationContent(FrameworksStringUtils.getInstance().getString(R.string.exporting));

        request.setFps(exportParams.mFps);
        request.setBitrate(exportParams.mBitrate);
        request.setDuration(exportParams.mDuration);

        // Each animation segment i runs from state i to state i+1. The states array must therefore
        // hold at least one more entry than the interpolators array: 3 interpolators need 4
        // states, giving segments 0→1, 1→2 and 2→3.
        AnimationState[] animationStates = TemplateAnimation.getAnimationStates(exportParams.mTemplateAnimationType);
        Interpolator[] interpolators = TemplateAnimation.getInterpolators(exportParams.mTemplateAnimationType);

        request.setMetadata("Make", exportParams.mMake);
        request.setMetadata("Model", exportParams.mModel);
        request.setMetadata("GPS", exportParams.mGps);
        request.setMetadata("CreateTime", exportParams.mCreateTime);

        for (int i = 0; i < interpolators.length; i++) {
            FramePropertySwitchAnimation animation = new FramePropertySwitchAnimation(animationStates[i], animationStates[i + 1]);
            animation.setInterpolator(interpolators[i]);
            request.getFrameAnimations().add(animation);
        }

        if (exportParams.mExtraMatrix == null) {
            request.setPreMatrix(exportParams.mPreMatrix);
        } else {
            // the order is important
            request.setPreMatrix(exportParams.mPreMatrix.multiply(exportParams.mExtraMatrix));
        }
        request.setPostMatrix(exportParams.mPostMatrix);
        request.setSticker(exportParams.mStickerInfo);
        request.setRmPurple(exportParams.mIsRemovePurple);
        // The style filter is compared by identity with the original-style singleton. Only a
        // different filter object adds a GPU filter here, so a null filter would fail at
        // newGPUImageFilter.
        if (exportParams.mStyleFilter != StyleFilterOriginal.getInstance()) {
            request.setExtraGPUImageFilter(exportParams.mStyleFilter.newGPUImageFilter());
        }
        // The beauty level is 1-based here and 0 means off. BeautifyTypeFilter gets it 0-based, so
        // level 3 becomes 2.
        if (exportParams.mBeautyFilterLevel > 0) {
            request.setExtraGPUImageFilter(new BeautifyTypeFilter(FrameworksApplication.getInstance(), exportParams.mBeautyFilterLevel - 1));
        }
        // The watermark rect arrives in frame coordinates and is shifted by the crop offset into
        // the square output. For a landscape 1920x1080 frame with crop top 420, a watermark top of
        // 900 becomes 1320. The shift is applied to the rect held by exportParams itself.
        if (exportParams.mWatermarkCropRect != null) {
            GPUImageSourceOverBlendFilter fitler = new GPUImageSourceOverBlendFilter();
            fitler.setBitmapByIndex(FrameworksApplication.getInstance().getResources(), R.drawable.insta360_air_video_logo, 0);
            if (exportParams.mWidth > exportParams.mHeight) {
                // [rect.top, rect.bottom]
                exportParams.mWatermarkCropRect.top += cropRect.top;
                exportParams.mWatermarkCropRect.bottom += cropRect.top;
            } else {
                // [rect.left, rect.right]
                exportParams.mWatermarkCropRect.left += cropRect.left;
                exportParams.mWatermarkCropRect.right += cropRect.left;
            }
            fitler.setBoarder(exportParams.mWatermarkCropRect);
            request.setExtraGPUImageFilter(fitler);
        }

        return request;
    }

    /**
     * Unlike the template builder, the output keeps the requested width and height, the crop rect
     * is set only when one is supplied, and the watermark rect is used without shifting.
     */
    private Request buildPanoRequest(ExportParams exportParams) {
        Request request = new Request(exportParams.mImageModeType);

        request.setInput(exportParams.mSourcePath);
        request.setOutput(exportParams.mTargetPath);
        request.setHeight(exportParams.mHeight);
        request.setWidth(exportParams.mWidth);
        request.setUseSeamless(SharedPreferenceUtils.getBoolean("setting_use_seamless", true));
        request.setForegroundTask(true);
        request.setFragmentFormat(exportParams.mNeedFragmentFormat);
        request.setNotificationTitle(FrameworksStringUtils.getInstance().getString(R.string.app_name));
        request.setNotificationContent(FrameworksStringUtils.getInstance().getString(R.string.exporting));
        // The fill color is fixed to white for panorama exports.
        request.setColor(Color.WHITE);
        request.setFov(exportParams.mFov);//画面外开角度
        request.setDistance(exportParams.mDistance);//观察距离
        request.setQuality(exportParams.mQuality);
        request.setBitrate(exportParams.mBitrate);
        //add for batch processes
        request.setBatchProcesses(true);

        request.setMetadata("Make", exportParams.mMake);
        request.setMetadata("Model", exportParams.mModel);
        request.setMetadata("GPS", exportParams.mGps);
        request.setMetadata("CreateTime", exportParams.mCreateTime);

        // A null crop rect leaves the request's own default crop in place.
        if (exportParams.mCropRect != null) {
            request.setCropRect(exportParams.mCropRect);
        }
        if (exportParams.mExtraMatrix == null) {
            request.setPreMatrix(exportParams.mPreMatrix);
        } else {
            // the order is important
            request.setPreMatrix(exportParams.mPreMatrix.multiply(exportParams.mExtraMatrix));
        }
        request.setPostMatrix(exportParams.mPostMatrix);
        request.setSticker(exportParams.mStickerInfo);
        request.setRmPurple(exportParams.mIsRemovePurple);
        if (exportParams.mStyleFilter != StyleFilterOriginal.getInstance()) {
            request.setExtraGPUImageFilter(exportParams.mStyleFilter.newGPUImageFilter());
        }
        if (exportParams.mBeautyFilterLevel > 0) {
            request.setExtraGPUImageFilter(new BeautifyTypeFilter(FrameworksApplication.getInstance(), exportParams.mBeautyFilterLevel - 1));
        }
        if (exportParams.mWatermarkCropRect != null) {
            GPUImageSourceOverBlendFilter fitler = new GPUImageSourceOverBlendFilter();
            fitler.setBitmapByIndex(FrameworksApplication.getInstance().getResources(), R.drawable.insta360_air_video_logo, 0);
            fitler.setBoarder(exportParams.mWatermarkCropRect);
            request.setExtraGPUImageFilter(fitler);
        }

        return request;
    }

    /**
     * Same as the panorama builder except that no seamless setting is applied, and a missing crop
     * rect is replaced with the full output frame, for example 0..1280 by 0..720 for a 1280x720
     * export.
     */
    private Request buildUnPanoRequest(ExportParams exportParams) {
        Request request = new Request(exportParams.mImageModeType);

        request.setInput(exportParams.mSourcePath);
        request.setOutput(exportParams.mTargetPath);
        request.setHeight(exportParams.mHeight);
        request.setWidth(exportParams.mWidth);
        request.setForegroundTask(true);
        request.setFragmentFormat(exportParams.mNeedFragmentFormat);
        request.setNotificationTitle(FrameworksStringUtils.getInstance().getString(R.string.app_name));
        request.setNotificationContent(FrameworksStringUtils.getInstance().getString(R.string.exporting));
        request.setColor(Color.WHITE);
        request.setFov(exportParams.mFov);//画面外开角度
        request.setDistance(exportParams.mDistance);//观察距离
        request.setQuality(exportParams.mQuality);
        request.setBitrate(exportParams.mBitrate);
        //add for batch processes
        request.setBatchProcesses(true);

        request.setMetadata("Make", exportParams.mMake);
        request.setMetadata("Model", exportParams.mModel);
        request.setMetadata("GPS", exportParams.mGps);
        request.setMetadata("CreateTime", exportParams.mCreateTime);

        if (exportParams.mCropRect != null) {
            request.setCropRect(exportParams.mCropRect);
        } else {
            CropRect cropRect = new CropRect();
            cropRect.left = 0;
            cropRect.right = exportParams.mWidth;
            cropRect.top = 0;
            cropRect.bottom = exportParams.mHeight;
            request.setCropRect(cropRect);
        }

        // A seek position is set only when an MP4 or INSV source is exported to a JPEG, INSP or
        // PNG target. Every other pair keeps the request's default.
        if (SystemUtils.isMp4OrInsv(exportParams.mSourcePath) && SystemUtils.isJpegOrInspOrPng(exportParams.mTargetPath)) {
            request.setSeekPosition(0.5f);
        }

        sLogger.i("request: " + request.toString());

        return request;
    }

    /**
     * Free-capture exports use fixed Make and Model metadata and the current date, not the params'
     * metadata. The style filter is only checked for null here, so the original-style singleton
     * also adds its GPU filter.
     */
    private CaptureRequest buildFreeCaptureRequest(ExportParams exportParams) {
        CaptureRequest request = new CaptureRequest();
        request.setInput(exportParams.mSourcePath);
        request.setOutput(exportParams.mTargetPath);
        request.setAnimationStates(exportParams.mAnimationStates);
        request.setCaptureItems(exportParams.mCaptureItems);

        request.setBgmUrl(exportParams.mBgmUrl);
        request.setBgmOffset(exportParams.mBgmOffset);
        request.setBgmWeight(exportParams.mBgmWeight);

        request.setMetadata("Make", "Insta360");
        request.setMetadata("Model", "OneAndroid.FreeCapture");
        request.setMetadata("GPS", exportParams.mGps);
        request.setMetadata("CreateTime", SystemUtils.getDate());
        request.setRmPurple(false);
        // filter
        if (exportParams.mStyleFilter != null) {
            request.setExtraGPUImageFilter(exportParams.mStyleFilter.newGPUImageFilter());
        }
        if (exportParams.mBeautyFilterLevel > 0) {
            request.setExtraGPUImageFilter(new BeautifyTypeFilter(FrameworksApplication.getInstance(), exportParams.mBeautyFilterLevel - 1));
        }
        request.setSticker(exportParams.mStickerInfo);
        // freeCapture关闭陀螺仪防抖
        request.setApplyGyroStabilizer(false);

        // 水印
        if (SharedPreferenceUtils.getBoolean("setting_export_watermark", true)) {
            // The watermark is on unless the preference is switched off. In that case mCropRect
            // must be non-null, because its right edge is read below.
            int[] wmWidthAndHeight = SystemUtils.getResourceWidthAndHeight(R.drawable.insta360_air_video_logo);
            // 冗余防抖区域为1920-crop.right
            int hOffset = 1920 - exportParams.mCropRect.right;
            CropRect cropRect = SystemUtils.getWatermarkRect(exportParams.mWidth, exportParams.mHeight, wmWidthAndHeight[0], wmWidthAndHeight[1], hOffset, 0);
            GPUImageSourceOverBlendFilter fitler = new GPUImageSourceOverBlendFilter();
            fitler.setBitmapByIndex(FrameworksApplication.getInstance().getResources(), R.drawable.insta360_air_video_logo, 0);
            fitler.setBoarder(cropRect);
            request.setExtraGPUImageFilter(fitler);
        }
        request.setFrameRate(exportParams.mFrameRate);
        request.setWidth(exportParams.mWidth);
        request.setHeight(exportParams.mHeight);
        // Bitrate is fixed at 20 * 1024 * 1024 = 20,971,520 and ignores exportParams.mBitrate.
        request.setBitrate(20 * 1024 * 1024);
        request.setCropRect(exportParams.mCropRect);

        return request;
    }

    /**
     * Bullet-time exports ignore the requested size and bitrate: output is always 1280x720 at
     * 20,971,520. The watermark is placed against that size, and gyro stabilization is turned on,
     * the opposite of free capture.
     */
    private CaptureRequest buildBulletTimeRequest(ExportParams exportParams) {
        CaptureRequest request = new CaptureRequest();

        request.setInput(exportParams.mSourcePath);
        request.setOutput(exportParams.mTargetPath);
        request.setCaptureItems(exportParams.mCaptureItems);
        request.setAnimationStates(exportParams.mAnimationStates);
        request.setApplyGyroStabilizer(true);
        // 水印
        if (SharedPreferenceUtils.getBoolean("setting_export_watermark", true)) {
            int[] wmWidthAndHeight = SystemUtils.getResourceWidthAndHeight(R.drawable.insta360_air_video_logo);
            CropRect cropRect = SystemUtils.getWatermarkRect(1280, 720, wmWidthAndHeight[0], wmWidthAndHeight[1]);
            GPUImageSourceOverBlendFilter fitler = new GPUImageSourceOverBlendFilter();
            fitler.setBitmapByIndex(FrameworksApplication.getInstance().getResources(), R.drawable.insta360_air_video_logo, 0);
            fitler.setBoarder(cropRect);
            request.setExtraGPUImageFilter(fitler);
        }
        request.setRmPurple(false);
        // filter
        if (exportParams.mStyleFilter != null) {
            request.setExtraGPUImageFilter(exportParams.mStyleFilter.newGPUImageFilter());
        }
        if (exportParams.mBeautyFilterLevel > 0) {
            request.setExtraGPUImageFilter(new BeautifyTypeFilter(FrameworksApplication.getInstance(), exportParams.mBeautyFilterLevel - 1));
        }

        ScreenResolution screenResolution = ScreenResolution._16X9;
        request.setWidth(1280);
        request.setHeight(720);
        request.setBitrate(20 * 1024 * 1024);
        // Width and height must be set first, because the 16:9 crop is computed from the values
        // read back from the request.
        CropRect cropRect = screenResolution.getRect(request.getWidth(), request.getHeight());
        request.setCropRect(cropRect);
        request.setMetadata("Make", "Insta360");
        request.setMetadata("Model", "OneAndroid.BulletTime");
        request.setMetadata("GPS", exportParams.mGps);
        request.setMetadata("CreateTime", SystemUtils.getDate());

        return request;
    }
}

/*
 * Runs media exports through one shared ExportManager and reports their progress to callers by
 * integer event id instead of the SDK's string keys. startExport turns ExportParams into a request
 * for the chosen export type, enqueues it, and stores the returned key in mExportInfoMap. It also
 * stores a filtering listener in mExportListenerMap. The single listener installed on the SDK
 * passes every callback to all stored listeners. Each stored listener acts only on callbacks whose
 * key matches its own event's key. A finished, cancelled or failed export, or a call to
 * stopExport, removes both map entries for that event id.
 */
package com.melsatra.insta360one.model.manager;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.animation.Interpolator;

import com.melsatra.android.gpuimage.GPUImageSourceOverBlendFilter;
import com.melsatra.android.gpuimage.extra.impl.BeautifyTypeFilter;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.export.services.CaptureRequest;
import com.melsatra.insta360.export.services.ExportManager;
import com.melsatra.insta360.export.services.OnExportListener;
import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360.export.services.TemplateRequest;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FramePropertySwitchAnimation;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.camera.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360one.model.share.TemplateAnimation;
import com.melsatra.insta360one.ui.freecapture.mode.ScreenResolution;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SharedPreferenceUtils;
import com.melsatra.insta360one.util.SystemUtils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class AirExportManager {

    /**
     * Shared by every instance and method for debug and error logging of export requests and SDK
     * callbacks.
     */
    private static final Logger sLogger = Logger.getLogger(AirExportManager.class);

    private static AirExportManager mInstance = null;

    /**
     * Creates the manager on the first call and returns that same object on every later call, so
     * all callers share one ExportManager registration and one pair of maps.
     */
    public static AirExportManager getInstance() {
        if (mInstance == null) {
            mInstance = new AirExportManager();
        }
        return mInstance;
    }

    private AirApplication mAirApplication;
    private ExportManager mExportManager;
    /**
     * Maps each caller event id to the key the SDK returned from enqueue, or to "" from the start
     * of startExport until that key is known.
     */
    private ConcurrentHashMap<Integer, String> mExportInfoMap;
    /**
     * Maps each event id to its key-filtering listener; the SDK-level listener iterates these
     * values for every callback.
     */
    private ConcurrentHashMap<Integer, OnExportListener> mExportListenerMap;

    /**
     * Registers the ExportManager and installs the one listener it holds. The per-event listeners
     * remove their own entries from mExportListenerMap while the loops below are still iterating
     * over it. ConcurrentHashMap's weakly consistent iterators allow that without throwing
     * ConcurrentModificationException.
     */
    private AirExportManager() {
        mAirApplication = AirApplication.getInstance();

        mExportManager = new ExportManager(AirApplication.getInstance());
        mExportManager.register();
        mExportInfoMap = new ConcurrentHashMap<>();
        mExportListenerMap = new ConcurrentHashMap<>();
        mExportManager.setOnExportListener(new OnExportListener() {
            @Override
            public void onComplete(String key) {
                for (OnExportListener listener : mExportListenerMap.values()) {
                    listener.onComplete(key);
                }
            }

            @Override
            public void onCancel(String key) {
                for (OnExportListener listener : mExportListenerMap.values()) {
                    listener.onCancel(key);
                }
            }

            @Override
            public void onError(String key, int errorCode) {
                for (OnExportListener listener : mExportListenerMap.values()) {
                    listener.onError(key, errorCode);
                }
            }

            @Override
            public void onProgress(String key, int progress) {
                for (OnExportListener listener : mExportListenerMap.values()) {
                    listener.onProgress(key, progress);
                }
            }

            @Override
            public void onFileSizeChanged(String key, String path, final long fileSize) {
                for (OnExportListener listener : mExportListenerMap.values()) {
                    listener.onFileSizeChanged(key, path, fileSize);
                }
            }
        });
    }

    /**
     * Either reports success at once or builds, enqueues and tracks a request. The per-event
     * listener is stored before enqueue, and the key only after enqueue returns. Until then the
     * info entry holds "", so a callback carrying a real key cannot match it. Reusing an event id
     * that is still tracked keeps its old key and replaces its listener.
     */
    public void startExport(final int eventId, final ExportParams exportParams, final ExportListener exportListener) {
        if (!mExportInfoMap.containsKey(eventId)) {
            mExportInfoMap.put(eventId, "");
        }

        sLogger.d("startExport source: " + exportParams.mSourcePath
                + ", target: " + exportParams.mTargetPath);

        File targetFile = new File(exportParams.mTargetPath);
        // An existing target file skips the SDK entirely. The caller gets onComplete synchronously
        // on this thread, and the placeholder entry just added is dropped again.
        if (targetFile.exists()) {
            sLogger.d("try to export but file already existed, treat as export success");
            sLogger.d("export complete");
            mExportInfoMap.remove(eventId);
            if (exportListener != null) {
                exportListener.onComplete(eventId, exportParams.mTargetPath);
            }
        } else {
            // The parent directory is created here so the SDK can write the output path.
            File targetDir = new File(exportParams.mTargetPath).getParentFile();
            if (!targetDir.exists()) {
                sLogger.d("export folder not exist, make dirs");
                targetDir.mkdirs();
            }

            // The terminal callbacks (complete, cancel, error) remove both entries before
            // notifying the caller. Progress and file-size callbacks leave the entries in place,
            // since more events follow for the same export.
            mExportListenerMap.put(eventId, new OnExportListener() {
                @Override
                public void onComplete(String key) {
                    sLogger.d("export complete");
                    String exportId = mExportInfoMap.get(eventId);
                    // Callbacks are matched by the SDK key stored for this eventId. ExportManager
                    // holds a single listener that forwards every event to each export's
                    // listener, and the key check is what routes them to the right eventId.
                    if (key != null && key.equals(exportId)) {
                        mExportInfoMap.remove(eventId);
                        mExportListenerMap.remove(eventId);
                        if (exportListener != null) {
                            exportListener.onComplete(eventId, exportParams.mTargetPath);
                        }
                    }
                }

                @Override
                public void onCancel(String key) {
                    sLogger.d("export cancel");
                    String exportId = mExportInfoMap.get(eventId);
                    if (key != null && key.equals(exportId)) {
                        mExportInfoMap.remove(eventId);
                        mExportListenerMap.remove(eventId);
                        if (exportListener != null) {
                            exportListener.onCancel(eventId);
                        }
                    }
                }

                @Override
                public void onError(String key, int errorCode) {
                    sLogger.d("export error");
                    String exportId = mExportInfoMap.get(eventId);
                    if (key != null && key.equals(exportId)) {
                        mExportInfoMap.remove(eventId);
                        mExportListenerMap.remove(eventId);
                        if (exportListener != null) {
                            exportListener.onError(eventId, errorCode);
                        }
                    }
                }

                @Override
                public void onProgress(String key, int progress) {
                    String exportId = mExportInfoMap.get(eventId);
                    if (key != null && key.equals(exportId)) {
                        // Progress is only forwarded for non-image targets
                        if (!SystemUtils.isJpegOrPng(exportParams.mTargetPath)) {
                            if (exportListener != null) {
                                exportListener.onProgress(eventId, progress);
                            }
                        }
                    }
                }

                @Override
                public void onFileSizeChanged(String key, String path, final long fileSize) {
                    String exportId = mExportInfoMap.get(eventId);
                    // File-size changes are forwarded for every target type, unlike progress, and
                    // pass on the path the SDK reports.
                    if (key != null && key.equals(exportId)) {
                        if (exportListener != null) {
                            exportListener.onFileSizeChanged(eventId, path, fileSize);
                        }
                    }
                }
            });

            String export_id_in_sdk = null;

            sLogger.d("exportParams: " + exportParams.toString());
            // PANO exports go through the template path only when an animation type is set. Any
            // type not listed leaves the key null, so only the placeholder is ever recorded for
            // this event id.
            if (exportParams.mExportType == ExportParams.ExportType.PANO) {
                if (exportParams.mTemplateAnimationType == null) {
                    // Not animation
                    export_id_in_sdk = mExportManager.enqueue(buildPanoRequest(exportParams));
                } else {
                    // Animation
                    export_id_in_sdk = mExportManager.enqueue(buildTemplateRequest(exportParams));
                }
            } else if (exportParams.mExportType == ExportParams.ExportType.UNPANO) {
                export_id_in_sdk = mExportManager.enqueue(buildUnPanoRequest(exportParams));
            } else if (exportParams.mExportType == ExportParams.ExportType.BulletTime) {
                export_id_in_sdk = mExportManager.enqueue(buildBulletTimeRequest(exportParams));
            } else if (exportParams.mExportType == ExportParams.ExportType.FreeCapture) {
                export_id_in_sdk = mExportManager.enqueue(buildFreeCaptureRequest(exportParams));
            } else {
                sLogger.e("unknown export type");
            }

            // Only a non-empty key replaces the placeholder, so a null or empty result from
            // enqueue leaves the "" entry in place.
            if (!TextUtils.isEmpty(export_id_in_sdk)) {
                mExportInfoMap.put(eventId, export_id_in_sdk);
            }
        }

    }

    /**
     * Cancels in the SDK only when an entry exists, then drops both entries whether or not one
     * did. This path never calls the caller's ExportListener. A cancel callback delivered after
     * these removals no longer reaches this event's filter listener.
     */
    public void stopExport(int eventId) {
        String exportId = mExportInfoMap.get(eventId);
        if (exportId != null) {
            mExportManager.cancel(exportId);
        }
        mExportInfoMap.remove(eventId);
        mExportListenerMap.remove(eventId);
    }


    /**
     * Builds an animated panorama request rendered into a square whose side is the larger
     * requested dimension. The crop rect centres the requested frame inside that square. The
     * stitch model is chosen when mHasOffset is set, the plain spherical model otherwise. Filters
     * are applied in this order: style filter, then beauty filter, then watermark.
     */
    private TemplateRequest buildTemplateRequest(ExportParams exportParams) {
        TemplateRequest request;
        if (exportParams.mHasOffset) {
            request = new TemplateRequest(SphericalStitchModel.class);
        } else {
            request = new TemplateRequest(SphericalModel.class);
        }
        request.setInput(exportParams.mSourcePath);
        request.setOutput(exportParams.mTargetPath);

        // Example: 1920x1080 gives a 1920 square. The top margin is (1920-1080)/2 = 420, so the
        // crop spans rows 420 to 1500, which is 1080 rows.
        int sdkNeedSquareSize = Math.max(exportParams.mWidth, exportParams.mHeight);
        request.setWidth(sdkNeedSquareSize);
        request.setHeight(sdkNeedSquareSize);

        // Center the requested frame inside the square output
        CropRect mCropRect = new CropRect();
        // Equal width and height take the else branch, giving a crop of the full square. Integer
        // division rounds the margin down, so an odd difference is not split evenly. For 1001x1000
        // the top is 0 and the bottom is 1001.
        if (exportParams.mWidth > exportParams.mHeight) {
            mCropRect.left = 0;
            mCropRect.right = exportParams.mWidth;

            mCropRect.top = (sdkNeedSquareSize - exportParams.mHeight) / 2;
            mCropRect.bottom = sdkNeedSquareSize - (sdkNeedSquareSize - exportParams.mHeight) / 2;
        } else {
            mCropRect.left = (sdkNeedSquareSize - exportParams.mWidth) / 2;
            mCropRect.right = sdkNeedSquareSize - (sdkNeedSquareSize - exportParams.mWidth) / 2;

            mCropRect.top = 0;
            mCropRect.bottom = exportParams.mHeight;
        }
        request.setCropRect(mCropRect);
        request.setUseSeamless(SharedPreferenceUtils.getBoolean("setting_use_seamless", true));
        request.setForegroundTask(true);
        request.setFragmentFormat(exportParams.mNeedFragmentFormat);

        request.setNotificationTitle(mAirApplication.getString(R.string.app_name));
        request.setNotificationContent(mAirApplication.getString(R.string.exporting));

        request.setFps(exportParams.mFps);
        request.setBitrate(exportParams.mBitrate);
        request.setDuration(exportParams.mDuration);

        // State i and state i+1 form the endpoints of animation i. The states array must therefore
        // hold at least one more entry than the interpolators array. For example, 3 states with 2
        // interpolators give the animations 0→1 and 1→2.
        AnimationState[] mAnimationTemplate = TemplateAnimation.getAnimationStates(exportParams.mTemplateAnimationType);
        Interpolator[] mInterpolators = TemplateAnimation.getInterpolators(exportParams.mTemplateAnimationType);

        request.setMetadata("Make", exportParams.mMake);
        request.setMetadata("Model", exportParams.mModel);
        request.setMetadata("GPS", exportParams.mGps);
        request.setMetadata("CreateTime", exportParams.mCreateTime);

        for (int i = 0; i < mInterpolators.length; i++) {
            FramePropertySwitchAnimation animation = new FramePropertySwitchAnimation(
                    mAnimationTemplate[i], mAnimationTemplate[i + 1]);
            animation.setInterpolator(mInterpolators[i]);
            request.getFrameAnimations().add(animation);
        }

        // With an extra matrix, the pre-matrix becomes mPreMatrix.multiply(mExtraMatrix) in that
        // operand order; without one, mPreMatrix is passed unchanged.
        if (exportParams.mExtraMatrix == null) {
            request.setPreMatrix(exportParams.mPreMatrix);
        } else {
            request.setPreMatrix(exportParams.mPreMatrix.multiply(exportParams.mExtraMatrix));
        }
        request.setPostMatrix(exportParams.mPostMatrix);
        request.setSticker(exportParams.mStickerInfo);
        request.setRmPurple(exportParams.mIsRemovePurple);
        // The style filter is compared by identity with the StyleFilterOriginal singleton. Only a
        // different filter object adds a GPU filter, and a null mStyleFilter would reach
        // newGPUImageFilter here.
        if (exportParams.mStyleFilter != StyleFilterOriginal.getInstance()) {
            request.setExtraGPUImageFilter(exportParams.mStyleFilter.newGPUImageFilter());
        }

        // The beauty level is 1-based here and 0-based in BeautifyTypeFilter, so level 1 maps to
        // 0. Zero or a negative level adds no beauty filter.
        if (exportParams.mBeautyFilterLevel > 0) {
            request.setExtraGPUImageFilter(new BeautifyTypeFilter(AirApplication.getInstance(), exportParams.mBeautyFilterLevel - 1));
        }

        if (exportParams.mWatermarkCropRect != null) {
            GPUImageSourceOverBlendFilter gpuImageSourceOverBlendFilter = new GPUImageSourceOverBlendFilter();
            gpuImageSourceOverBlendFilter.setBitmapByIndex(AirApplication.getInstance().getResources(),
                    R.drawable.insta360_air_video_logo, 0);
            // The watermark rect is given relative to the requested frame. It is shifted by the
            // same centring margin along the padded axis. For example, with margin 420 a watermark
            // top of 900 becomes 1320. The shift is written back into
            // exportParams.mWatermarkCropRect, so building twice from the same params shifts it
            // twice.
            if (exportParams.mWidth > exportParams.mHeight) {
                exportParams.mWatermarkCropRect.top = exportParams.mWatermarkCropRect.top + mCropRect.top;
                exportParams.mWatermarkCropRect.bottom = exportParams.mWatermarkCropRect.bottom + mCropRect.top;
            } else {
                exportParams.mWatermarkCropRect.left = exportParams.mWatermarkCropRect.left + mCropRect.left;
                exportParams.mWatermarkCropRect.right = exportParams.mWatermarkCropRect.right + mCropRect.left;
            }
            gpuImageSourceOverBlendFilter.setBoarder(exportParams.mWatermarkCropRect);
            request.setExtraGPUImageFilter(gpuImageSourceOverBlendFilter);
        }
        return request;
    }

    /**
     * Builds a still or video panorama request at exactly the requested size, with the render mode
     * given by mImageModeType. A crop rect is set only when one is supplied. The watermark rect is
     * used as given, because no square padding is added here. Style, beauty and watermark filters
     * follow the same rules and order as buildTemplateRequest.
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

        request.setNotificationTitle(mAirApplication.getString(R.string.app_name));
        request.setNotificationContent(mAirApplication.getString(R.string.exporting));

        // Fixed white color, plus field of view, distance, quality and bitrate taken from the
        // params; batch processing is always switched on.
        request.setColor(Color.WHITE);
        request.setFov(exportParams.mFov);
        request.setDistance(exportParams.mDistance);
        request.setQuality(exportParams.mQuality);
        request.setBitrate(exportParams.mBitrate);
        request.setBatchProcesses(true);
        request.setMetadata("Make", exportParams.mMake);
        request.setMetadata("Model", exportParams.mModel);
        request.setMetadata("GPS", exportParams.mGps);
        request.setMetadata("CreateTime", exportParams.mCreateTime);
        if (exportParams.mCropRect != null) {
            request.setCropRect(exportParams.mCropRect);
        }
        if (exportParams.mExtraMatrix == null) {
            request.setPreMatrix(exportParams.mPreMatrix);
        } else {
            request.setPreMatrix(exportParams.mPreMatrix.multiply(exportParams.mExtraMatrix));
        }
        request.setPostMatrix(exportParams.mPostMatrix);
        request.setSticker(exportParams.mStickerInfo);
        request.setRmPurple(exportParams.mIsRemovePurple);
        if (exportParams.mStyleFilter != StyleFilterOriginal.getInstance()) {
            request.setExtraGPUImageFilter(exportParams.mStyleFilter.newGPUImageFilter());
        }
        if (exportParams.mBeautyFilterLevel > 0) {
            request.setExtraGPUImageFilter(new BeautifyTypeFilter(AirApplication.getInstance(), exportParams.mBeautyFilterLevel - 1));
        }

        if (exportParams.mWatermarkCropRect != null) {
            GPUImageSourceOverBlendFilter gpuImageSourceOverBlendFilter = new GPUImageSourceOverBlendFilter();
            gpuImageSourceOverBlendFilter.setBitmapByIndex(AirApplication.getInstance().getResources(),
                    R.drawable.insta360_air_video_logo, 0);
            gpuImageSourceOverBlendFilter.setBoarder(exportParams.mWatermarkCropRect);
            request.setExtraGPUImageFilter(gpuImageSourceOverBlendFilter);
        }
        return request;
    }

    /**
     * Builds the unpanoramic request. Unlike the other panorama builders, it reads no seamless
     * setting and adds no style, beauty or watermark filters.
     */
    private Request buildUnPanoRequest(ExportParams exportParams) {
        Request mRequest = new Request(exportParams.mImageModeType);
        mRequest.setInput(exportParams.mSourcePath);
        mRequest.setOutput(exportParams.mTargetPath);
        mRequest.setHeight(exportParams.mHeight);
        mRequest.setWidth(exportParams.mWidth);

        mRequest.setForegroundTask(true);
        mRequest.setFragmentFormat(exportParams.mNeedFragmentFormat);

        mRequest.setNotificationTitle(mAirApplication.getString(R.string.app_name));
        mRequest.setNotificationContent(mAirApplication.getString(R.string.exporting));

        mRequest.setColor(Color.WHITE);
        mRequest.setFov(exportParams.mFov);
        mRequest.setDistance(exportParams.mDistance);
        mRequest.setQuality(exportParams.mQuality);
        mRequest.setBitrate(exportParams.mBitrate);
        mRequest.setBatchProcesses(true);
        mRequest.setMetadata("Make", exportParams.mMake);
        mRequest.setMetadata("Model", exportParams.mModel);
        mRequest.setMetadata("GPS", exportParams.mGps);
        mRequest.setMetadata("CreateTime", exportParams.mCreateTime);
        // Without a supplied crop, the crop covers the whole output frame, from (0,0) to
        // (mWidth,mHeight).
        if (exportParams.mCropRect != null) {
            mRequest.setCropRect(exportParams.mCropRect);
        } else {
            CropRect mCropRect = new CropRect();
            mCropRect.left = 0;
            mCropRect.right = exportParams.mWidth;
            mCropRect.top = 0;
            mCropRect.bottom = exportParams.mHeight;
            mRequest.setCropRect(mCropRect);
        }

        // When an mp4/insv source is exported to a jpeg, insp or png target, the request seeks to
        // position 0.5f before rendering.
        if (SystemUtils.isMp4OrInsv(exportParams.mSourcePath) && SystemUtils.isJpegOrInspOrPng(exportParams.mTargetPath)) {
            mRequest.setSeekPosition(0.5f);
        }

        sLogger.i("request: " + mRequest.toString());

        return mRequest;
    }

    /**
     * Builds a free-capture video from capture items and animation states, with background music
     * offset and weight. Make, Model and CreateTime are fixed metadata (CreateTime comes from
     * SystemUtils.getDate()); only GPS comes from the params. Unlike the panorama builders, the
     * style filter is applied whenever it is non-null, including the original style.
     */
    private CaptureRequest buildFreeCaptureRequest(ExportParams exportParams) {
        CaptureRequest mCaptureRequest = new CaptureRequest();
        mCaptureRequest.setInput(exportParams.mSourcePath);
        mCaptureRequest.setOutput(exportParams.mTargetPath);
        mCaptureRequest.setAnimationStates(exportParams.mAnimationStates);
        mCaptureRequest.setCaptureItems(exportParams.mCaptureItems);
        mCaptureRequest.setBgmUrl(exportParams.mBgmUrl);
        mCaptureRequest.setBgmOffset(exportParams.mBgmOffset);
        mCaptureRequest.setBgmWeight(exportParams.mBgmWeight);
        mCaptureRequest.setMetadata("Make", "Insta360");
        mCaptureRequest.setMetadata("Model", "OneAndroid.FreeCapture");
        mCaptureRequest.setMetadata("GPS", exportParams.mGps);
        mCaptureRequest.setMetadata("CreateTime", SystemUtils.getDate());
        mCaptureRequest.setRmPurple(false);
        if (exportParams.mStyleFilter != null) {
            mCaptureRequest.setExtraGPUImageFilter(exportParams.mStyleFilter.newGPUImageFilter());
        }
        if (exportParams.mBeautyFilterLevel > 0) {
            mCaptureRequest.setExtraGPUImageFilter(new BeautifyTypeFilter(AirApplication.getInstance(), exportParams.mBeautyFilterLevel - 1));
        }

        mCaptureRequest.setSticker(exportParams.mStickerInfo);
        mCaptureRequest.setApplyGyroStabilizer(false);

        // The watermark defaults to on when the preference is unset. This branch reads
        // mCropRect.right, so mCropRect must be non-null whenever the watermark is enabled. The
        // fifth argument is 1920 minus the crop's right edge; for example, a right edge of 1600
        // passes 320.
        if (SharedPreferenceUtils.getBoolean("setting_export_watermark", true)) {
            int[] size = SystemUtils.getResourceWidthAndHeight(R.drawable.insta360_air_video_logo);
            CropRect rect = SystemUtils.getWatermarkRect(exportParams.mWidth, exportParams.mHeight, size[0], size[1], (1920 - exportParams.mCropRect.right), 0);
            GPUImageSourceOverBlendFilter gpuImageSourceOverBlendFilter = new GPUImageSourceOverBlendFilter();
            gpuImageSourceOverBlendFilter.setBitmapByIndex(AirApplication.getInstance().getResources(),
                    R.drawable.insta360_air_video_logo, 0);
            gpuImageSourceOverBlendFilter.setBoarder(rect);
            mCaptureRequest.setExtraGPUImageFilter(gpuImageSourceOverBlendFilter);
        }

        mCaptureRequest.setFrameRate(exportParams.mFrameRate);
        mCaptureRequest.setWidth(exportParams.mWidth);
        mCaptureRequest.setHeight(exportParams.mHeight);
        // Bitrate is fixed at 20 * 1024 * 1024 = 20,971,520 rather than taken from the params; the
        // frame rate, size and crop come from the params.
        mCaptureRequest.setBitrate(20 * 1024 * 1024);
        mCaptureRequest.setCropRect(exportParams.mCropRect);
        return mCaptureRequest;
    }

    /**
     * Builds a bullet-time video at a fixed 1280x720 with gyro stabilisation on. The crop comes
     * from the 16:9 ScreenResolution applied to that size. Requested dimensions are ignored, and
     * the watermark rect is computed for the same 1280x720 so the two stay aligned. The watermark
     * filter is set before the style and beauty filters here, unlike the order used in the other
     * builders.
     */
    private CaptureRequest buildBulletTimeRequest(ExportParams exportParams) {
        CaptureRequest request = new CaptureRequest();
        request.setInput(exportParams.mSourcePath);
        request.setOutput(exportParams.mTargetPath);
        request.setCaptureItems(exportParams.mCaptureItems);
        request.setAnimationStates(exportParams.mAnimationStates);
        request.setApplyGyroStabilizer(true);

        if (SharedPreferenceUtils.getBoolean("setting_export_watermark", true)) {
            int[] size = SystemUtils.getResourceWidthAndHeight(R.drawable.insta360_air_video_logo);
            CropRect rect = SystemUtils.getWatermarkRect(1280, 720, size[0], size[1]);
            GPUImageSourceOverBlendFilter gpuImageSourceOverBlendFilter = new GPUImageSourceOverBlendFilter();
            gpuImageSourceOverBlendFilter.setBitmapByIndex(AirApplication.getInstance().getResources(),
                    R.drawable.insta360_air_video_logo, 0);
            gpuImageSourceOverBlendFilter.setBoarder(rect);
            request.setExtraGPUImageFilter(gpuImageSourceOverBlendFilter);
        }

        request.setRmPurple(false);
        if (exportParams.mStyleFilter != null) {
            request.setExtraGPUImageFilter(exportParams.mStyleFilter.newGPUImageFilter());
        }
        if (exportParams.mBeautyFilterLevel > 0) {
            request.setExtraGPUImageFilter(new BeautifyTypeFilter(AirApplication.getInstance(), exportParams.mBeautyFilterLevel - 1));
        }
        ScreenResolution screenResolution = ScreenResolution._16X9;
        request.setWidth(1280);
        request.setHeight(720);
        request.setBitrate(20 * 1024 * 1024);
        request.setCropRect(screenResolution.getRect(request.getWidth(), request.getHeight()));

        request.setMetadata("Make", "Insta360");
        request.setMetadata("Model", "OneAndroid.BulletTime");
        request.setMetadata("GPS", exportParams.mGps);
        request.setMetadata("CreateTime", SystemUtils.getDate());

        return request;
    }

    /**
     * Receives export events from startExport, keyed by the caller's event id. onComplete also
     * fires when the target file already exists. onProgress never fires for jpeg or png targets.
     * The cancel, error and complete callbacks each arrive at most once per tracked export, since
     * the first one removes the event's listener.
     */
    public interface ExportListener {
        void onProgress(int eventId, int progress);

        void onCancel(int eventId);

        void onError(int eventId, int errorCode);

        void onComplete(int eventId, String targetPath);

        void onFileSizeChanged(int eventId, String targetPath, long fileSize);
    }

}

/*
 * Turns one work, a share target and a share type into the settings of a single share item: output
 * size, bitrate, frame rate, photo quality, view parameters, output path, whether an export pass
 * is needed, and a model string. The constructor picks a case by whether the target is local, then
 * for other targets by share way, then by whether output and input are panorama or photo. Each
 * case builds its path from getExportStorage, getExportMainFolder and getExportFileName for one
 * ExportFolder, or reuses the work's URL. Duration, estimated size and the watermark rectangle
 * come last because they read the sizes and bitrate the case set.
 */
package com.melsatra.insta360.share.model.single.item;

import static com.melsatra.insta360.share.model.single.ShareSingleUtils.getFileNameDateFormat;
import static com.melsatra.insta360.share.model.single.ShareSingleUtils.getFileNameMd5;
import static com.melsatra.insta360.share.model.single.ShareSingleUtils.isInputAsPano;
import static com.melsatra.insta360.share.model.single.ShareSingleUtils.isInputAsPhoto;
import static com.melsatra.insta360.share.model.single.ShareSingleUtils.isNeedWatermark;
import static com.melsatra.insta360.share.model.single.ShareSingleUtils.isOutputAsPano;
import static com.melsatra.insta360.share.model.single.ShareSingleUtils.isOutputAsPhoto;

import com.melsatra.insta360.R;
import com.melsatra.insta360.arutils.metadata.ARMetadtaUtils;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.model.target.ShareTarget_Local;
import com.melsatra.insta360.share.model.target.ShareTarget_Weibo;
import com.melsatra.insta360.share.util.ShareAppConstants;
import com.melsatra.insta360.share.util.ShareSystemUtils;
import com.melsatra.insta360.util.SystemUtils;

/**
 * All per-item fields are filled once, in the constructor; the private helpers below only read
 * fields and params and return values, without assigning any field themselves.
 */
public class ShareItemSingleOriginal extends ShareItemSingle {

    /**
     * Used by getDuration in place of the work's own length when the type is TEMPLATE_ANIMATION
     * and the output is not a photo; getShareEstimatedSize divides it by 1000, giving 9.8 seconds.
     */
    private static final int SHARE_SINGLE_TEMPLATE_ANIMATION_DURATION = 9800;   // Milliseconds
    /**
     * Multiplier applied to the pixel count to get the bitrate of local animation exports, for
     * example 1920 * 1080 * 5 = 10368000.
     */
    private static final int LOCAL_BITRATE_SCALE = 5;

    /**
     * Selects, through getExportStorage, getExportMainFolder and getExportFileName, the storage
     * root, the folder under it and the naming scheme of an output file. DCIM and CACHE share the
     * internal root but differ in folder and name, while NON360 uses the current storage path.
     */
    private enum  ExportFolder {

        /** 相机相册 **/
        DCIM,
        /** 缓存目录 **/
        CACHE,
        /** 平面视频本地缓存目录 **/
        NON360,
    }

    /**
     * Each case below assigns the size, view and path fields it needs; a combination of output and
     * input kinds that matches no case leaves those fields as they were. The case tests read
     * param.mAirWork, while the path extensions and the helpers read the field mAirWork.
     */
    public ShareItemSingleOriginal(ShareTarget target, ShareType type, ShareParams param) {
        super(target, type, param);

        int inputHeight = param.mAirWork.getHeight();

        // Local targets keep full input-derived sizes and save under DCIM or the processed gallery
        // folder; every other target is routed by share way in the switch below.
        if (target instanceof ShareTarget_Local) {
            // Local
            if (isOutputAsPano(type) || isOutputAsPhoto(type, param.mAirWork)) {
                // Panorama photo output is handled only for a panorama photo input; any other
                // input leaves the case fields unset.
                if (isOutputAsPano(type) && isOutputAsPhoto(type, param.mAirWork)) {
                    if (isInputAsPano(param.mAirWork)
                            && isInputAsPhoto(param.mAirWork)) {
                        // Height goes through convertToFourMultipleSize and width is twice the
                        // result, so the frame is 2:1; a result of 1920 gives 3840 x 1920.
                        mHeight = ShareSystemUtils.convertToFourMultipleSize(inputHeight);
                        mWidth = mHeight * 2;
                        ExportFolder folder = ExportFolder.DCIM;
                        mFov = -1.0f;
                        mDistance = -1.0f;
                        mQuality = 100;
                        mExtraMatrix = null;
                        // The extension is .jpg when the output is a photo and .mp4 otherwise,
                        // decided again from the type and the field mAirWork.
                        mTargetPath = getExportStorage(folder) + getExportMainFolder(folder, type) + getExportFileName(folder, type) + (isOutputAsPhoto(type, mAirWork) ? ".jpg" : ".mp4");
                        mNeedExport = true;
                        mModel = "OneAndroid.Panorama.Photo";
                    }
                } else if (!isOutputAsPano(type) && isOutputAsPhoto(type, param.mAirWork)) {
                    if (isInputAsPano(param.mAirWork)
                            && isInputAsPhoto(param.mAirWork)) {
                        mHeight = inputHeight;
                        // Width follows the chosen aspect ratio, multiplying before the integer
                        // division: input height 1920 at 9:16 gives 1920 * 9 / 16 = 1080.
                        mWidth = mHeight * param.mRatioWidth / param.mRatioHeight;
                        ExportFolder folder = ExportFolder.NON360;
                        mFov = param.mFov;
                        mDistance = param.mDistance;
                        mQuality = 95;
                        mExtraMatrix = param.mExtraMatrix;
                        mTargetPath = getExportStorage(folder) + getExportMainFolder(folder, type) + getExportFileName(folder, type) + (isOutputAsPhoto(type, mAirWork) ? ".jpg" : ".mp4");
                        mNeedExport = true;
                        mModel = "OneAndroid.LittleStar.Photo";
                    } else if (!isInputAsPano(param.mAirWork)
                            && isInputAsPhoto(param.mAirWork)) {
                        mHeight = inputHeight;
                        mWidth = param.mAirWork.getWidth();
                        ExportFolder folder = ExportFolder.DCIM;
                        mFov = -1.0f;
                        mDistance = -1.0f;
                        mQuality = 100;
                        mExtraMatrix = null;
                        // No export runs for a flat photo, yet a DCIM date-named path is still
                        // built, carrying the extension taken from the work's own file name.
                        mTargetPath = getExportStorage(folder) + getExportMainFolder(folder, type) + getExportFileName(folder, type) + "." + FileUtils.getFileExtension(param.mAirWork.getName());
                        mNeedExport = false;
                        mModel = getInputNormalPhotoModel(param);
                    }
                } else if (isOutputAsPano(type) && !isOutputAsPhoto(type, param.mAirWork)
                        && isInputAsPano(param.mAirWork)
                        && !isInputAsPhoto(param.mAirWork)) {
                    // Panorama Video
                    mHeight = ShareSystemUtils.convertToFourMultipleSize(inputHeight);
                    mWidth = mHeight * 2;
                    // Panorama video keeps the source bitrate but fixes the frame rate at 30,
                    // using the same 2:1 sizing as the panorama photo case.
                    mBitrate = param.mAirWork.getBitrate();
                    mFps = 30;
                    ExportFolder folder = ExportFolder.DCIM;
                    mFov = -1.0f;
                    mDistance = -1.0f;
                    mExtraMatrix = null;
                    mTargetPath = getExportStorage(folder) + getExportMainFolder(folder, type) + getExportFileName(folder, type) + (isOutputAsPhoto(type, mAirWork) ? ".jpg" : ".mp4");
                    mNeedExport = true;
                    mModel = "OneAndroid.Panorama.Video";
                }
            } else {
                // Video
                if (isInputAsPano(param.mAirWork)) {
                    // Photo input is animated into a video at a fixed height of 1080, while video
                    // input keeps its own height; both are saved to the processed gallery folder
                    // at 30 fps.
                    if (isInputAsPhoto(param.mAirWork)) {
                        // Animation Photo
                        mHeight = 1080;
                        // At 16:9 the width is 1080 * 16 / 9 = 1920, and the bitrate below becomes
                        // 1920 * 1080 * 5 = 10368000.
                        mWidth = mHeight * param.mRatioWidth / param.mRatioHeight;
                        mBitrate = mWidth * mHeight * LOCAL_BITRATE_SCALE;
                        mFps = 30;
                        ExportFolder folder = ExportFolder.NON360;
                        mFov = -1.0f;
                        mDistance = -1.0f;
                        mExtraMatrix = null;
                        mTargetPath = getExportStorage(folder) + getExportMainFolder(folder, type) + getExportFileName(folder, type) + (isOutputAsPhoto(type, mAirWork) ? ".jpg" : ".mp4");
                        mNeedExport = true;
                        mModel = "OneAndroid.Animation.Photo";
                    } else {
                        // Animation Video
                        mHeight = inputHeight;
                        // The ratio is multiplied before dividing: input height 1440 at 4:3 gives
                        // 4 * 1440 / 3 = 1920.
                        mWidth = param.mRatioWidth * mHeight / param.mRatioHeight;
                        mBitrate = mWidth * mHeight * LOCAL_BITRATE_SCALE;
                        mFps = 30;
                        ExportFolder folder = ExportFolder.NON360;
                        // Only the animation video case carries the params' view into the render;
                        // the animation photo case above uses -1.0f and no matrix.
                        mFov = param.mFov;
                        mDistance = param.mDistance;
                        mExtraMatrix = param.mExtraMatrix;
                        mTargetPath = getExportStorage(folder) + getExportMainFolder(folder, type) + getExportFileName(folder, type) + (isOutputAsPhoto(type, mAirWork) ? ".jpg" : ".mp4");
                        mNeedExport = true;
                        mModel = "OneAndroid.Animation.Video";
                    }
                } else if (!isInputAsPano(param.mAirWork)
                        && !isInputAsPhoto(param.mAirWork)) {
                    // Normal Video
                    mHeight = inputHeight;
                    // A flat video keeps its own size, bitrate and frame rate and is not exported;
                    // a flat photo input with video output matches no case here and sets nothing.
                    mWidth = param.mAirWork.getWidth();
                    mBitrate = param.mAirWork.getBitrate();
                    mFps = param.mAirWork.getFps();
                    ExportFolder folder = ExportFolder.DCIM;
                    mFov = -1.0f;
                    mDistance = -1.0f;
                    mExtraMatrix = null;
                    mTargetPath = getExportStorage(folder) + getExportMainFolder(folder, type) + getExportFileName(folder, type) + "." + FileUtils.getFileExtension(param.mAirWork.getName());
                    mNeedExport = false;
                    mModel = getInputNormalVideoModel(param);
                }
            }
        } else {
            // Other targets
            switch (ShareSingleUtils.getShareWay(target, type, param.mAirWork)) {
                case LINK: {
                    if (isOutputAsPano(type) || isOutputAsPhoto(type, param.mAirWork)) {
                        if (isOutputAsPano(type) && isOutputAsPhoto(type, param.mAirWork)) {
                            // Panorama Photo Copy
                            if (isInputAsPano(param.mAirWork)
                                    && isInputAsPhoto(param.mAirWork)) {
                                // Same 2:1 sizing as the local case, but quality 95 and a cache
                                // file named from the work instead of a DCIM date name.
                                mHeight = ShareSystemUtils.convertToFourMultipleSize(inputHeight);
                                mWidth = mHeight * 2;
                                ExportFolder folder = ExportFolder.CACHE;
                                mFov = -1.0f;
                                mDistance = -1.0f;
                                mQuality = 95;
                                mExtraMatrix = null;
                                mTargetPath = getExportStorage(folder) + getExportMainFolder(folder, type) + getExportFileName(folder, type) + (isOutputAsPhoto(type, mAirWork) ? ".jpg" : ".mp4");
                                mNeedExport = true;
                                mModel = "OneAndroid.Panorama.Photo";
                            }
                        } else if (!isOutputAsPano(type) && isOutputAsPhoto(type, param.mAirWork)) {
                            if (isInputAsPano(param.mAirWork)
                                    && isInputAsPhoto(param.mAirWork)) {
                                // Little Star Photo
                                if ((float)param.mRatioWidth / param.mRatioHeight <= 0.5625f) {
                                    mHeight = 1280;
                                } else {
                                    mHeight = 720;
                                }
                                mWidth = mHeight * param.mRatioWidth / param.mRatioHeight;
                                ExportFolder folder = ExportFolder.NON360;
                                mFov = param.mFov;
                                mDistance = param.mDistance;
                                mQuality = 95;
                                mExtraMatrix = param.mExtraMatrix;
                                mTargetPath = getExportStorage(folder) + getExportMainFolder(folder, type) + getExportFileName(folder, type) + (isOutputAsPhoto(type, mAirWork) ? ".jpg" : ".mp4");
                                mNeedExport = true;
                                mModel = "OneAndroid.LittleStar.Photo";
                            } else if (!isInputAsPano(param.mAirWork)
                                    && isInputAsPhoto(param.mAirWork)) {
                                // Normal Photo Copy
                                mHeight = inputHeight;
                                mWidth = param.mAirWork.getWidth();
                                mQuality = 100;
                                mFov = -1.0f;
                                mDistance = -1.0f;
                                mExtraMatrix = null;
                                // The flat photo is shared from its own URL with no export, so no
                                // folder is chosen and no file name is built.
                                mTargetPath = param.mAirWork.getUrl();
                                mNeedExport = false;
                                mModel = getInputNormalPhotoModel(param);
                            }
                        } else if (isOutputAsPano(type) && !isOutputAsPhoto(type, param.mAirWork)
                                && isInputAsPano(param.mAirWork)
                                && !isInputAsPhoto(param.mAirWork)) {
                            // Panorama Video
                            mHeight = 720;
                            mWidth = mHeight * 2;
                            ExportFolder folder = ExportFolder.CACHE;
                            mBitrate = 2097152;
                            mFps = 30;
                            mDistance = -1.0f;
                            mFov = -1.0f;
                            mExtraMatrix = null;
                            mTargetPath = getExportStorage(folder) + getExportMainFolder(folder, type) + getExportFileName(folder, type) + (isOutputAsPhoto(type, mAirWork) ? ".jpg" : ".mp4");
                            mNeedExport = true;
                            mModel = "OneAndroid.Panorama.Video";
                        }
                    } else {
                        // Video
                        if (isInputAsPano(param.mAirWork)) {
                            if (isInputAsPhoto(param.mAirWork)) {
                                // Animation Photo
                                if (param.mRatioWidth == 9 && param.mRatioHeight == 16) {
                                    mWidth = 720;
                                    mHeight = 1280;
                                } else {
                                    mHeight = 720;
                                    mWidth = mHeight * param.mRatioWidth / param.mRatioHeight;
                                }
                                ExportFolder folder = ExportFolder.NON360;
                                mBitrate = 3145728;
                                mFps = 30;
                                mFov = -1.0f;
                                mDistance = -1.0f;
                                mExtraMatrix = null;
                                mTargetPath = getExportStorage(folder) + getExportMainFolder(folder, type) + getExportFileName(folder, type) + (isOutputAsPhoto(type, mAirWork) ? ".jpg" : ".mp4");
                                mNeedExport = true;
                                mModel = "OneAndroid.Animation.Photo";
                            } else {
                                // Animation Video
                                if (param.mRatioWidth == 9 && param.mRatioHeight == 16) {
                                    mWidth = 720;
                                    mHeight = 1280;
                                } else {
                                    mHeight = 720;
                                    mWidth = mHeight * param.mRatioWidth / param.mRatioHeight;
                                }
                                ExportFolder folder = ExportFolder.NON360;
                                mBitrate = 3145728;
                                mFps = 30;
                                mFov = param.mFov;
                                mDistance = param.mDistance;
                                mExtraMatrix = param.mExtraMatrix;
                                mTargetPath = getExportStorage(folder) + getExportMainFolder(folder, type) + getExportFileName(folder, type) + (isOutputAsPhoto(type, mAirWork) ? ".jpg" : ".mp4");
                                mNeedExport = true;
                                mModel = "OneAndroid.Animation.Video";
                            }
                        } else if (!isInputAsPano(param.mAirWork)
                                && !isInputAsPhoto(param.mAirWork)) {
                            // Normal Video
                            if (param.mAirWork.getHeight() <= 1080 && param.mAirWork.getBitrate() <= 3145728) {
                                mHeight = param.mAirWork.getHeight();
                                mWidth = param.mAirWork.getWidth();
                                mBitrate = param.mAirWork.getBitrate();
                                mFps = param.mAirWork.getFps();
                                mFov = -1.0f;
                                mDistance = -1.0f;
                                mExtraMatrix = null;
                                mTargetPath = param.mAirWork.getUrl();
                                mNeedExport = false;
                            } else {
                                // Re-encode sizing uses the same 0.5625 split as the Little Star
                                // photo, into a cache file at bitrate 3145728 and 30 fps.
                                if ((float)param.mRatioWidth / param.mRatioHeight <= 0.5625f) {
                                    mHeight = 1280;
                                } else {
                                    mHeight = 720;
                                }
                                mWidth = mHeight * param.mRatioWidth / param.mRatioHeight;
                                ExportFolder folder = ExportFolder.CACHE;
                                mBitrate = 3145728;
                                mFps = 30;
                                mFov = -1.0f;
                                mDistance = -1.0f;
                                mExtraMatrix = null;
                                mTargetPath = getExportStorage(folder) + getExportMainFolder(folder, type) + getExportFileName(folder, type) + (isOutputAsPhoto(type, mAirWork) ? ".jpg" : ".mp4");
                                mNeedExport = true;
                            }
                            // Set after the if/else so both the reused and the re-encoded video
                            // take the model from the source file's metadata.
                            mModel = getInputNormalVideoModel(param);
                        }
                    }
                    break;
                }
                // RESOURCE follows LINK in most cases, except for a Weibo-specific panorama size,
                // folders chosen by the target's auto-share support and size limit, and flat video
                // always shared from its URL.
                case RESOURCE: {
                    if (isOutputAsPano(type) || isOutputAsPhoto(type, param.mAirWork)) {
                        if (isOutputAsPano(type) && isOutputAsPhoto(type, param.mAirWork)) {
                            // Panorama Photo Copy
                            if (isInputAsPano(param.mAirWork)
                                    && isInputAsPhoto(param.mAirWork)) {
                                // Weibo targets get a fixed 4096 x 2048 panorama whatever the
                                // input height.
                                if (target instanceof ShareTarget_Weibo) {
                                    mHeight = 2048;
                                    mWidth = mHeight * 2;
                                } else {
                                    mHeight = ShareSystemUtils.convertToFourMultipleSize(inputHeight);
                                    mWidth = inputHeight * 2;
                                }
                                mQuality = 95;
                                ExportFolder folder;
                                // The panorama photo goes to the cache when the target supports
                                // auto-sharing the source for this photo and panorama combination,
                                // and to DCIM otherwise.
                                if (target.isSupportAutoShareSource(
                                        isOutputAsPhoto(type, param.mAirWork),
                                        isOutputAsPano(type))) {
                                    folder = ExportFolder.CACHE;
                                } else {
                                    folder = ExportFolder.DCIM;
                                }
                                mFov = -1.0f;
                                mDistance = -1.0f;
                                mExtraMatrix = null;
                                mTargetPath = getExportStorage(folder) + getExportMainFolder(folder, type) + getExportFileName(folder, type) + (isOutputAsPhoto(type, mAirWork) ? ".jpg" : ".mp4");
                                mNeedExport = true;
                                mModel = "OneAndroid.Panorama.Photo";
                            }
                        } else if (!isOutputAsPano(type) && isOutputAsPhoto(type, param.mAirWork)) {
                            if (isInputAsPano(param.mAirWork)
                                    && isInputAsPhoto(param.mAirWork)) {
                                // Little Star Photo
                                if ((float)param.mRatioWidth / param.mRatioHeight <= 0.5625f) {
                                    mHeight = 1280;
                                } else {
                                    mHeight = 720;
                                }
                                mWidth = mHeight * param.mRatioWidth / param.mRatioHeight;
                                ExportFolder folder = ExportFolder.NON360;
                                mQuality = 95;
                                mFov = param.mFov;
                                mDistance = param.mDistance;
                                mExtraMatrix = param.mExtraMatrix;
                                mTargetPath = getExportStorage(folder) + getExportMainFolder(folder, type) + getExportFileName(folder, type) + (isOutputAsPhoto(type, mAirWork) ? ".jpg" : ".mp4");
                                mNeedExport = true;
                                mModel = "OneAndroid.LittleStar.Photo";
                            } else if (!isInputAsPano(param.mAirWork)
                                    && isInputAsPhoto(param.mAirWork)) {
                                // Normal Photo Copy
                                mHeight = inputHeight;
                                mWidth = param.mAirWork.getWidth();
                                mQuality = 100;
                                mFov = -1.0f;
                                mDistance = -1.0f;
                                mExtraMatrix = null;
                                mTargetPath = mAirWork.getUrl();
                                mNeedExport = false;
                                mModel = getInputNormalPhotoModel(param);
                            }
                        } else if (isOutputAsPano(type) && !isOutputAsPhoto(type, param.mAirWork)
                                && isInputAsPano(param.mAirWork)
                                && !isInputAsPhoto(param.mAirWork)) {
                            // Panorama Video
                            mHeight = ShareSystemUtils.convertToFourMultipleSize(param.mAirWork.getHeight());
                            mWidth = mHeight * 2;
                            mBitrate = param.mAirWork.getBitrate();
                            // Duration and estimated size are computed early here because the
                            // folder choice needs them; they are computed again after the switch
                            // from the same mDuration and mBitrate, so they give the same values.
                            mDuration = getDuration(type);
                            mEstimatedSize = getShareEstimatedSize(type);
                            ExportFolder folder;
                            if (target.isSupportAutoShareSource(true, true)) {
                                // The estimate is converted to megabytes and cast to int before
                                // the limit check; a file over the target's limit goes to DCIM,
                                // otherwise to the cache. For example, 30 s at bitrate 10000000
                                // estimates 30 * (1250000 + 65536) = 39466080 bytes.
                                if (ShareSingleUtils.isShareOverLimit(target, (int)SystemUtils.convertStorageUnit(mEstimatedSize, SystemUtils.StorageUnit.MB), mDuration)) {
                                    folder = ExportFolder.DCIM;
                                } else {
                                    folder = ExportFolder.CACHE;
                                }
                            } else {
                                folder = ExportFolder.DCIM;
                            }
                            mFps = 30;
                            mFov = -1.0f;
                            mDistance = -1.0f;
                            mExtraMatrix = null;
                            mTargetPath = getExportStorage(folder) + getExportMainFolder(folder, type) + getExportFileName(folder, type) + (isOutputAsPhoto(type, mAirWork) ? ".jpg" : ".mp4");
                            mNeedExport = true;
                            mModel = "OneAndroid.Panorama.Video";
                        }
                    } else {
                        // Video
                        if (isInputAsPano(param.mAirWork)) {
                            if (isInputAsPhoto(param.mAirWork)) {
                                // Animation Photo
                                if ((float)param.mRatioWidth / param.mRatioHeight <= 0.5625f) {
                                    mHeight = 1280;
                                } else {
                                    mHeight = 720;
                                }
                                mWidth = mHeight * param.mRatioWidth / param.mRatioHeight;
                                ExportFolder folder = ExportFolder.NON360;
                                mBitrate = 3145728;
                                mFps = 30;
                                mFov = -1.0f;
                                mDistance = -1.0f;
                                mExtraMatrix = null;
                                mTargetPath = getExportStorage(folder) + getExportMainFolder(folder, type) + getExportFileName(folder, type) + (isOutputAsPhoto(type, mAirWork) ? ".jpg" : ".mp4");
                                mNeedExport = true;
                                mModel = "OneAndroid.Animation.Photo";
                            } else {
                                // Animation Video
                                if ((float)param.mRatioWidth / param.mRatioHeight <= 0.5625f) {
                                    mHeight = 1280;
                                } else {
                                    mHeight = 720;
                                }
                                mWidth = mHeight * param.mRatioWidth / param.mRatioHeight;
                                ExportFolder folder = ExportFolder.NON360;
                                mBitrate = 3145728;
                                mFps = 30;
                                mFov = param.mFov;
                                mDistance = param.mDistance;
                                mExtraMatrix = param.mExtraMatrix;
                                mTargetPath = getExportStorage(folder) + getExportMainFolder(folder, type) + getExportFileName(folder, type) + (isOutputAsPhoto(type, mAirWork) ? ".jpg" : ".mp4");
                                mNeedExport = true;
                                mModel = "OneAndroid.Animation.Video";
                            }
                        } else if (!isInputAsPano(param.mAirWork)
                                && !isInputAsPhoto(param.mAirWork)) {
                            // Normal Video
                            mHeight = param.mAirWork.getHeight();
                            mWidth = param.mAirWork.getWidth();
                            mBitrate = param.mAirWork.getBitrate();
                            mFps = param.mAirWork.getFps();
                            mFov = -1.0f;
                            mDistance = -1.0f;
                            mExtraMatrix = null;
                            mTargetPath = param.mAirWork.getUrl();
                            mNeedExport = false;
                            mModel = getInputNormalVideoModel(param);
                        }
                    }
                    break;
                }
            }
        }

        // Mode type, template animation type, duration and estimate are set for every case, after
        // the dimensions and bitrate are known.
        mImageModeType = getType(type);
        mTemplateAnimationType = param.mTemplateAnimationType;
        // getShareEstimatedSize reads mDuration, so the duration must be assigned before the
        // estimate on the next line.
        mDuration = getDuration(type);
        mEstimatedSize = getShareEstimatedSize(type);

        // The watermark rectangle is computed from the final output size and the logo drawable's
        // pixel size, so it must follow every assignment to mWidth and mHeight.
        if (isNeedWatermark(type, param.mAirWork)) {
            int[] logoWH = SystemUtils.getResourceWidthAndHeight(R.drawable.insta360_air_video_logo);
            mWatermarkCropRect = SystemUtils.getWatermarkRect(mWidth, mHeight, logoWH[0], logoWH[1]);
        }
    }

    /**
     * Reads the model from the source file's metadata through SourceFactory and ARMetadtaUtils,
     * falling back to OneAndroid.Normal.Video when the result is null or empty.
     */
    private String getInputNormalVideoModel(ShareParams param) {
        String path = param.mAirWork.getUrl();
        ISource source = SourceFactory.create(path);
        String model = ARMetadtaUtils.getModel(source);
        if (model == null || model.equals("")) {
            model = "OneAndroid.Normal.Video";
        }
        return model;
    }

    /**
     * Same metadata lookup as getInputNormalVideoModel, with OneAndroid.Normal.Photo as the
     * fallback.
     */
    private String getInputNormalPhotoModel(ShareParams param) {
        String path = param.mAirWork.getUrl();
        ISource source = SourceFactory.create(path);
        String model = ARMetadtaUtils.getModel(source);
        if (model == null || model.equals("")) {
            model = "OneAndroid.Normal.Photo";
        }
        return model;
    }

    /**
     * Maps the share type and photo or video output to a numeric mode: panorama gives 100 or 102,
     * Little Star 101 or 104, and normal 100 or 102. Any other type, TEMPLATE_ANIMATION included,
     * returns -1.
     */
    private int getType(ShareType type) {
        int returnType = -1;
        switch (type) {
            case PANORAMA360: {
                if (ShareSingleUtils.isOutputAsPhoto(type, mAirWork)) {
                    returnType = 100;
                } else {
                    returnType = 102;
                }
                break;
            }
            case LITTLE_STAR: {
                if (ShareSingleUtils.isOutputAsPhoto(type, mAirWork)) {
                    returnType = 101;
                } else {
                    returnType = 104;
                }
                break;
            }
            case NORMAL: {
                // The normal type tests isInputAsPhoto rather than isOutputAsPhoto, so the input
                // kind decides between 100 and 102.
                if (ShareSingleUtils.isInputAsPhoto(mAirWork)) {
                    returnType = 100;
                } else {
                    returnType = 102;
                }
                break;
            }
        }

        return returnType;
    }

    /**
     * Returns milliseconds: 0 for photo output, 9800 for template animation, otherwise the work's
     * duration times 1000 cast to int, so 12.5 becomes 12500.
     */
    private int getDuration(ShareType type) {
        int duration = 0;
        if (ShareSingleUtils.isOutputAsPhoto(type, mAirWork)) {
            duration = 0;
        } else {
            if (type == ShareType.TEMPLATE_ANIMATION) {
                duration = SHARE_SINGLE_TEMPLATE_ANIMATION_DURATION;
            } else {
                duration = (int)(mAirWork.getDuration() * 1000L);
            }
        }

        return duration;
    }

    /**
     * Photo output is estimated at a flat 3145728 bytes. Video is seconds times bitrate / 8, plus
     * 65536 per second except for template animation. At bitrate 3145728 for 10 s this gives 10 *
     * (393216 + 65536) = 4587520; a template at the same bitrate gives 9.8 * 393216, about
     * 3853516.
     */
    private long getShareEstimatedSize(ShareType type) {
        long estimatedSize = 0;

        if (ShareSingleUtils.isOutputAsPhoto(type, mAirWork)) {
            int size = 3145728;
            estimatedSize = size;
        } else {
            // mDuration and mBitrate must already be set; a zero bitrate leaves only the
            // 65536-per-second part, or 0 for a template.
            float dur = mDuration / 1000.0f;
            float bitrate = mBitrate / 8.0f;
            if (type != ShareType.TEMPLATE_ANIMATION) {
                bitrate += 65536.0f;
            }

            estimatedSize = (long)(dur * bitrate);
        }

        return estimatedSize;
    }

    /**
     * CACHE and DCIM both resolve to the internal root, and NON360 resolves to the current storage
     * path.
     */
    private String getExportStorage(ExportFolder folder) {
        String storage = null;

        switch (folder) {
            case CACHE:
            case DCIM: {
                storage = SystemUtils.getInternalRootPath();
                break;
            }
            case NON360: {
                storage = SystemUtils.getCurrentStoragePath();
                break;
            }
        }

        return storage;
    }

    /**
     * DCIM paths get the camera folder, NON360 the processed gallery folder, and CACHE the export
     * folder plus photo/ or video/ chosen by output kind.
     */
    private String getExportMainFolder(ExportFolder folder, ShareType type) {
        String mainFolder = null;

        switch (folder) {
            case DCIM: {
                mainFolder = "/DCIM/Camera/";
                break;
            }
            case NON360: {
                mainFolder = ShareAppConstants.Constants.DIR_MAIN_GALLERY_PROCESSED;
                break;
            }
            default: {
                mainFolder = ShareAppConstants.Constants.DIR_MAIN_EXPORT + (isOutputAsPhoto(type, mAirWork) ? "photo/" : "video/");
                break;
            }
        }

        return mainFolder;
    }

    /**
     * CACHE names come from getFileNameMd5 with the type, this item and the image cache's key for
     * the work's priority URL; fields assigned earlier in the case, such as size and view, are
     * already set when it runs, while mImageModeType and mTemplateAnimationType are not yet. DCIM
     * and NON360 names use the date format.
     */
    private String getExportFileName(ExportFolder folder, ShareType type) {
        String fileName = null;

        switch (folder) {
            case CACHE: {
                fileName = getFileNameMd5(type,
                        this,
                        ImageFetcher.getInstance().getFileKey(mAirWork.getWorkByPriority().getUrl()));
                break;
            }
            case DCIM: {
                fileName = getFileNameDateFormat();
                break;
            }
            case NON360: {
                fileName = getFileNameDateFormat();
                break;
            }
        }

        return fileName;
    }
}

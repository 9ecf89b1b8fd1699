/*
 * Works out, in its constructor, how one unedited work is exported or shared. It picks the output
 * size, bitrate, frame rate, quality, view parameters, target path and a model tag. The choice
 * depends on whether the target is local, on the share way for other targets (LINK or RESOURCE),
 * on the share type, and on whether the input is panoramic and whether it is a photo. Branches
 * that can hand over the source unchanged set needExport to false and reuse the source URL, or a
 * DCIM name with the original extension. After the branches, a common tail fills in the type code,
 * duration, estimated size, metadata, export type and an optional watermark rectangle. The private
 * helpers read mAirWork, so each exporting branch assigns it before building mTargetPath.
 */
package com.melsatra.insta360one.model.share.item;

import com.melsatra.insta360.arutils.metadata.ARMetadtaUtils;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.manager.ExportParams;
import com.melsatra.insta360one.model.share.ShareItem;
import com.melsatra.insta360one.model.share.ShareParams;
import com.melsatra.insta360one.model.share.ShareType;
import com.melsatra.insta360one.model.share.ShareUtils;
import com.melsatra.insta360one.model.share.target.ShareTarget;
import com.melsatra.insta360one.model.share.target.ShareTarget_Local;
import com.melsatra.insta360one.model.share.target.ShareTarget_Weibo;
import com.melsatra.insta360one.util.FileUtils;
import com.melsatra.insta360one.util.SystemUtils;

/**
 * 未经剪辑的单文件数据
 */
public class ShareItemSingleOriginal extends ShareItem {

    /**
     * Each branch first tests the requested output (panoramic, photo, or neither) and then the
     * input kind, and only combinations it lists assign fields. Local targets write to DCIM or the
     * processed gallery folder. LINK and RESOURCE shares may reuse the source URL, write to the
     * CACHE export folder, or downscale to fixed sizes such as 720 or 1280 high. Any other share
     * way skips every branch and leaves only the common tail to run.
     */
    public ShareItemSingleOriginal(ShareTarget target, ShareType shareType, ShareParams params) {
        // 原始尺寸
        int originalHeight = params.mAirWork.getHeight();
        // Decides both the storage root and the subfolder through getExportStorage and
        // getExportMainFolder, and for CACHE also how the file name is derived.
        ShareUtils.ExportFolder exportFolder;
        // Saving to the local device keeps full source resolution wherever the branch derives the
        // size from originalHeight.
        if (target instanceof ShareTarget_Local) {
            // Handles outputs that are panoramic or a photo; the else branch handles flat,
            // non-photo output, which is rendered from a panorama or copied from a normal video.
            if (ShareUtils.isOutputAsPano(shareType) || ShareUtils.isOutputAsPhoto(shareType, params.mAirWork)) {
                // Flat photo output: a panoramic photo is rendered to a flat image, while a normal
                // photo is kept as it is.
                if (!ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, params.mAirWork)) {
                    // A panoramic photo rendered flat keeps the view angle, distance and extra
                    // matrix from params, so the rendered view matches what the user framed.
                    if (ShareUtils.isInputAsPano(params.mAirWork) && ShareUtils.isInputAsPhoto(params.mAirWork)) {
                        needExport = true;
                        // Width follows the chosen aspect ratio at full source height, using
                        // integer division, e.g. height 1920 with ratio 9:16 gives 1920 * 9 / 16 =
                        // 1080.
                        mWidth = originalHeight * params.mRatioWidth / params.mRatioHeight;
                        mHeight = originalHeight;
                        mFov = params.mFov;
                        mDistance = params.mDistance;
                        mQuality = 95;
                        exportFolder = ShareUtils.ExportFolder.NON360;
                        mAirWork = params.mAirWork;
                        // The path is storage root + folder + file name + extension; NON360
                        // resolves to the current storage path plus /Insta360One/galleryProcessed/
                        // and a date-based name.
                        mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                        mExtraMatrix = params.mExtraMatrix;
                        mModel = "OneAndroid.LittleStar.Photo";
                    } else if (!ShareUtils.isInputAsPano(params.mAirWork) && ShareUtils.isInputAsPhoto(params.mAirWork)) {
                        mWidth = params.mAirWork.getWidth();
                        mHeight = originalHeight;
                        exportFolder = ShareUtils.ExportFolder.DCIM;
                        mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + "." + FileUtils.getFileExtension(params.mAirWork.getName());
                        needExport = false;
                        mFov = -1;
                        mDistance = -1;
                        mQuality = 100;
                        mExtraMatrix = null;
                        mAirWork = params.mAirWork;
                        // The model tag is read from the file's metadata, falling back to the
                        // normal photo tag when absent.
                        mModel = getInputNormalPhotoModel(params);
                    }
                } else if (ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, params.mAirWork)) {
                    if (ShareUtils.isInputAsPano(params.mAirWork) && ShareUtils.isInputAsPhoto(params.mAirWork)) {
                        needExport = true;
                        // Height is rounded down to a multiple of four and width set to twice
                        // that, e.g. height 3041 gives 3040 x 6080.
                        mHeight = convertToFourMultipleSize(originalHeight);
                        mWidth = mHeight * 2;
                        exportFolder = ShareUtils.ExportFolder.DCIM;
                        mAirWork = params.mAirWork;
                        mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                        mQuality = 100;
                        mFov = -1;
                        mDistance = -1;
                        mExtraMatrix = null;
                        mModel = "OneAndroid.Panorama.Photo";
                    }
                } else if (ShareUtils.isOutputAsPano(shareType) && !ShareUtils.isOutputAsPhoto(shareType, params.mAirWork)) {
                    // A panoramic video kept as a panorama keeps the source bitrate but is written
                    // at a fixed 30 fps.
                    if (ShareUtils.isInputAsPano(params.mAirWork) && !ShareUtils.isInputAsPhoto(params.mAirWork)) {
                        needExport = true;
                        mHeight = convertToFourMultipleSize(originalHeight);
                        mWidth = mHeight * 2;
                        exportFolder = ShareUtils.ExportFolder.DCIM;
                        mAirWork = params.mAirWork;
                        mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                        mFps =30;
                        mBitrate = params.mAirWork.getBitrate();
                        mFov = -1;
                        mDistance = -1;
                        mExtraMatrix = null;
                        mModel = "OneAndroid.Panorama.Video";
                    }
                }
            } else {
                // Output here is neither panoramic nor a photo, so a panoramic input is rendered
                // into a flat video, and a normal video is kept.
                if (ShareUtils.isInputAsPano(params.mAirWork)) {
                    if (ShareUtils.isInputAsPhoto(params.mAirWork)) {
                        needExport = true;
                        // A panoramic photo becomes an animation video 1080 high. Bitrate is 5 *
                        // width * height, e.g. ratio 16:9 gives 1920 x 1080 and a bitrate of
                        // 10368000.
                        mHeight = 1080;
                        mWidth = mHeight * params.mRatioWidth / params.mRatioHeight;
                        mBitrate = 5 * mWidth * mHeight;
                        mFps = 30;
                        exportFolder = ShareUtils.ExportFolder.NON360;
                        mAirWork = params.mAirWork;
                        mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                        mFov = -1;
                        mDistance = -1;
                        mExtraMatrix = null;
                        mModel = "OneAndroid.Animation.Photo";
                    } else {
                        // A panoramic video rendered flat keeps the source height and carries over
                        // the framing (view angle, distance, matrix) from params.
                        needExport = true;
                        mHeight = originalHeight;
                        mWidth = mHeight * params.mRatioWidth / params.mRatioHeight;
                        mBitrate = 5 * mWidth * mHeight;
                        mFps = 30;
                        exportFolder = ShareUtils.ExportFolder.NON360;
                        mAirWork = params.mAirWork;
                        mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                        mFov = params.mFov;
                        mDistance = params.mDistance;
                        mExtraMatrix = params.mExtraMatrix;
                        mModel = "OneAndroid.Animation.Video";
                    }
                } else if (!ShareUtils.isInputAsPano(params.mAirWork) && !ShareUtils.isInputAsPhoto(params.mAirWork)) {
                    mHeight = originalHeight;
                    mWidth = params.mAirWork.getWidth();
                    mBitrate = params.mAirWork.getBitrate();
                    mFps = params.mAirWork.getFps();
                    exportFolder = ShareUtils.ExportFolder.DCIM;
                    mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + "." + FileUtils.getFileExtension(params.mAirWork.getName());
                    needExport = false;
                    mFov = -1;
                    mDistance = -1;
                    mExtraMatrix = null;
                    mAirWork = params.mAirWork;
                    mModel = getInputNormalVideoModel(params);
                }
            }
        } else {
            // For non-local targets, the share way picks between the LINK and RESOURCE decision
            // trees.
            switch (ShareUtils.getShareWay(target, shareType, params.mAirWork)) {
                case LINK:
                    if (ShareUtils.isOutputAsPano(shareType) || ShareUtils.isOutputAsPhoto(shareType, params.mAirWork)) {
                        if (!ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, params.mAirWork)) {
                            if (ShareUtils.isInputAsPano(params.mAirWork) && ShareUtils.isInputAsPhoto(params.mAirWork)) {
                                needExport = true;
                                // Tall ratios at or below 0.5625 get height 1280, others 720, e.g.
                                // 9:16 gives 0.5625, so 1280 x 720 wide; 16:9 gives 720 high and
                                // 1280 wide.
                                mHeight = ((float) params.mRatioWidth / (float) params.mRatioHeight) <= 0.5625F ? 1280 : 720;
                                mWidth = mHeight * params.mRatioWidth / params.mRatioHeight;
                                mFov = params.mFov;
                                mDistance = params.mDistance;
                                mQuality = 95;
                                exportFolder = ShareUtils.ExportFolder.NON360;
                                mAirWork = params.mAirWork;
                                mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                                mExtraMatrix = params.mExtraMatrix;
                                mModel = "OneAndroid.LittleStar.Photo";
                            } else if (!ShareUtils.isInputAsPano(params.mAirWork) && ShareUtils.isInputAsPhoto(params.mAirWork)) {
                                // A normal photo shared by link is used as it is, so mTargetPath
                                // is the source URL and nothing is exported.
                                mHeight = originalHeight;
                                mWidth = params.mAirWork.getWidth();
                                mFov = -1;
                                mDistance = -1;
                                mQuality = 100;
                                mExtraMatrix = null;
                                mAirWork = params.mAirWork;
                                mTargetPath = mAirWork.getUrl();
                                needExport = false;
                                mModel = getInputNormalPhotoModel(params);
                            }
                        } else if (ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, params.mAirWork)) {
                            if (ShareUtils.isInputAsPano(params.mAirWork) && ShareUtils.isInputAsPhoto(params.mAirWork)) {
                                needExport = true;
                                mHeight = convertToFourMultipleSize(originalHeight);
                                mWidth = mHeight * 2;
                                // CACHE resolves to the internal root plus
                                // /Insta360One/export/photo/ and an MD5-based name; quality is 95
                                // here, unlike 100 for local saves.
                                exportFolder = ShareUtils.ExportFolder.CACHE;
                                mAirWork = params.mAirWork;
                                mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                                mQuality = 95;
                                mFov = -1;
                                mDistance = -1;
                                mExtraMatrix = null;
                                mModel = "OneAndroid.Panorama.Photo";
                            }
                        } else if (ShareUtils.isOutputAsPano(shareType) && !ShareUtils.isOutputAsPhoto(shareType, params.mAirWork)) {
                            if (ShareUtils.isInputAsPano(params.mAirWork) && !ShareUtils.isInputAsPhoto(params.mAirWork)) {
                                needExport = true;
                                // A link share of a panoramic video is always 1440 x 720 at
                                // bitrate 2097152 (2 x 1024 x 1024) and 30 fps, whatever the
                                // source resolution.
                                mHeight = 720;
                                mWidth = mHeight * 2;
                                exportFolder = ShareUtils.ExportFolder.CACHE;
                                mAirWork = params.mAirWork;
                                mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                                mBitrate = 2097152;
                                mFps =30;
                                mFov = -1;
                                mDistance = -1;
                                mExtraMatrix = null;
                                mModel = "OneAndroid.Panorama.Video";
                            }
                        }
                    } else {
                        if (ShareUtils.isInputAsPano(params.mAirWork)) {
                            if (ShareUtils.isInputAsPhoto(params.mAirWork)) {
                                needExport = true;
                                // Exactly 9:16 maps to 720 x 1280; other ratios keep height 720,
                                // e.g. 1:1 gives 720 x 720 and 16:9 gives 1280 x 720.
                                if (params.mRatioWidth == 9 && params.mRatioHeight == 16) {
                                    mWidth = 720;
                                    mHeight = 1280;
                                } else {
                                    mHeight = 720;
                                    mWidth = mHeight * params.mRatioWidth / params.mRatioHeight;
                                }
                                // Bitrate 3145728 is 3 x 1024 x 1024, the same cap used for normal
                                // videos below.
                                mBitrate = 3145728;
                                mFps = 30;
                                exportFolder = ShareUtils.ExportFolder.NON360;
                                mAirWork = params.mAirWork;
                                mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                                mFov = -1;
                                mDistance = -1;
                                mExtraMatrix = null;
                                mModel = "OneAndroid.Animation.Photo";
                            } else {
                                needExport = true;
                                if (params.mRatioWidth == 9 && params.mRatioHeight == 16) {
                                    mWidth = 720;
                                    mHeight = 1280;
                                } else {
                                    mHeight = 720;
                                    mWidth = mHeight * params.mRatioWidth / params.mRatioHeight;
                                }
                                mBitrate = 3145728;
                                mFps = 30;
                                exportFolder = ShareUtils.ExportFolder.NON360;
                                mAirWork = params.mAirWork;
                                mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                                mFov = params.mFov;
                                mDistance = params.mDistance;
                                mExtraMatrix = params.mExtraMatrix;
                                mModel = "OneAndroid.Animation.Video";
                            }
                        } else if (!ShareUtils.isInputAsPano(params.mAirWork) && !ShareUtils.isInputAsPhoto(params.mAirWork)) {
                            // A normal video at most 1080 high and at most 3145728 in bitrate is
                            // shared from its source URL; anything larger is re-encoded into the
                            // cache at the fixed sizes.
                            if (params.mAirWork.getHeight() <= 1080 && params.mAirWork.getBitrate() <= 3145728) {
                                needExport = false;
                                mWidth = params.mAirWork.getWidth();
                                mHeight = params.mAirWork.getHeight();
                                mFps = params.mAirWork.getFps();
                                mBitrate = params.mAirWork.getBitrate();
                                mTargetPath = params.mAirWork.getUrl();
                                mFov = -1;
                                mDistance = -1;
                                mExtraMatrix = null;
                                mAirWork = params.mAirWork;
                            } else {
                                needExport = true;
                                // Same ratio rule as for link photos: 0.5625 or less gives 1280
                                // high, e.g. 4:3 gives 720 x 960.
                                mHeight = ((float) params.mRatioWidth / (float) params.mRatioHeight) <= 0.5625F ? 1280 : 720;
                                mWidth = mHeight * params.mRatioWidth / params.mRatioHeight;
                                mBitrate = 3145728;
                                mFps = 30;
                                // 原文件过大，需要进行压缩，因此不能直接使用导出普通分享的原始路径
                                exportFolder = ShareUtils.ExportFolder.CACHE;
                                mAirWork = params.mAirWork;
                                mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                                mFov = -1;
                                mDistance = -1;
                                mExtraMatrix = null;
                            }
                            // Both the reused and the re-encoded normal video take their model tag
                            // from the source metadata.
                            mModel = getInputNormalVideoModel(params);
                        }
                    }
                    break;
                case RESOURCE:
                    if (ShareUtils.isOutputAsPano(shareType) || ShareUtils.isOutputAsPhoto(shareType, params.mAirWork)) {
                        if (!ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, params.mAirWork)) {
                            if (ShareUtils.isInputAsPano(params.mAirWork) && ShareUtils.isInputAsPhoto(params.mAirWork)) {
                                needExport = true;
                                // A RESOURCE share of a flat photo from a panorama uses the same
                                // 1280/720 ratio rule and keeps the framing from params.
                                mHeight = ((float) params.mRatioWidth / (float) params.mRatioHeight) <= 0.5625F ? 1280 : 720;
                                mWidth = mHeight * params.mRatioWidth / params.mRatioHeight;
                                exportFolder = ShareUtils.ExportFolder.NON360;
                                mAirWork = params.mAirWork;
                                mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                                mQuality = 95;
                                mFov = params.mFov;
                                mDistance = params.mDistance;
                                mExtraMatrix = params.mExtraMatrix;
                                mModel = "OneAndroid.LittleStar.Photo";
                            } else if (!ShareUtils.isInputAsPano(params.mAirWork) && ShareUtils.isInputAsPhoto(params.mAirWork)) {
                                // A normal photo shared as a resource points at its source URL and
                                // is not exported.
                                mHeight = originalHeight;
                                mWidth = params.mAirWork.getWidth();
                                mFov = -1;
                                mDistance = -1;
                                mQuality = 100;
                                mExtraMatrix = null;
                                mAirWork = params.mAirWork;
                                mTargetPath = mAirWork.getUrl();
                                needExport = false;
                                mModel = getInputNormalPhotoModel(params);
                            }
                        } else if (ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, params.mAirWork)) {
                            if (ShareUtils.isInputAsPano(params.mAirWork) && ShareUtils.isInputAsPhoto(params.mAirWork)) {
                                needExport = true;
                                // Weibo targets always get 4096 x 2048; other targets round the
                                // source height down to a multiple of four.
                                if (target instanceof ShareTarget_Weibo) {
                                    mHeight = 2048;
                                    mWidth = mHeight * 2;
                                } else {
                                    mHeight = convertToFourMultipleSize(originalHeight);
                                    mWidth = originalHeight * 2;
                                }
                                mQuality = 95;
                                // Targets that accept an automatically shared source get the file
                                // in the cache; otherwise it is written to DCIM.
                                if (target.isSupportAutoShareSource(ShareUtils.isOutputAsPhoto(shareType, params.mAirWork), ShareUtils.isOutputAsPano(shareType))) {
                                    exportFolder = ShareUtils.ExportFolder.CACHE;
                                } else {
                                    exportFolder = ShareUtils.ExportFolder.DCIM;
                                }
                                mAirWork = params.mAirWork;
                                mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                                mFov = -1;
                                mDistance = -1;
                                mExtraMatrix = null;
                                mModel = "OneAndroid.Panorama.Photo";
                            }
                        } else if (ShareUtils.isOutputAsPano(shareType) && !ShareUtils.isOutputAsPhoto(shareType, params.mAirWork)) {
                            if (ShareUtils.isInputAsPano(params.mAirWork) && !ShareUtils.isInputAsPhoto(params.mAirWork)) {
                                needExport = true;
                                // A panoramic video resource keeps the source bitrate with its
                                // height rounded down to a multiple of four.
                                mHeight = convertToFourMultipleSize(params.mAirWork.getHeight());
                                mWidth = mHeight * 2;
                                mBitrate = params.mAirWork.getBitrate();
                                mAirWork = params.mAirWork;
                                // Duration and estimated size are computed here, before the common
                                // tail does so, because the over-limit check needs them to choose
                                // the folder. mBitrate and mAirWork must already be set, since
                                // getShareEstimatedSize reads them.
                                mDuration = getDuration(shareType);
                                mEstimatedSize = getShareEstimatedSize(shareType);
                                // The estimated size is converted to MB and checked together with
                                // the duration against the target's limits.
                                if (target.isSupportAutoShareSource(true, true)) {
                                    // 超出平台限制时导出到DCIM，否则导出到缓存
                                    if (ShareUtils.isShareOverLimit(target, (int) SystemUtils.convertStorageUnit(this.mEstimatedSize, SystemUtils.StorageUnit.MB), mDuration)) {
                                        exportFolder = ShareUtils.ExportFolder.DCIM;
                                    } else {
                                        exportFolder = ShareUtils.ExportFolder.CACHE;
                                    }
                                } else {
                                    exportFolder = ShareUtils.ExportFolder.DCIM;
                                }
                                mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                                mFps = 30;
                                mFov = -1;
                                mDistance = -1;
                                mExtraMatrix = null;
                                mAirWork = params.mAirWork;
                                mModel = "OneAndroid.Panorama.Video";
                            }
                        }
                    } else {
                        // Flat video resources from panoramas use the 1280/720 ratio rule at
                        // bitrate 3145728 and 30 fps; only the video input keeps the framing from
                        // params.
                        if (ShareUtils.isInputAsPano(params.mAirWork)) {
                            if (ShareUtils.isInputAsPhoto(params.mAirWork)) {
                                needExport = true;
                                mHeight = ((float) params.mRatioWidth / (float) params.mRatioHeight) <= 0.5625F ? 1280 : 720;
                                mWidth = mHeight * params.mRatioWidth / params.mRatioHeight;
                                mBitrate = 3145728;
                                mFps = 30;
                                exportFolder = ShareUtils.ExportFolder.NON360;
                                mAirWork = params.mAirWork;
                                mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                                mFov = -1;
                                mDistance = -1;
                                mExtraMatrix = null;
                                mModel = "OneAndroid.Animation.Photo";
                            } else {
                                needExport = true;
                                mHeight = ((float) params.mRatioWidth / (float) params.mRatioHeight) <= 0.5625F ? 1280 : 720;
                                mWidth = mHeight * params.mRatioWidth / params.mRatioHeight;
                                exportFolder = ShareUtils.ExportFolder.NON360;
                                mBitrate = 3145728;
                                mFps = 30;
                                mAirWork = params.mAirWork;
                                mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType) + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                                mFov = params.mFov;
                                mDistance = params.mDistance;
                                mExtraMatrix = params.mExtraMatrix;
                                mModel = "OneAndroid.Animation.Video";
                            }
                        } else if (!ShareUtils.isInputAsPano(params.mAirWork) && !ShareUtils.isInputAsPhoto(params.mAirWork)) {
                            // A normal video shared as a resource is used from its source URL with
                            // its own size, bitrate and frame rate.
                            mHeight = params.mAirWork.getHeight();
                            mWidth = params.mAirWork.getWidth();
                            mBitrate = params.mAirWork.getBitrate();
                            mFps = params.mAirWork.getFps();
                            needExport = false;
                            mFov = -1;
                            mDistance = -1;
                            mExtraMatrix = null;
                            mAirWork = params.mAirWork;
                            mTargetPath = mAirWork.getUrl();
                            mModel = getInputNormalVideoModel(params);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // The common tail reads mAirWork and the size fields chosen above, so it must stay after
        // the branch tree.
        mType = getType(shareType);
        mTemplateAnimationType = params.mTemplateAnimationType;
        mUseSeamless = params.mUseSeamless;
        mGpsInfo = mAirWork.getGps();
        mCaptureTime = mAirWork.getCreationTime();
        // Duration and size are recomputed for every branch, using the final mBitrate; a branch
        // without bitrate or duration gives an estimate of zero for video.
        mDuration = getDuration(shareType);
        mEstimatedSize = getShareEstimatedSize(shareType);
        mIsExportFinish = false;
        // Upload is requested only when params ask for it; mUploadNextPosition 0 starts any upload
        // from the beginning.
        needUpload = params.mUploadToInstaServer;
        mUploadNextPosition = 0;
        mMake = "Insta360";
        mCreateTime = SystemUtils.getDate();
        mGps = params.mAirWork.getGps();
        // The watermark rectangle is computed from the logo drawable's pixel size and the final
        // output size, so it must follow the size assignments.
        if (ShareUtils.isNeedWatermark(shareType, params.mAirWork)) {
            int[] widthAndHeight = SystemUtils.getResourceWidthAndHeight(R.drawable.insta360_air_video_logo);
            mWatermarkCropRect = SystemUtils.getWatermarkRect(mWidth, mHeight, widthAndHeight[0], widthAndHeight[1]);
        }
        // NORMAL exports as UNPANO; every other share type exports as PANO.
        mExportType = shareType == ShareType.NORMAL ? ExportParams.ExportType.UNPANO : ExportParams.ExportType.PANO;
    }

    /**
     * Reads the model tag from the source file's AR metadata and falls back to the normal video
     * tag when it is null or empty.
     */
    private String getInputNormalVideoModel(ShareParams params) {
        String inputModel = ARMetadtaUtils.getModel(SourceFactory.create(params.mAirWork.getUrl()));
        if (inputModel == null || inputModel.equals("")) {
            inputModel = "OneAndroid.Normal.Video";
        }
        return inputModel;
    }

    /**
     * Same lookup as getInputNormalVideoModel, with the normal photo tag as the fallback.
     */
    private String getInputNormalPhotoModel(ShareParams params) {
        String inputModel = ARMetadtaUtils.getModel(SourceFactory.create(params.mAirWork.getUrl()));
        if (inputModel == null || inputModel.equals("")) {
            inputModel = "OneAndroid.Normal.Photo";
        }
        return inputModel;
    }

    /**
     * Maps the share type and photo/video kind to a numeric type code. NORMAL checks the input
     * kind, while PANORAMA360 and LITTLE_STAR check the output kind. Any other share type returns
     * -1.
     */
    private int getType(ShareType shareType) {
        switch (shareType) {
            case NORMAL:
                return ShareUtils.isInputAsPhoto(mAirWork) ? 100 : 102;
            case PANORAMA360:
                return ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? 100 : 102;
            case LITTLE_STAR:
                return ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? 101 : 104;
            default:
                return -1;
        }
    }

    /**
     * Returns the duration in milliseconds: 0 for photo output, a fixed 9800 for
     * TEMPLATE_ANIMATION, and otherwise the source duration times 1000, e.g. 12 gives 12000.
     */
    private int getDuration(ShareType shareType) {
        if (ShareUtils.isOutputAsPhoto(shareType, mAirWork)) {
            return 0;
        } else if (shareType == ShareType.TEMPLATE_ANIMATION) {
            return 9800;
        } else {
            return (int) (mAirWork.getDuration() * 1000L);
        }
    }

    /**
     * Photo output is estimated at a fixed 3145728 bytes. Video is duration in seconds times
     * (bitrate / 8 + audio rate), with the audio rate 65536 dropped to 0 for TEMPLATE_ANIMATION,
     * e.g. 10000 ms at bitrate 3145728 gives 10 * (393216 + 65536) = 4587520.
     */
    private long getShareEstimatedSize(ShareType shareType) {
        if (ShareUtils.isOutputAsPhoto(shareType, mAirWork)) {
            return 3 * 1024 * 1024;
        } else {
            float audioRate = 8 * 1024 * 8;
            audioRate = shareType == ShareType.TEMPLATE_ANIMATION ? 0 : audioRate;
            return (long) (mDuration / 1000f * (mBitrate / 8f + audioRate));
        }
    }

    /**
     * NON360 output goes under the current storage path; DCIM and CACHE go under the internal root
     * path.
     */
    private String getExportStorage(ShareUtils.ExportFolder exportFolder) {
        return exportFolder == ShareUtils.ExportFolder.NON360 ? SystemUtils.getCurrentStoragePath() : SystemUtils.getInternalRootPath();
    }

    /**
     * DCIM maps to /DCIM/Camera/ and NON360 to /Insta360One/galleryProcessed/. Any other folder,
     * in practice CACHE, maps to /Insta360One/export/ with a photo/ or video/ subfolder chosen
     * from mAirWork.
     */
    private String getExportMainFolder(ShareUtils.ExportFolder exportFolder, ShareType shareType) {
        switch (exportFolder) {
            case DCIM:
                return "/DCIM/Camera/";
            case NON360:
                return "/Insta360One/galleryProcessed/";
            default:
                return "/Insta360One/export/" + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? "photo/" : "video/");
        }
    }

    /**
     * DCIM and NON360 get a date-based name. CACHE gets an MD5-based name built from the share
     * type, this item and the image cache key of the work's priority URL. Any other folder returns
     * null.
     */
    private String getExportFileName(ShareUtils.ExportFolder exportFolder, ShareType shareType) {
        switch (exportFolder) {
            case DCIM:
                return ShareUtils.getFileNameDateFormat();
            case NON360:
                return ShareUtils.getFileNameDateFormat();
            case CACHE:
                // Passes this item as it stands, so any field assigned earlier in the branch can
                // feed the name, while later ones cannot.
                return ShareUtils.getFileNameMd5(shareType, this, ImageFetcher.getInstance().getFileKey(mAirWork.getWorkByPriority().getUrl()));
            default:
                return null;
        }
    }

    /**
     * Rounds a positive size down to the nearest multiple of four, e.g. 1922 gives 1920, and a
     * size already divisible by four is returned unchanged.
     */
    private int convertToFourMultipleSize(int originSize) {
        return originSize - (originSize % 4);
    }
}

/*
 * Describes one export-and-share task built from a ShareParams: the constructor picks panorama or
 * flat export and whether to upload, and subclasses fill in size, view and output path.
 * buildExportParams starts from the inherited ShareItem result and layers this item's animation,
 * matrix, bitrate, duration, frame rate and crop rectangles onto it for the exporter.
 */
package com.melsatra.insta360.share.model.single.item;

import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.model.export.TemplateAnimation;
import com.melsatra.insta360.model.manager.ExportParams;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.target.ShareTarget;

import org.rajawali3d.math.Matrix4;

public class ShareItemSingle extends ShareItem {
    public TemplateAnimation.TemplateAnimationType mTemplateAnimationType; // 模板动画类型
    public Matrix4 mExtraMatrix; // 额外转码矩阵
    public int mDuration; // 时长
    public int mBitrate; // 码率
    public int mFps; // 帧率
    public CropRect mCropRect; // 裁剪区间
    public CropRect mWatermarkCropRect; // 水印裁剪区间

    public ShareItemSingle(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        super(shareParams.mAirWork);
        // Only ShareType.NORMAL exports flat (UNPANO); TEMPLATE_ANIMATION, PANORAMA360 and
        // LITTLE_STAR all export as PANO.
        mExportType = shareType == ShareType.NORMAL ? ExportParams.ExportType.UNPANO : ExportParams.ExportType.PANO;
        mNeedUpload = shareParams.mUploadToInstaServer;
    }

    @Override
    public ExportParams buildExportParams() {
        // Each field below is copied as-is, so a subclass that leaves one null or zero passes that
        // null or zero into the ExportParams.
        ExportParams exportParams = super.buildExportParams();
        exportParams.mTemplateAnimationType = mTemplateAnimationType;
        exportParams.mExtraMatrix = mExtraMatrix;
        exportParams.mBitrate = mBitrate;
        exportParams.mDuration = mDuration;
        exportParams.mFps = mFps;
        exportParams.mCropRect = mCropRect;
        exportParams.mWatermarkCropRect = mWatermarkCropRect;
        return exportParams;
    }

    @Override
    public String toString() {
        return super.toString() + "{ " +
                "mTemplateAnimationType=" + mTemplateAnimationType +
                ", mExtraMatrix=" + mExtraMatrix +
                ", mDuration=" + mDuration +
                ", mBitrate=" + mBitrate +
                ", mFps=" + mFps +
                ", mCropRect=" + mCropRect +
                ", mWatermarkCropRect=" + mWatermarkCropRect +
                "}";
    }
}

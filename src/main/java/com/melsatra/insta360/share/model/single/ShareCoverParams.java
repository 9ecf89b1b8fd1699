/*
 * Holds the view a user picked for a custom share cover: a source image path, a width-to-height
 * ratio, field of view, camera distance, an extra matrix and a quaternion, plus a seek position.
 * When ShareParams.mShareCoverParams is non-null, ShareItemSingleCover takes its ratio and view
 * from here, and for video inputs its source path too, instead of the share-wide values.
 */
package com.melsatra.insta360.share.model.single;

import java.io.Serializable;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class ShareCoverParams implements Serializable {
    /**
     * 自定义封面原图
     */
    public String mCoverSourcePath;
    /**
     * 转解码的宽
     */
    public int mRatioWidth;
    /**
     * 转解码的高
     */
    public int mRatioHeight;
    /**
     * 视野角
     */
    public double mFov;
    /**
     * 摄像机距离
     */
    public double mDistance;
    /**
     * 额外转解码矩阵
     */
    public Matrix4 mExtraMatrix;
    /**
     * 四元数
     */
    public Quaternion mQuaternion;

    public int mSeekPosition;

    @Override
    public String toString() {
        return "ShareCoverParams{" +
                "mCoverSourcePath='" + mCoverSourcePath + '\'' +
                ", mRatioWidth=" + mRatioWidth +
                ", mRatioHeight=" + mRatioHeight +
                ", mFov=" + mFov +
                ", mDistance=" + mDistance +
                ", mExtraMatrix=" + mExtraMatrix +
                ", mQuaternion=" + mQuaternion +
                ", mSeekPosition=" + mSeekPosition +
                '}';
    }
}

/*
 * Serializable holder for how a share cover is framed: source path, aspect ratio, field of view,
 * distance, extra matrix, orientation quaternion and a seek position.
 */
package com.melsatra.insta360one.model.share;

import java.io.Serializable;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class ShareCoverParams implements Serializable {
    public String mCoverSourcePath;
    public int mRatioWidth;
    public int mRatioHeight;
    public double mFov;
    public double mDistance;
    public Matrix4 mExtraMatrix;
    public Quaternion mQuaternion;
    public int mSeekPosition;

    @Override
    public String toString() {
        // Builds a debug string of every field; the matrix and quaternion appear through their own
        // toString.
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

/*
 * Mutable state of one share job: the work and its view settings, upload options and credentials,
 * cover, social targets, the ShareItem outputs, and progress through the job as a ShareStep plus
 * export and upload indices. It is Serializable and Cloneable so the whole state can be serialized
 * or duplicated; clone is shallow, so a copy shares the ShareItem array, work, matrices and other
 * objects with the original.
 */
package com.melsatra.insta360one.model.share;

import com.melsatra.insta360one.model.api.airresult.struct.ApiCover;
import com.melsatra.insta360one.model.api.upload.UploadItem;
import com.melsatra.insta360one.model.api.upload.UploadStorage;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.model.thirdparty.facebook.FbShareInfo;

import java.io.Serializable;
import java.util.Arrays;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class ShareParams implements Serializable, Cloneable {
    public AirWork mAirWork;
    public int mRatioWidth;
    public int mRatioHeight;
    public double mFov;
    public double mDistance;
    public Matrix4 mExtraMatrix;
    public boolean mUseSeamless;
    public TemplateAnimation.TemplateAnimationType mTemplateAnimationType;
    public boolean mUploadToInstaServer;
    public boolean mUploadToInstaServerOptionalAndFail;
    public ShareCoverParams mShareCoverParams;
    public boolean mIsPublic;
    public String mTitle;
    public FbShareInfo mFbShareInfo;
    public Quaternion mQuaternion;
    public int mWeiboSharePublish;
    public UploadStorage mUploadStorage;
    public UploadItem mUploadItem;
    public ApiCover mCover;
    public ShareItem[] mShareItems;

    public ShareStep mShareStep;
    public int mExportIndex;
    public int mUploadIndex;

    public String mTitle_cn;
    public String mTitle_en;
    public String mUrl;
    public String mThumbnailPath;
    public String mThumbnailUrl;

    /**
     * Steps in declaration order; ordinal and compareTo follow this order, so inserting a value
     * shifts every later ordinal.
     */
    public enum ShareStep {
        TO_REQUEST_UPLOAD_KEY, TO_CHECK_ALIYUN_SERVER, TO_EXPORT, TO_UPLOAD, TO_CREATE_POST, TO_CONVERT_FORMAT, TO_SHARE
    }

    /**
     * Uses Object.clone, a field-by-field copy: arrays and objects are shared, so changing an
     * element of mShareItems through the copy changes it in the original too.
     */
    @Override
    public ShareParams clone() {
        ShareParams shareParams = null;
        try {
            shareParams = (ShareParams) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        // The class implements Cloneable and extends Object directly, so super.clone does not
        // throw here and the result is non-null.
        return shareParams;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each ShareItem through its own toString and prints "null" when
        // mShareItems is null.
        return "ShareParams{" +
                "mAirWork=" + mAirWork +
                ", mRatioWidth=" + mRatioWidth +
                ", mRatioHeight=" + mRatioHeight +
                ", mFov=" + mFov +
                ", mDistance=" + mDistance +
                ", mExtraMatrix=" + mExtraMatrix +
                ", mUseSeamless=" + mUseSeamless +
                ", mTemplateAnimationType=" + mTemplateAnimationType +
                ", mUploadToInstaServer=" + mUploadToInstaServer +
                ", mUploadToInstaServerOptionalAndFail=" + mUploadToInstaServerOptionalAndFail +
                ", mShareCoverParams=" + mShareCoverParams +
                ", mIsPublic=" + mIsPublic +
                ", mTitle='" + mTitle + '\'' +
                ", mFbShareInfo=" + mFbShareInfo +
                ", mQuaternion=" + mQuaternion +
                ", mWeiboSharePublish=" + mWeiboSharePublish +
                ", mUploadStorage=" + mUploadStorage +
                ", mUploadItem=" + mUploadItem +
                ", mCover=" + mCover +
                ", mShareItems=" + Arrays.toString(mShareItems) +
                ", mShareStep=" + mShareStep +
                ", mExportIndex=" + mExportIndex +
                ", mUploadIndex=" + mUploadIndex +
                ", mTitle_cn='" + mTitle_cn + '\'' +
                ", mTitle_en='" + mTitle_en + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mThumbnailPath='" + mThumbnailPath + '\'' +
                ", mThumbnailUrl='" + mThumbnailUrl + '\'' +
                '}';
    }
}

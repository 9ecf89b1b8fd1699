/*
 * Carries one share job's settings and progress in a single serializable, cloneable object with
 * public fields. The first block holds what the user chose: the source work, crop ratio, view
 * (field of view, camera distance, extra matrix, quaternion), template animation, upload flags, an
 * optional custom cover and post details. The second block holds what the run fills in: cloud
 * storage and upload results, the ShareItemSingle items to run, the current ShareStep and the
 * export and upload progress. The share item constructors read the crop ratio, view, animation
 * type, upload flag and cover params, and the cover item looks up another item in
 * mShareItemSingles.
 */
package com.melsatra.insta360.share.model.single;

import com.melsatra.insta360.model.api.airresult.struct.ApiCover;
import com.melsatra.insta360.model.api.upload.UploadItem;
import com.melsatra.insta360.model.api.upload.UploadStorage;
import com.melsatra.insta360.model.export.TemplateAnimation;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.model.thirdparty.facebook.FbShareInfo;
import com.melsatra.insta360.share.model.single.item.ShareItemSingle;

import java.io.Serializable;
import java.util.Arrays;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class ShareParams implements Serializable, Cloneable {
    /**
     * 分享使用素材
     */
    public AirWork mAirWork;
    /**
     * 裁剪宽
     */
    public int mRatioWidth;
    /**
     * 裁剪高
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
     * 是否使用无缝
     */
    public boolean mUseSeamless;
    /**
     * 模板动画类型
     */
    public TemplateAnimation.TemplateAnimationType mTemplateAnimationType;
    /**
     * 是否需要传到阿里云存储
     */
    public boolean mUploadToInstaServer;
    /**
     * 是否需要传到阿里云存储 可选，但是如果失败点击分享也继续走分享
     */
    public boolean mUploadToInstaServerOptionalAndFail;
    /**
     * 是否需要生成自定义封面
     */
    public ShareCoverParams mShareCoverParams;

    /**
     * 视频是否发布到大堂
     */
    public boolean mIsPublic;
    /**
     * 视频标题
     */
    public String mTitle;
    /**
     * Facebook分享参数
     */
    public FbShareInfo mFbShareInfo;
    /**
     * 小行星分享视角四元数
     */
    public Quaternion mQuaternion;
    /**
     * 微博分享公开程度
     */
    public int mWeiboSharePublish;

    /**
     *************************************************** 分享执行使用参数 ***************************************************
     */
    /**
     * 云端信息
     */
    public UploadStorage mUploadStorage;
    /**
     * 云端视频信息
     */
    public UploadItem mUploadItem;
    /**
     * 云端（播客）封面数据
     */
    public ApiCover mCover;

    /**
     * 需要执行的分享项
     */
    public ShareItemSingle[] mShareItemSingles;
    /**
     * 当前执行步骤
     */
    public ShareStep mShareStep;
    /**
     * 输出进度
     */
    public int mExportIndex;
    /**
     * 上传进度
     */
    public int mUploadIndex;

    /**
     * 云端修改post需要的参数
     */

    public String mTitle_cn;
    public String mTitle_en;
    public String mUrl;

    /**
     * 缩略图path
     */
    public String mThumbnailPath;

    /**
     * 缩略图url
     */
    public String mThumbnailUrl;


    /**
     * Steps of a share run; mShareStep holds the one in progress, and each constant's ordinal()
     * follows the declaration order below.
     */
    public enum ShareStep {
        TO_REQUEST_UPLOAD_KEY, TO_CHECK_ALIYUN_SERVER, TO_EXPORT, TO_UPLOAD, TO_CREATE_POST, TO_CONVERT_FORMAT, TO_SHARE,
    }

    @Override
    public ShareParams clone() {
        try {
            // Object.clone makes a shallow copy: primitives are copied, but the clone and this
            // instance point to the same mAirWork, mExtraMatrix, mShareCoverParams,
            // mShareItemSingles array and other objects, so changing one of those shows in both.
            return (ShareParams) super.clone();
        } catch (CloneNotSupportedException e) {
            // Because the class implements Cloneable, Object.clone does not throw here; the null
            // return only satisfies the checked exception.
            return null;
        }
    }

    @Override
    public String toString() {
        // Arrays.toString prints each share item through its own toString instead of the array's
        // identity; null fields print as "null".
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
                ", mShareItemSingles=" + Arrays.toString(mShareItemSingles) +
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

/*
 * Holds the per-work state that ShareAlbumController reads and advances while sharing one work:
 * the album items, the server lookup results, the step indices, the progress and the status. The
 * constructor fixes the item order, so the ShareItemAlbumThumbnailMagicBall item at index 0 is the
 * one exported first as the thumbnail.
 */
package com.melsatra.insta360.share.ui.album;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.model.api.upload.UploadKeys;
import com.melsatra.insta360.model.api.upload.UploadStorage;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.share.model.album.ShareAlbumUtils;
import com.melsatra.insta360.share.model.album.item.ShareItemAlbum;
import com.melsatra.insta360.share.model.album.item.ShareItemAlbumOrigin;
import com.melsatra.insta360.share.model.album.item.ShareItemAlbumThumbnailLittleStar;
import com.melsatra.insta360.share.model.album.item.ShareItemAlbumThumbnailMagicBall;

import java.util.ArrayList;
import java.util.List;

public class ShareAlbumElement {

    // 导出对应的AirWork
    public AirWork mAirWork;

    // 提示文字
    public String mHintText;

    // 请求对应的文件名Md5，判断是否存在
    public String mMd5;

    // 是否已经有相同的文件存在了，不用上传了
    public boolean mIsExist;

    // 请求后保存的服务器识别码
    public String mIdentifier;

    // 请求后保存的上传地址
    public UploadKeys mUploadKeys;

    // 上传的存储配置
    public UploadStorage mUploadStorage;

    /**
     * Items in export and upload order; both indices below count through this list.
     */
    public List<ShareItemAlbum> mShareItemAlbumsList;

    // 当前导出要哪一张了 [0, mShareItemAlbumsList.size()]
    public int mExportIndex;

    // 当前进行到第几个item了 [0, mShareItemAlbumsList.size()]
    public int mUploadIndex;

    // 缩略图路径
    public String mThumbnailPath;

    /**
     * Displayed progress 0–100, written by the controller's smoothing handler.
     */
    public int mProgress;

    /**
     * Null until the controller or a retry sets it; Fail makes both of the controller's passes
     * skip the element.
     */
    public Status mStatus;

    public String mEditText;

    public enum Status {
        Working, // 进行中
        Success, // 成功
        Fail // 失败
    }

    public ShareAlbumElement(AirWork airWork) {
        // 导出对应的AirWork
        mAirWork = airWork;

        // 提示文字
        mHintText = FrameworksStringUtils.getInstance().getString(R.string.album_item_hint);

        // 可能需要上传的文件项，默认魔方图，原图，小行星图
        mShareItemAlbumsList = new ArrayList<>();
        mShareItemAlbumsList.add(new ShareItemAlbumThumbnailMagicBall(mAirWork));
        mShareItemAlbumsList.add(new ShareItemAlbumOrigin(mAirWork));
        mShareItemAlbumsList.add(new ShareItemAlbumThumbnailLittleStar(mAirWork));

        mMd5 = ShareAlbumUtils.getAlbumFileNameMd5(mAirWork);
    }

    /**
     * Returns the edited text, or an empty string when there is none, so the result is never null.
     */
    public String getDescription(){
        if (mEditText != null && mEditText.length() != 0) {
            return mEditText;
        } else {
            return "";
        }
    }
}

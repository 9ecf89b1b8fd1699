/*
 * Declares the share feature's API: enums for content kinds, platforms and thumbnail styles;
 * methods to look up target ids and types, share one work, an album or a link, and pick a target;
 * plus the callback interfaces and the link parameter holder those methods use. Share calls take a
 * String target id, which getShareTargetId produces from a ShareTarget.
 */
package com.melsatra.insta360.share;

import android.app.Activity;

import com.melsatra.insta360.frameworks.IApi;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.model.manager.model.AirWork;

import java.util.List;

public interface IShareApi extends IApi {


    /**
     * Kinds of shareable content; getShareTargetTypeByAirWork returns one, and selectShareTarget
     * takes one as the popup's category.
     */
    enum ShareTargetType {
        PHOTO, VIDEO, ALBUM, COMMUNITY, LINK, NORMAL_VIDEO, NORMAL_PHOTO
    }

    /**
     * Platforms and actions that getShareTargetId turns into string ids.
     */
    enum ShareTarget {
        COPYLINK,
        FACEBOOK,
        COMMUNITY,
        INSTAGRAM,
        KAKOSTORY,
        KAKOTALK,
        LINE,
        LINK,
        LOCAL,
        MESSENGER,
        MOMENTS,
        NEOSHARE,
        OPENLINK,
        QQ,
        QZONE,
        SNAPCHAT,
        TWITTER,
        VEER,
        WECHAT,
        WEIBO,
        WHATSAPP,
        YOUTUBE
    }

    /**
     * Thumbnail styles returned by getShareThumbType, which takes a target id and whether the work
     * is panoramic.
     */
    enum ShareThumbType {
        MAGIC_BALL, LITTLE_STAR, THUMB_2D
    }

    /**
     * In DefaultShareApiImpl, this prepares the share targets.
     */
    void start();

    /**
     * 获取分享平台的targetId
     *
     * @param shareTarget 分享平台
     */
    String getShareTargetId(ShareTarget shareTarget);

    /**
     * 根据作品获取分享的类型
     *
     * @param airWork 作品
     */
    ShareTargetType getShareTargetTypeByAirWork(AirWork airWork);

    /**
     * 获取分享的缩略图类型
     *
     * @param targetId  分享平台target id
     * @param isPanoramicWork 是否为全景作品
     */
    ShareThumbType getShareThumbType(String targetId, boolean isPanoramicWork);

    /**
     * 发起分享单个
     *
     * @param activity       宿主的Activity
     * @param targetId       分享到哪一个平台
     * @param shareParamsList 分享作品
     * @param onShareListener   分享平台返回的状态
     */
    void shareSingle(FrameworksActivity activity, final String targetId, AirWork shareParamsList,
                     String tag, final IOnShareListener onShareListener);

    /**
     * @param selectedWorks   从图库勾选作品
     * @param categoryAirWorkList   图库分类作品（全量作品）
     */
    void shareAlbum(FrameworksActivity activity, List<AirWork> selectedWorks, List<AirWork> categoryAirWorkList);


    /**
     * @param targetId          分享到哪一个平台
     * @param shareParamsLink   分享链接参数
     * @param onShareListener   分享平台返回的状态
     */
    void shareLink(FrameworksActivity activity, String targetId, ShareParamsLink shareParamsLink, final IOnShareListener onShareListener);

    /**
     * @param activity          宿主的Activity
     * @param category          指定的分享类型
     * @param title             标题
     * @param onShareTargetSelectListener   分享平台返回的状态
     */
    void selectShareTarget(FrameworksActivity activity, ShareTargetType category, String title, final IOnShareTargetSelectListener onShareTargetSelectListener);

    void updateServiceAgreement();

    /**
     * Receives results from shareSingle and shareLink as a request code, a platform code and a
     * result string; share results also carry the shared file's path.
     */
    interface IOnShareListener {
        /**
         * 登录返回
         */
        void onLoginResult(int requestCode, String platformCode, String result);

        /**
         * 分享返回
         */
        void onShareResult(int requestCode, String shareFileAbsolutePath, String platformCode, String result);
    }

    /**
     * Passed to selectShareTarget; it receives the chosen target id together with the title.
     */
    interface IOnShareTargetSelectListener {

        /**
         * 选中了哪个分享target
         */
        void onShareTargetSelected(String targetId, String title);
    }


    /**
     * Mutable holder with public fields and no checks, so every field starts as null until set.
     * toString prints all fields, including the Activity reference.
     */
    class ShareParamsLink {
        public String mTitle_cn;
        public String mTitle_en;
        public String mUrl;
        public String mThumbnailPath;
        public String mThumbnailUrl;
        public Activity mActivity;

        @Override
        public String toString() {
            return "ShareParamsLink{" +
                    "mTitle_cn='" + mTitle_cn + '\'' +
                    ", mTitle_en='" + mTitle_en + '\'' +
                    ", mUrl='" + mUrl + '\'' +
                    ", mThumbnailPath='" + mThumbnailPath + '\'' +
                    ", mThumbnailUrl='" + mThumbnailUrl + '\'' +
                    ", mActivity=" + mActivity +
                    '}';
        }
    }
}

/*
 * Describes what an implementation must supply for Groups to forward to: community screens, cache
 * and notification counts, URL handling, mode and dialog actions, upgrade and location results, a
 * Realm, an IWXAPI handle, and sharing. Sharing uses the types declared here: ShareTarget and
 * ShareTargetType select kinds of destination and content, ShareThumbType a thumbnail style,
 * ShareParamsLink the data for a link, and the two listener interfaces carry selection and result
 * callbacks.
 */
package com.melsatra.insta360;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.melsatra.insta360.frameworks.IDependency;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.model.api.airresult.FetchIPResultData;
import com.melsatra.insta360.model.api.airresult.FetchLocationResultData;
import com.melsatra.insta360.model.api.airresult.FwUpgradeResultData;
import com.melsatra.insta360.model.api.airresult.UpdateWebPagesResultData;
import com.melsatra.insta360.model.api.airresult.UpgradeResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemAction;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.realm.Realm;

import java.util.List;

public interface IGroupsDependency extends IDependency {

    /**
     * Only one tab value exists, and Groups.launchSettingPage is the caller that passes it.
     */
    enum MainTabType {
        setting
    }

    FrameworksFragment communityGetCommunityFragment();

    void communityCommunityFragmentScrollToTopAndRefresh();

    View communityGetSettingUserView(Context context);

    void communitySettingUserViewUpdateUI();

    void communityLaunchUserHomeActivity(Context context, int userId, String userName, String path);

    void communityLaunchSinglePostListActivity(Context context, String postSelectedId, boolean withComment, boolean fromMessage, String path);

    void communityLaunchPostShareActivity(Context context, String fileUri);

    void communityLaunchTagActivity(Context context, String selectedTag, String path);

    void communityStart();

    long communityGetCacheSize();

    void communityClearCache();

    int communityGetUnReadNotificationCount();

    void communityAddUserInfoToDB(int id, ApiAccount account);

    boolean handleUrlJump(Context context, Uri uri);

    void switchModeReboot(Context context);

    void showScreenReverseDialog(Context context);

    /**
     * Receives the tab to open; Groups always passes MainTabType.setting.
     */
    void launchMain(Context context, MainTabType tabType);

    SettingItemAction getTestItem();

    FetchLocationResultData getFetchLocationResultData();

    IWXAPI getWXApi();

    FetchIPResultData getFetchIPResultData();

    UpgradeResultData getUpgradeResultData();

    UpdateWebPagesResultData getUpdateWebPagesResultData();

    boolean isShowShare4GDialog();

    void setShowShare4GDialog(boolean bool);

    Realm getRealm();

    boolean isAppUpgradeNeedNotify();

    void setAppUpgradeNeedNotify(boolean need);

    void setFirmwareUpgradeNeedNotify(boolean need);

    FwUpgradeResultData getFirmwareUpgradeResultData();

    /**
     * Groups writes through this and reads through getFirmwareUpgradeResultData, the two sides of
     * one stored result.
     */
    void setFirmwareUpgradeResultData(FwUpgradeResultData fwUpgradeResultData);

    // Click to share
    interface IOnShareTargetSelectListener {

        /**
         * Handed to shareSelectShareTarget, and given the chosen target's id and a title as plain
         * strings.
         */
        void onShareTargetSelected(String shareTargetId, String title);

    }

    /**
     * Returned by shareGetShareThumbType to tell the caller which thumbnail style applies.
     */
    enum ShareThumbType {
        MAGIC_BALL,   // Thumb with MagicBall effect
        LITTLE_STAR,  // Thumb with little star
        THUMB_2D      // Thumb without any extra effect
    }

    /**
     * Groups obtains a value of this from shareGetShareTargetTypeByAirWork and passes one to
     * shareSelectShareTarget.
     */
    enum ShareTargetType {
        PHOTO, VIDEO, ALBUM, COMMUNITY, LINK, NORMAL_VIDEO, NORMAL_PHOTO
    }

    /**
     * Each constant is the input to shareGetShareTargetId, which maps it to a string id.
     */
    enum ShareTarget {
        COMMUNITY, LOCAL
    }

    String shareGetShareTargetId(ShareTarget shareTarget);

    ShareTargetType shareGetShareTargetTypeByAirWork(AirWork airWork);

    ShareThumbType shareGetShareThumbType(String shareTargetId, boolean needCheckAccountLogin);

    /**
     * Groups fills the title parameter from its own argument named path.
     */
    void shareSelectShareTarget(FrameworksActivity activity, ShareTargetType shareTargetType, String title, IOnShareTargetSelectListener onShareTargetSelectListener);

    // Share
    interface IOnShareListener {

        /**
         * needLogin is an int, not a boolean; its values are set by the implementation.
         */
        void onLoginResult(int needLogin, String provider, String token);

        /**
         * Reports the outcome as an int code together with the id shared to, a token and an error
         * message string.
         */
        void onShareResult(int result, String shareToId, String token, String errorMsg);

    }

    // Share Single
    void shareShareSingle(FrameworksActivity activity, String shareTargetId, AirWork airWork, String path, IOnShareListener onShareListener);

    // Share Album
    void shareShareAlbum(FrameworksActivity activity, List<AirWork> airWorkList, List<AirWork> categoryAirWorkList);

    // Share Link
    class ShareParamsLink {

        /**
         * Keeps a separate title field for each language; toString prints both, and nothing here
         * picks one.
         */
        public String mTitle_cn;

        public String mTitle_en;

        public String mUrl;

        /**
         * Carries both a local path and a URL for the thumbnail; as with every field here, either
         * may be left null.
         */
        public String mThumbnailPath;

        public String mThumbnailUrl;

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ShareParamsLink{");
            sb.append("mTitle_cn='").append(mTitle_cn).append('\'');
            sb.append(", mTitle_en='").append(mTitle_en).append('\'');
            sb.append(", mUrl='").append(mUrl).append('\'');
            sb.append(", mThumbnailPath='").append(mThumbnailPath).append('\'');
            sb.append(", mThumbnailUrl='").append(mThumbnailUrl).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Takes a ShareParamsLink where shareShareSingle takes an AirWork, and reports through the
     * same IOnShareListener.
     */
    void shareShareLink(FrameworksActivity activity, String shareTargetId, ShareParamsLink shareParamsLink, IOnShareListener onShareListener);
}

package com.melsatra.insta360one.app.dependency;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melsatra.insta360.IGroupsDependency;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.model.api.airresult.FetchIPResultData;
import com.melsatra.insta360.model.api.airresult.FetchLocationResultData;
import com.melsatra.insta360.model.api.airresult.FwUpgradeResultData;
import com.melsatra.insta360.model.api.airresult.UpdateWebPagesResultData;
import com.melsatra.insta360.model.api.airresult.UpgradeResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemAction;
import com.melsatra.insta360one.app.ApiFactory;
import com.melsatra.insta360one.app.OneApplication;
import com.melsatra.insta360one.launch.SchemeLauncher;
import com.melsatra.insta360one.main.MainActivity;
import com.melsatra.insta360one.test.SettingItemTest;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.realm.Realm;

import java.util.List;

/**
 * Serves the groups module's requests by forwarding community and share calls to the APIs held by
 * ApiFactory, by starting MainActivity or the scheme launcher for navigation, and by exposing
 * results and flags stored on OneApplication. Share calls are translated both ways: groups-side
 * enums are mapped onto IShareApi enums by the private switch helpers, link parameters are copied
 * field by field, and listeners are wrapped so that results flow back to the caller. Every
 * forwarding method fetches its API from the factory on each call rather than caching it.
 */
public class GroupsDependencyImpl implements IGroupsDependency {

    /**
     * The community methods below are thin pass-throughs; arguments such as entry reach the
     * community API unchanged.
     */
    @Override
    public FrameworksFragment communityGetCommunityFragment() {
        return ApiFactory.getInstance().getCommunityApi().getCommunityFragment();
    }

    @Override
    public void communityCommunityFragmentScrollToTopAndRefresh() {
        ApiFactory.getInstance().getCommunityApi().communityFragmentScrollToTopAndRefresh();
    }

    @Override
    public View communityGetSettingUserView(Context context) {
        return ApiFactory.getInstance().getCommunityApi().getSettingUserView(context);
    }

    @Override
    public void communitySettingUserViewUpdateUI() {
        ApiFactory.getInstance().getCommunityApi().settingUserViewUpdateUI();
    }

    @Override
    public void communityLaunchUserHomeActivity(Context context, int userId, String nickName, String entry) {
        ApiFactory.getInstance().getCommunityApi().launchUserHomeActivity(context, userId, nickName, entry);
    }

    @Override
    public void communityLaunchSinglePostListActivity(Context context, String postId, boolean withComment, boolean showLoadingDialog, String entry) {
        ApiFactory.getInstance().getCommunityApi().launchSinglePostListActivity(context, postId, withComment, showLoadingDialog, entry);
    }

    @Override
    public void communityLaunchTagActivity(Context context, String type, String tag) {
        ApiFactory.getInstance().getCommunityApi().launchTagActivity(context, type, tag);
    }

    @Override
    public void communityStart() {
        ApiFactory.getInstance().getCommunityApi().start();
    }

    /**
     * Returns the cache size exactly as the community API reports it, in whatever unit that API
     * uses.
     */
    @Override
    public long communityGetCacheSize() {
        return ApiFactory.getInstance().getCommunityApi().getCacheSize();
    }

    @Override
    public void communityClearCache() {
        ApiFactory.getInstance().getCommunityApi().clearCache();
    }

    @Override
    public int communityGetUnReadNotificationCount() {
        return ApiFactory.getInstance().getCommunityApi().getUnReadNotificationCount();
    }

    @Override
    public void communityAddUserInfoToDB(int apiType, ApiAccount account) {
        ApiFactory.getInstance().getCommunityApi().addUserInfoToDB(apiType, account);
    }

    @Override
    public void communityLaunchPostShareActivity(Context context, String taskID) {
        ApiFactory.getInstance().getCommunityApi().launchPostShareActivity(context, taskID);
    }

    /**
     * A new SchemeLauncher is built on each call, and its boolean result is returned unchanged.
     */
    @Override
    public boolean handleUrlJump(Context context, Uri uri) {
        SchemeLauncher schemeLauncher = new SchemeLauncher();
        return schemeLauncher.launch(context, uri);
    }

    /**
     * Restarts into MainActivity with two extras: switch to the Gallery tab, then open capture.
     * Unlike launchMain, no FLAG_ACTIVITY_NEW_TASK is added, so this relies on the caller passing
     * an activity context.
     */
    @Override
    public void switchModeReboot(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("main_activity_switch_to_tab", MainActivity.SwitchToTab.Gallery);
        intent.putExtra("main_activity_start_activity", MainActivity.StartActivity.Capture);
        context.startActivity(intent);
    }

    /**
     * Precondition: context must be a MainActivity instance; any other context fails the cast with
     * a ClassCastException.
     */
    @Override
    public void showScreenReverseDialog(Context context) {
        ((MainActivity) context).showScreenReverseDialog();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from any context. Only MainTabType.setting adds a tab
     * extra (Settings); every other tab type opens MainActivity without one, leaving the tab
     * choice to MainActivity.
     */
    @Override
    public void launchMain(Context context, MainTabType tabType) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (MainTabType.setting == tabType) {
            intent.putExtra("main_activity_switch_to_tab", MainActivity.SwitchToTab.Settings);
        }
        context.startActivity(intent);
    }

    /**
     * A new SettingItemTest is created on every call.
     */
    @Override
    public SettingItemAction getTestItem() {
        return new SettingItemTest();
    }

    /**
     * The getters and setters below expose fields of the OneApplication singleton; results such as
     * location, IP or upgrade data are whatever was last assigned there.
     */
    @Override
    public FetchLocationResultData getFetchLocationResultData() {
        return OneApplication.getInstance().mFetchLocationResultData;
    }

    @Override
    public IWXAPI getWXApi() {
        return OneApplication.getInstance().getWxapi();
    }

    @Override
    public FetchIPResultData getFetchIPResultData() {
        return OneApplication.getInstance().mFetchIPResultData;
    }

    @Override
    public UpgradeResultData getUpgradeResultData() {
        return OneApplication.getInstance().mUpgradeResultData;
    }

    @Override
    public UpdateWebPagesResultData getUpdateWebPagesResultData() {
        return OneApplication.getInstance().mUpdateWebPagesResultData;
    }

    /**
     * The 4G share-dialog flag is stored only in memory on OneApplication; a value set through
     * setShowShare4GDialog is what every later isShowShare4GDialog call in the process sees.
     */
    @Override
    public boolean isShowShare4GDialog() {
        return OneApplication.getInstance().mIsShowShare4GDialog;
    }

    @Override
    public void setShowShare4GDialog(boolean isShow) {
        OneApplication.getInstance().mIsShowShare4GDialog = isShow;
    }

    /**
     * Returns the Realm held by OneApplication; nothing here opens or closes it, so its lifecycle
     * stays with the application.
     */
    @Override
    public Realm getRealm() {
        return OneApplication.getInstance().getRealm();
    }

    @Override
    public boolean isAppUpgradeNeedNotify() {
        return OneApplication.getInstance().mIsAppUpgradeNeedNotify;
    }

    @Override
    public void setAppUpgradeNeedNotify(boolean isNeed) {
        OneApplication.getInstance().mIsAppUpgradeNeedNotify = isNeed;
    }

    @Override
    public void setFirmwareUpgradeNeedNotify(boolean isNeed) {
        OneApplication.getInstance().mIsFirmwareUpgradeNeedNotify = isNeed;
    }

    /**
     * Firmware upgrade data is both read and replaced through this class;
     * setFirmwareUpgradeResultData overwrites the stored reference.
     */
    @Override
    public FwUpgradeResultData getFirmwareUpgradeResultData() {
        return OneApplication.getInstance().mFirmwareUpgradeResultData;
    }

    @Override
    public void setFirmwareUpgradeResultData(FwUpgradeResultData data) {
        OneApplication.getInstance().mFirmwareUpgradeResultData = data;
    }

    /**
     * Maps the groups-side target to IShareApi's before asking the share API for the id; for
     * example, ShareTarget.LOCAL becomes IShareApi.ShareTarget.LOCAL. A null target throws
     * NullPointerException inside the switch.
     */
    @Override
    public String shareGetShareTargetId(ShareTarget shareTarget) {
        return ApiFactory.getInstance().getShareApi().getShareTargetId(getShareTarget(shareTarget));
    }

    /**
     * The mapping runs in the opposite direction here: the share API's type for the work is
     * converted back to the groups-side ShareTargetType.
     */
    @Override
    public ShareTargetType shareGetShareTargetTypeByAirWork(AirWork airWork) {
        return getShareTargetType(ApiFactory.getInstance().getShareApi().getShareTargetTypeByAirWork(airWork));
    }

    /**
     * The thumb type returned by the share API, for example MAGIC_BALL, is converted to the
     * groups-side enum constant of the same name.
     */
    @Override
    public ShareThumbType shareGetShareThumbType(String shareTargetId, boolean isPanoramaEnable) {
        return getShareThumbType(ApiFactory.getInstance().getShareApi().getShareThumbType(shareTargetId, isPanoramaEnable));
    }

    /**
     * The wrapper checks the caller's listener for null only when a selection arrives, so passing
     * null is allowed and simply drops the result.
     */
    @Override
    public void shareSelectShareTarget(FrameworksActivity activity, ShareTargetType shareTargetType, String workId, IOnShareTargetSelectListener listener) {
        ApiFactory.getInstance().getShareApi().selectShareTarget(activity, getShareTargetType(shareTargetType), workId, new IShareApi.IOnShareTargetSelectListener() {
            @Override
            public void onShareTargetSelected(String shareTargetId, String sharePlatForm) {
                if (listener != null) {
                    listener.onShareTargetSelected(shareTargetId, sharePlatForm);
                }
            }
        });
    }

    /**
     * Both login and share results are relayed with their error code, target id and platform
     * untouched; a null onShareListener makes both callbacks do nothing.
     */
    @Override
    public void shareShareSingle(FrameworksActivity activity, String shareTargetId, AirWork airWork, String result, IOnShareListener onShareListener) {
        ApiFactory.getInstance().getShareApi().shareSingle(activity, shareTargetId, airWork, result, new IShareApi.IOnShareListener() {
            @Override
            public void onLoginResult(int errCode, String shareTargetId, String sharePlatForm) {
                if (onShareListener != null) {
                    onShareListener.onLoginResult(errCode, shareTargetId, sharePlatForm);
                }
            }

            @Override
            public void onShareResult(int errCode, String shareTargetId, String sharePlatForm, String result) {
                if (onShareListener != null) {
                    onShareListener.onShareResult(errCode, shareTargetId, sharePlatForm, result);
                }
            }
        });
    }

    /**
     * Album sharing takes no listener; the two lists are passed through as given.
     */
    @Override
    public void shareShareAlbum(FrameworksActivity activity, List<AirWork> workList, List<AirWork> localAirWorkList) {
        ApiFactory.getInstance().getShareApi().shareAlbum(activity, workList, localAirWorkList);
    }

    @Override
    public void shareShareLink(FrameworksActivity activity, String shareTargetId, ShareParamsLink shareParamsLink, IOnShareListener onShareListener) {
        // Copies the five link fields (thumbnail path and url, both title fields and the url) into
        // the share API's own parameter type; a field added to either type must be copied here
        // too.
        IShareApi.ShareParamsLink shareParams = new IShareApi.ShareParamsLink();
        shareParams.mThumbnailPath = shareParamsLink.mThumbnailPath;
        shareParams.mThumbnailUrl = shareParamsLink.mThumbnailUrl;
        shareParams.mTitle_en = shareParamsLink.mTitle_en;
        shareParams.mTitle_cn = shareParamsLink.mTitle_cn;
        shareParams.mUrl = shareParamsLink.mUrl;
        ApiFactory.getInstance().getShareApi().shareLink(activity, shareTargetId, shareParams, new IShareApi.IOnShareListener() {
            @Override
            public void onLoginResult(int errCode, String shareTargetId, String sharePlatForm) {
                if (onShareListener != null) {
                    onShareListener.onLoginResult(errCode, shareTargetId, sharePlatForm);
                }
            }

            @Override
            public void onShareResult(int errCode, String shareTargetId, String sharePlatForm, String result) {
                if (onShareListener != null) {
                    onShareListener.onShareResult(errCode, shareTargetId, sharePlatForm, result);
                }
            }
        });
    }

    /**
     * Converts a groups-side ShareTargetType to the IShareApi constant of the same name, for
     * example NORMAL_VIDEO to IShareApi.ShareTargetType.NORMAL_VIDEO. A constant without a case
     * returns null, and switching on a null argument throws NullPointerException.
     */
    private IShareApi.ShareTargetType getShareTargetType(ShareTargetType shareTargetType) {
        IShareApi.ShareTargetType mappedTargetType = null;
        switch (shareTargetType) {
            case PHOTO:
                mappedTargetType = IShareApi.ShareTargetType.PHOTO;
                break;
            case VIDEO:
                mappedTargetType = IShareApi.ShareTargetType.VIDEO;
                break;
            case ALBUM:
                mappedTargetType = IShareApi.ShareTargetType.ALBUM;
                break;
            case COMMUNITY:
                mappedTargetType = IShareApi.ShareTargetType.COMMUNITY;
                break;
            case LINK:
                mappedTargetType = IShareApi.ShareTargetType.LINK;
                break;
            case NORMAL_VIDEO:
                mappedTargetType = IShareApi.ShareTargetType.NORMAL_VIDEO;
                break;
            case NORMAL_PHOTO:
                mappedTargetType = IShareApi.ShareTargetType.NORMAL_PHOTO;
                break;
            default:
                break;
        }
        return mappedTargetType;
    }

    /**
     * The inverse of the helper above, with the same seven cases, so converting one of those
     * values there and back yields the original.
     */
    private ShareTargetType getShareTargetType(IShareApi.ShareTargetType shareTargetType) {
        ShareTargetType mappedTargetType = null;
        switch (shareTargetType) {
            case PHOTO:
                mappedTargetType = ShareTargetType.PHOTO;
                break;
            case VIDEO:
                mappedTargetType = ShareTargetType.VIDEO;
                break;
            case ALBUM:
                mappedTargetType = ShareTargetType.ALBUM;
                break;
            case COMMUNITY:
                mappedTargetType = ShareTargetType.COMMUNITY;
                break;
            case LINK:
                mappedTargetType = ShareTargetType.LINK;
                break;
            case NORMAL_VIDEO:
                mappedTargetType = ShareTargetType.NORMAL_VIDEO;
                break;
            case NORMAL_PHOTO:
                mappedTargetType = ShareTargetType.NORMAL_PHOTO;
                break;
            default:
                break;
        }
        return mappedTargetType;
    }

    /**
     * Only COMMUNITY and LOCAL are mapped; any other target gives null, which is then passed on to
     * getShareTargetId.
     */
    private IShareApi.ShareTarget getShareTarget(ShareTarget shareTarget) {
        IShareApi.ShareTarget mappedTarget = null;
        switch (shareTarget) {
            case COMMUNITY:
                mappedTarget = IShareApi.ShareTarget.COMMUNITY;
                break;
            case LOCAL:
                mappedTarget = IShareApi.ShareTarget.LOCAL;
                break;
            default:
                break;
        }
        return mappedTarget;
    }

    /**
     * Maps the three thumb types MAGIC_BALL, LITTLE_STAR and THUMB_2D by name; any other value
     * gives null.
     */
    private ShareThumbType getShareThumbType(IShareApi.ShareThumbType shareThumbType) {
        ShareThumbType mappedThumbType = null;
        switch (shareThumbType) {
            case MAGIC_BALL:
                mappedThumbType = ShareThumbType.MAGIC_BALL;
                break;
            case LITTLE_STAR:
                mappedThumbType = ShareThumbType.LITTLE_STAR;
                break;
            case THUMB_2D:
                mappedThumbType = ShareThumbType.THUMB_2D;
                break;
            default:
                break;
        }
        return mappedThumbType;
    }

}

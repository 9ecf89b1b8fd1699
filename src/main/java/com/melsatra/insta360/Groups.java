/*
 * Gives app code one shared access point to features supplied from outside: a lazily created
 * singleton stores an IGroupsDependency, and each public method forwards its arguments to it and
 * returns its result unchanged. The dependency must be set through init, as DefaultGroupsApiImpl's
 * constructor does, before any forwarding method runs, because until then the field is null and
 * every call throws NullPointerException. Two methods add something of their own:
 * launchSettingPage fixes the main tab to setting, and the shorter shareShareSingle supplies a
 * null path.
 */
package com.melsatra.insta360;

import android.content.Context;
import android.net.Uri;
import android.view.View;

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

/**
 * Holds no state beyond the injected dependency; all behaviour lives in whichever implementation
 * was last passed to init.
 */
public class Groups {

    /**
     * Created on the first getInstance call and never reset to null by this class.
     */
    private static Groups sGroups;
    /**
     * Null until init runs; a later init replaces it, so all callers see the most recent
     * dependency.
     */
    private IGroupsDependency mGroupsDependency;

    /**
     * Private so the only way to obtain an instance is getInstance.
     */
    private Groups() {
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and each create an
     * instance; later calls just return the stored one.
     */
    public synchronized static Groups getInstance() {
        if (null == sGroups) {
            sGroups = new Groups();
        }
        return sGroups;
    }

    /**
     * Does no null check, so passing null returns the facade to the state where every forwarding
     * method throws.
     */
    public void init(IGroupsDependency dependency) {
        mGroupsDependency = dependency;
    }

    /**
     * Returns whatever fragment the dependency builds; this class neither caches it nor checks it
     * for null.
     */
    public FrameworksFragment communityGetCommunityFragment() {
        return mGroupsDependency.communityGetCommunityFragment();
    }

    public void communityCommunityFragmentScrollToTopAndRefresh() {
        mGroupsDependency.communityCommunityFragmentScrollToTopAndRefresh();
    }

    public View communityGetSettingUserView(Context context) {
        return mGroupsDependency.communityGetSettingUserView(context);
    }

    public void communitySettingUserViewUpdateUI() {
        mGroupsDependency.communitySettingUserViewUpdateUI();
    }

    public void communityLaunchUserHomeActivity(Context context, int userId, String userName, String path) {
        mGroupsDependency.communityLaunchUserHomeActivity(context, userId, userName, path);
    }

    public void communityLaunchSinglePostListActivity(Context context, String postSelectedId, boolean withComment, boolean fromMessage, String path) {
        mGroupsDependency.communityLaunchSinglePostListActivity(context, postSelectedId, withComment, fromMessage, path);
    }

    public void communityLaunchTagActivity(Context context, String name, String path) {
        mGroupsDependency.communityLaunchTagActivity(context, name, path);
    }

    public void communityStart() {
        mGroupsDependency.communityStart();
    }

    public long communityGetCacheSize() {
        return mGroupsDependency.communityGetCacheSize();
    }

    public void communityClearCache() {
        mGroupsDependency.communityClearCache();
    }

    public int communityGetUnReadNotificationCount() {
        return mGroupsDependency.communityGetUnReadNotificationCount();
    }

    public void communityAddUserInfoToDB(int id, ApiAccount account) {
        mGroupsDependency.communityAddUserInfoToDB(id, account);
    }

    /**
     * Returns the dependency's boolean for this URI unchanged.
     */
    public boolean handleUrlJump(Context context, Uri uri) {
        return mGroupsDependency.handleUrlJump(context, uri);
    }

    public void switchModeReboot(Context context) {
        mGroupsDependency.switchModeReboot(context);
    }

    public void showScreenReverseDialog(Context context) {
        mGroupsDependency.showScreenReverseDialog(context);
    }

    /**
     * The only forwarder that adds an argument: it always asks the dependency to open the main
     * screen on MainTabType.setting, the single value that enum has.
     */
    public void launchSettingPage(Context context) {
        mGroupsDependency.launchMain(context, IGroupsDependency.MainTabType.setting);
    }

    public SettingItemAction getTestItem() {
        return mGroupsDependency.getTestItem();
    }

    public FetchLocationResultData getFetchLocationResultData() {
        return mGroupsDependency.getFetchLocationResultData();
    }

    public IWXAPI getWXApi() {
        return mGroupsDependency.getWXApi();
    }

    public FetchIPResultData getFetchIPResultData() {
        return mGroupsDependency.getFetchIPResultData();
    }

    public UpgradeResultData getUpgradeResultData() {
        return mGroupsDependency.getUpgradeResultData();
    }

    public UpdateWebPagesResultData getUpdateWebPagesResultData() {
        return mGroupsDependency.getUpdateWebPagesResultData();
    }

    public boolean isShowShare4GDialog() {
        return mGroupsDependency.isShowShare4GDialog();
    }

    /**
     * The flag is stored by the dependency, not here, so isShowShare4GDialog reads back whatever
     * the dependency kept.
     */
    public void setShowShare4GDialog(boolean bool) {
        mGroupsDependency.setShowShare4GDialog(bool);
    }

    /**
     * Returns the dependency's Realm directly; this class never opens or closes one itself.
     */
    public Realm getRealm() {
        return mGroupsDependency.getRealm();
    }

    public boolean isAppUpgradeNeedNotify() {
        return mGroupsDependency.isAppUpgradeNeedNotify();
    }

    public void setAppUpgradeNeedNotify(boolean need) {
        mGroupsDependency.setAppUpgradeNeedNotify(need);
    }

    public void setFirmwareUpgradeNeedNotify(boolean need) {
        mGroupsDependency.setFirmwareUpgradeNeedNotify(need);
    }

    public FwUpgradeResultData getFirmwareUpgradeResultData() {
        return mGroupsDependency.getFirmwareUpgradeResultData();
    }

    /**
     * Writes through the dependency, so a later getFirmwareUpgradeResultData returns whatever the
     * dependency stored.
     */
    public void setFirmwareUpgradeResultData(FwUpgradeResultData fwUpgradeResultData) {
        mGroupsDependency.setFirmwareUpgradeResultData(fwUpgradeResultData);
    }

    public String shareGetShareTargetId(IGroupsDependency.ShareTarget shareTarget) {
        return mGroupsDependency.shareGetShareTargetId(shareTarget);
    }

    public IGroupsDependency.ShareTargetType shareGetShareTargetTypeByAirWork(AirWork airWork) {
        return mGroupsDependency.shareGetShareTargetTypeByAirWork(airWork);
    }

    /**
     * needCheckAccountLogin is passed along untouched; which ShareThumbType comes back is decided
     * entirely by the dependency.
     */
    public IGroupsDependency.ShareThumbType shareGetShareThumbType(String shareTargetId, boolean needCheckAccountLogin) {
        return mGroupsDependency.shareGetShareThumbType(shareTargetId, needCheckAccountLogin);
    }

    /**
     * The argument named path here lands in the dependency's parameter named title, since
     * arguments match by position.
     */
    public void shareSelectShareTarget(FrameworksActivity activity, IGroupsDependency.ShareTargetType shareTargetType, String path, IGroupsDependency.IOnShareTargetSelectListener onShareTargetSelectListener) {
        mGroupsDependency.shareSelectShareTarget(activity, shareTargetType, path, onShareTargetSelectListener);
    }

    /**
     * Convenience overload: calls the five-argument version with a null path, so the dependency
     * receives null for path.
     */
    public void shareShareSingle(FrameworksActivity activity, String shareTargetName, AirWork airWork, IGroupsDependency.IOnShareListener onShareListener) {
        shareShareSingle(activity, shareTargetName, airWork, null, onShareListener);
    }

    public void shareShareSingle(FrameworksActivity activity, String shareTargetName, AirWork airWork,String path,IGroupsDependency.IOnShareListener onShareListener) {
        mGroupsDependency.shareShareSingle(activity, shareTargetName, airWork,path, onShareListener);
    }

    public void shareShareAlbum(FrameworksActivity activity, List<AirWork> selectedAirWorkList, List<AirWork> categoryAirWorkList) {
        mGroupsDependency.shareShareAlbum(activity, selectedAirWorkList, categoryAirWorkList);
    }

    /**
     * The ShareParamsLink object is passed by reference, not copied, so the caller and the
     * dependency see the same fields.
     */
    public void shareShareLink(FrameworksActivity activity, String shareTargetName, IGroupsDependency.ShareParamsLink shareParamsLink, IGroupsDependency.IOnShareListener onShareListener) {
        mGroupsDependency.shareShareLink(activity, shareTargetName, shareParamsLink, onShareListener);
    }
}

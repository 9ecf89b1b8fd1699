/*
 * Implements the community API that the host app calls, mostly by forwarding. Fragment and view
 * factories, activity launchers, cache queries and account actions go to the community UI classes,
 * controllers and utilities, while the two UI refresh calls pass through the CommunityInstance
 * singleton. Building an instance registers it on the default EventBus and hands the host
 * dependency to CommunityInstance.init, so that dependency is in place before any listener is
 * added. start then brings up the disk cache and the account, community and background task
 * controllers in that order. Changes to the unread notification count arrive as bus events and are
 * passed on to the registered callbacks.
 */
package com.melsatra.insta360.community;

import android.content.Context;

import com.melsatra.insta360.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360.community.event.AirCommunityNotificationUnReadCountChangeEvent;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.community.AirCommunitySingleSelectDialog;
import com.melsatra.insta360.community.ui.community.CommunityFragment;
import com.melsatra.insta360.community.ui.community.PostShareActivity;
import com.melsatra.insta360.community.ui.community.SinglePostListActivity;
import com.melsatra.insta360.community.ui.community.TagActivity;
import com.melsatra.insta360.community.ui.user.BackgroundTaskController;
import com.melsatra.insta360.community.ui.user.SettingUserView;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.community.util.CommunityDiskLruCache;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;
import com.melsatra.insta360.ui.account.AirAccountController;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DefaultCommunityApiImpl implements ICommunityApi {

    public DefaultCommunityApiImpl(ICommunityDependency communityDependency) {
        EventBus.getDefault().register(this);
        mCallbacks = new ArrayList<>();
        // init creates CommunityInstance's listener lists, so fragments and settings views made
        // through this API can register with it afterwards.
        CommunityInstance.getInstance().init(communityDependency);
    }

    @Override
    public FrameworksFragment getCommunityFragment() {
        // Each call builds a new fragment; nothing here caches or reuses one.
        return new CommunityFragment();
    }

    @Override
    public void communityFragmentScrollToTopAndRefresh() {
        CommunityInstance.getInstance().communityFragmentScrollToTopAndRefresh();
    }

    @Override
    public SettingUserView getSettingUserView(Context context) {
        // The interface declares View as the return type; this override narrows it to
        // SettingUserView.
        return new SettingUserView(context);
    }

    @Override
    public void settingUserViewUpdateUI() {
        CommunityInstance.getInstance().settingUserViewUpdateUI();
    }

    @Override
    public void launchUserHomeActivity(Context context, int userId, String userName, String entry) {
        UserHomeActivity.launch(context, userId, userName, entry);
    }

    @Override
    public void launchSinglePostListActivity(Context context, String postId, boolean needLocalCache, boolean needLoadFromNet, String entry) {
        SinglePostListActivity.launch(context, postId, needLocalCache, needLoadFromNet, entry);
    }

    @Override
    public void launchTagActivity(Context context, String tag, String title) {
        TagActivity.launch(context, tag, title);
    }

    @Override
    public void start() {
        // 初始化 AirCommunity DiskLruCache
        CommunityDiskLruCache.getInstance();
        // 初始化 AccountController
        AirAccountController.getInstance().start();
        // 初始化 AirCommunityController
        AirCommunityController.getInstance().start();
        // 初始化 BackgroundTaskController
        BackgroundTaskController.getInstance().start();
    }

    @Override
    public long getCacheSize() {
        return CommunityUtils.getCacheSize();
    }

    @Override
    public void clearCache() {
        CommunityUtils.clearCache();
    }

    @Override
    public int getUnReadNotificationCount() {
        // The callback passes no number, so after onCountChanged a listener can read the new count
        // here from BackgroundTaskController.
        return BackgroundTaskController.getInstance().getUnReadNotificationCount();
    }

    @Override
    public void addUserInfoToDB(int eventId, ApiAccount apiAccount) {
        AirCommunityController.getInstance().addUserInfo(eventId, apiAccount);
    }

    @Override
    public void doFollow(int accountId) {
        // Unlike addUserInfoToDB, this takes no event id from the caller; it uses the
        // application's current one.
        AirCommunityController.getInstance().doFollow(FrameworksApplication.getInstance().getEventId(),
                accountId);
    }

    /**
     * Tag under which the report dialog is added to the activity's fragment manager.
     */
    private static final String DIALOG_TAG_REPORT = "DIALOG_TAG_REPORT";

    @Override
    public void showReportDialog(final Context context, final String type, final String target, final String entry) {
        // The order of this array fixes each item's index: tapping index 2 reports, shows a toast
        // and logs analytics with the text of report_reason3.
        final String[] titles = {FrameworksStringUtils.getInstance().getString(R.string.report_reason1),
                FrameworksStringUtils.getInstance().getString(R.string.report_reason2),
                FrameworksStringUtils.getInstance().getString(R.string.report_reason3),
                FrameworksStringUtils.getInstance().getString(R.string.report_reason4)};
        // The listener reads titles, type, target and entry from the enclosing call, which is why
        // they are declared final.
        AirCommunitySingleSelectDialog dialog = new AirCommunitySingleSelectDialog().setTitles(titles).setOnClickItemListener(new AirCommunitySingleSelectDialog.IOnClickItemListener() {
            @Override
            public void onClickItem(int index) {
                // The chosen reason is sent as its display string, not as its index.
                AirCommunityController.getInstance().report(FrameworksApplication.getInstance().getEventId(), type, target, titles[index]);
                ((FrameworksActivity) context).showToast(new AirToast().setInfoText(R.string.report_success).setIconType(AirToast.IconType.Success));
                // Both analytics events receive the same reason text.
                UmengCommunityAnalytics.Community_ClickReport(entry, titles[index]);
                UmengCommunityAnalytics.Message_PrivateMessageReport(titles[index]);
            }
        });
        dialog.show(((FrameworksActivity) context).getSupportFragmentManager(), DIALOG_TAG_REPORT);
    }

    @Override
    public void launchPostShareActivity(Context context, String tag) {
        PostShareActivity.launch(context, tag);
    }

    private List<IOnNotificationCountCallback> mCallbacks;

    @Override
    public void registerNotificationCountCallback(IOnNotificationCountCallback callback) {
        // contains compares with equals, so registering the same callback again keeps a single
        // entry and one notification per event.
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    @Override
    public void unRegisterNotificationCountCallback(IOnNotificationCountCallback callback) {
        // Removing a callback that was never added does nothing.
        if (mCallbacks.contains(callback)) {
            mCallbacks.remove(callback);
        }
    }

    /**
     * Runs on the main thread for each unread-count change. Callbacks receive no count and run in
     * registration order; with an empty list nothing happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void oniAirCommunityNotificationUnReadCountChangeEvent(AirCommunityNotificationUnReadCountChangeEvent event) {
        for (IOnNotificationCountCallback countCallback : mCallbacks) {
            countCallback.onCountChanged();
        }
    }

}

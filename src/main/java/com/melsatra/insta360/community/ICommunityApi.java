/*
 * Declares what the community module offers the host app: a feed fragment, a user settings view,
 * activity launchers, cache size and clearing, the unread notification count, account actions, a
 * report dialog and listeners for unread count changes.
 */
package com.melsatra.insta360.community;

import android.content.Context;
import android.view.View;

import com.melsatra.insta360.frameworks.IApi;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;

public interface ICommunityApi extends IApi {

    FrameworksFragment getCommunityFragment();

    void communityFragmentScrollToTopAndRefresh();

    View getSettingUserView(Context context);

    void settingUserViewUpdateUI();

    void launchUserHomeActivity(Context context, int userId, String userName, String entry);

    void launchSinglePostListActivity(Context context, String postId, boolean needLocalCache, boolean needLoadFromNet, String entry);

    void launchTagActivity(Context context, String tag, String title);

    void launchPostShareActivity(Context context, String tag);

    void start();

    long getCacheSize();

    void clearCache();

    int getUnReadNotificationCount();

    void addUserInfoToDB(int eventId, ApiAccount apiAccount);

    void doFollow(int accountId);

    void showReportDialog(Context context, String type, String target, String entry);

    void registerNotificationCountCallback(IOnNotificationCountCallback callback);

    void unRegisterNotificationCountCallback(IOnNotificationCountCallback callback);

    /**
     * Signals only that the unread count changed; a listener reads the new value through
     * getUnReadNotificationCount.
     */
    interface IOnNotificationCountCallback {
        void onCountChanged();
    }

}

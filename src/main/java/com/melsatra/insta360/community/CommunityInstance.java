/*
 * Holds the community module's process-wide state: one lazily created instance keeps the host
 * dependency and two listener lists. One list is for feed fragments that scroll to top and
 * refresh, the other for user settings views that redraw. init must run before any register,
 * unregister or broadcast call, because the lists are only created there. The instance also
 * listens on the default EventBus for login status changes and relays them to the community
 * controller and the host dependency.
 */
package com.melsatra.insta360.community;

import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.model.account.LoginUser;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommunityInstance {

    private static CommunityInstance sInstance;

    public static CommunityInstance getInstance() {
        if (sInstance == null) {
            sInstance = new CommunityInstance();
        }
        return sInstance;
    }

    /**
     * Registering on the default bus here makes event delivery start with the first getInstance
     * call.
     */
    private CommunityInstance() {
        EventBus.getDefault().register(this);
    }

    private ICommunityDependency mCommunityDependency;
    private List<ICommunityFragmentScrollToTopAndRefresh> mCommunityFragmentScrollToTopAndRefreshList;
    private List<ISettingUserViewUpdateUI> mSettingUserViewUpdateUIList;

    /**
     * Calling init again swaps in the new dependency and fresh empty lists, which drops every
     * listener registered before.
     */
    public void init(ICommunityDependency dependency) {
        mCommunityDependency = dependency;
        mCommunityFragmentScrollToTopAndRefreshList = new ArrayList<>();
        mSettingUserViewUpdateUIList = new ArrayList<>();
    }

    public ICommunityDependency getCommunityDependency() {
        return mCommunityDependency;
    }

    /**
     * Runs on the main thread. A null LoginUser instance counts as logged out, and only the host
     * is told. Otherwise the community controller is logged in first with the event id, uid and
     * token, and the host is told after that.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        if (LoginUser.getInstance() == null) {
            mCommunityDependency.messageLogout();
        } else {
            // the community's own account row, under which it keeps the user's posts
            AirCommunityController.getInstance().loginAccount(event.getEventId(), LoginUser.getInstance().getUid(), LoginUser.getInstance().getUserToken());
            mCommunityDependency.messageLogin();
        }
    }

    public void registerCommunityFragmentScrollToTopAndRefresh(ICommunityFragmentScrollToTopAndRefresh communityFragmentScrollToTopAndRefresh) {
        // Duplicates are not checked, so a listener added twice is called twice per broadcast, and
        // each remove call takes out only one entry.
        mCommunityFragmentScrollToTopAndRefreshList.add(communityFragmentScrollToTopAndRefresh);
    }

    public void unregisterCommunityFragmentScrollToTopAndRefresh(ICommunityFragmentScrollToTopAndRefresh communityFragmentScrollToTopAndRefresh) {
        mCommunityFragmentScrollToTopAndRefreshList.remove(communityFragmentScrollToTopAndRefresh);
    }

    /**
     * Calls the fragments in the order they were added; with an empty list nothing happens.
     */
    public void communityFragmentScrollToTopAndRefresh() {
        for (ICommunityFragmentScrollToTopAndRefresh communityFragmentScrollToTopAndRefresh : mCommunityFragmentScrollToTopAndRefreshList) {
            communityFragmentScrollToTopAndRefresh.scrollToTopAndRefresh();
        }
    }

    public void registerSettingUserViewUpdateUI(ISettingUserViewUpdateUI settingUserViewUpdateUI) {
        mSettingUserViewUpdateUIList.add(settingUserViewUpdateUI);
    }

    public void unregisterSettingUserViewUpdateUI(ISettingUserViewUpdateUI settingUserViewUpdateUI) {
        mSettingUserViewUpdateUIList.remove(settingUserViewUpdateUI);
    }

    public void settingUserViewUpdateUI() {
        for (ISettingUserViewUpdateUI settingUserViewUpdateUI : mSettingUserViewUpdateUIList) {
            settingUserViewUpdateUI.updateUI();
        }
    }

    public interface ICommunityFragmentScrollToTopAndRefresh {
        void scrollToTopAndRefresh();
    }

    public interface ISettingUserViewUpdateUI {
        void updateUI();
    }

}

package com.melsatra.insta360.community.ui.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.CommunityInstance;
import com.melsatra.insta360.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360.community.event.AirCommunityGetUserInfoEvent;
import com.melsatra.insta360.community.event.AirCommunityNotificationUnReadCountChangeEvent;
import com.melsatra.insta360.community.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360.community.ui.user.BackgroundTaskController;
import com.melsatra.insta360.community.ui.user.MessageActivity;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.util.AirRedCircleSpan;
import com.melsatra.insta360.model.account.LoginUser;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 分享界面Fragment
 * <p>
 */
public class CommunityFragment extends FrameworksFragment implements CommunityInstance.ICommunityFragmentScrollToTopAndRefresh {

    /**
     * Holds the Follow, Hot and New pages in that order, so array index equals pager position and
     * tab position; AnalyticsTabSelect depends on that same order.
     */
    private BaseCommunityFragment[] mFragments;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    private ImageView mIvAvatar;
    private ImageView mIvMessage;
    private TextView mTvMessageCount;

    /**
     * Set when the message icon is tapped while logged out, so that onResume can open the message
     * screen once the user comes back logged in.
     */
    private boolean mEntryMessageFlag;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEntryMessageFlag = false;
        // Registered here and unregistered in onDestroy, so this fragment keeps receiving
        // scroll-to-top requests even while its view is destroyed.
        CommunityInstance.getInstance().registerCommunityFragmentScrollToTopAndRefresh(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_commuinty, null, false);
        mViewPager = (ViewPager) view.findViewById(R.id.community_container);
        mTabLayout = (TabLayout) view.findViewById(R.id.community_tabs);
        mIvAvatar = (ImageView) view.findViewById(R.id.community_fragment_tab_avatar);
        mIvMessage = (ImageView) view.findViewById(R.id.community_fragment_tab_iv_message);
        mTvMessageCount = (TextView) view.findViewById(R.id.community_fragment_tab_message);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerMessageBroadcast();

        final BaseCommunityFragment.IBaseCommunityFragmentListener mListener = new BaseCommunityFragment.IBaseCommunityFragmentListener() {
            @Override
            public boolean isCurrentBaseCommunityFragment(BaseCommunityFragment communityFragment) {
                // True only while this fragment is visible and the given page is the one the pager
                // is showing. It compares by identity against the adapter's array entry.
                return !isHidden() && mViewPager.getAdapter() != null && communityFragment == ((FragmentPagerAdapter) mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem());
            }
        };

        FollowFragment followFragment = FollowFragment.newInstance();
        followFragment.setBaseCommunityFragmentListener(mListener);

        HotFragment hotFragment = HotFragment.newInstance();
        hotFragment.setBaseCommunityFragmentListener(mListener);

        NewFragment newFragment = NewFragment.newInstance();
        newFragment.setBaseCommunityFragmentListener(mListener);

        // The child fragments are created again on every onViewCreated. instantiateItem replaces
        // each entry with the instance the child manager actually keeps.
        mFragments = new BaseCommunityFragment[]{followFragment, hotFragment, newFragment};

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                BaseCommunityFragment fragment = (BaseCommunityFragment) super.instantiateItem(container, position);
                fragment.setBaseCommunityFragmentListener(mListener);
                mFragments[position] = fragment;
                return fragment;
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return ((BaseCommunityFragment) getItem(position)).getTabName();
            }
        };

        mViewPager.setAdapter(adapter);
        // Keeps all pages alive. With 3 pages the limit is 2, so no page is torn down when the
        // user swipes away from it.
        mViewPager.setOffscreenPageLimit(mFragments.length - 1);
        mTabLayout.setupWithViewPager(mViewPager);
        // Selects Hot as the starting tab. This runs before the listener below is added, so it
        // fires no resume, pause or analytics callbacks.
        mTabLayout.getTabAt(1).select();
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only the selected page is resumed and every other page is paused, so at most one
                // page is active.
                for (int i = 0; i < mViewPager.getAdapter().getCount(); i++) {
                    if (i == tab.getPosition()) {
                        mFragments[i].resume();
                    } else {
                        mFragments[i].pause();
                    }
                }
                AnalyticsTabSelect(tab.getPosition(), false);

                mFragments[tab.getPosition()].stayAnalytics();
                MobclickAgent.onPageStart(mFragments[tab.getPosition()].onFragmentStayEventName());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Closes the stay-time page that was opened with onPageStart when this tab was
                // selected.
                MobclickAgent.onPageEnd(mFragments[tab.getPosition()].onFragmentStayEventName());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                mFragments[tab.getPosition()].scrollToHead();
                AnalyticsTabSelect(tab.getPosition(), true);
            }
        });

        mIvAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommunityUtils.checkLogin(getActivity())) {
                    UserHomeActivity.launch(getActivity(), LoginUser.getInstance().getUid(), LoginUser.getInstance().getAccount(), "HomePage");
                }
            }
        });

        mIvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UmengCommunityAnalytics.Message_ClickMessage(CommunityInstance.getInstance().getCommunityDependency().getMessageCount() + BackgroundTaskController.getInstance().getUnReadNotificationCount());
                if (CommunityUtils.checkLogin(getActivity())) {
                    MessageActivity.launch(getActivity(), "Explore");
                } else {
                    // The flag is not checked against the login result here. onResume opens the
                    // message screen if a LoginUser exists by then.
                    mEntryMessageFlag = true;
                }
            }
        });

        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared after every resume, so an abandoned login does not open the message
        // screen on some later resume.
        if (mEntryMessageFlag && LoginUser.getInstance() != null) {
            MessageActivity.launch(getActivity(), "Explore");
        }

        mEntryMessageFlag = false;
    }

    @Override
    public void onDestroy() {
        CommunityInstance.getInstance().unregisterCommunityFragmentScrollToTopAndRefresh(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with registerMessageBroadcast in onViewCreated, which runs once per view, so the
        // receiver is never registered twice.
        unRegisterMessageBroadcast();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Both fields are null until onViewCreated runs, so a visibility change before then does
        // nothing.
        if (mViewPager != null && mFragments != null) {
            if (hidden) {
                mFragments[mViewPager.getCurrentItem()].pause();
            } else {
                mFragments[mViewPager.getCurrentItem()].resume();
                mFragments[mViewPager.getCurrentItem()].stayAnalytics();
            }
        }
    }

    @Override
    public void scrollToTopAndRefresh() {
        // mFragments is set only in onViewCreated, but this callback can arrive before that
        // because registration happens in onCreate.
        if (mFragments != null && mTabLayout != null) {
            mFragments[mTabLayout.getSelectedTabPosition()].scrollToHeadAndRefresh();
        }
    }

    private void AnalyticsTabSelect(int position, boolean reselect) {
        // Positions follow the mFragments order: 0 is Follow, 1 is Hot, 2 is New. Any other
        // position records nothing.
        switch (position) {
            case 0:
                UmengCommunityAnalytics.Community_ClickFollowTab(reselect);
                break;
            case 1:
                UmengCommunityAnalytics.Community_ClickHotTab(reselect);
                break;
            case 2:
                UmengCommunityAnalytics.Community_ClickNewTab(reselect);
                break;
            default:
                break;
        }
    }

    private void updateUI() {
        CommunityUtils.setAvatar(getActivity(), LoginUser.getInstance() == null ? null : LoginUser.getInstance().getAvatarUrl(), mIvAvatar, 24);
        if (LoginUser.getInstance() == null) {
            mTvMessageCount.setText("");
        } else {
            // The badge shows the sum of community notifications and the dependency's message
            // count. For example, 3 unread plus 2 messages shows 5.
            int messageCount = BackgroundTaskController.getInstance().getUnReadNotificationCount() + CommunityInstance.getInstance().getCommunityDependency().getMessageCount();
            if (messageCount == 0) {
                mTvMessageCount.setText("");
            } else {
                // A single placeholder character carries the red-circle span that draws the
                // formatted count. Zero, or being logged out, clears the badge instead.
                SpannableString spannableStringImg = new SpannableString(",");
                spannableStringImg.setSpan(new AirRedCircleSpan(CommunityUtils.getCommunityMessageCountFormat(messageCount), 0), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mTvMessageCount.setText(spannableStringImg);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserInfoEvent(AirCommunityGetUserInfoEvent event) {
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        if (CommunityUtils.isMySelf(event.getUserId())) {
            updateUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityNotificationUnReadCountChangeEvent(AirCommunityNotificationUnReadCountChangeEvent event) {
        updateUI();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                // Only the dependency's message-count action triggers a badge refresh. Intents
                // without an action are ignored.
                if (intent.getAction().equals(CommunityInstance.getInstance().getCommunityDependency().getMessageCountBroadcastAction())) {
                    updateUI();
                }
            }
        }
    };

    private void registerMessageBroadcast() {
        IntentFilter intentFilter = new IntentFilter(CommunityInstance.getInstance().getCommunityDependency().getMessageCountBroadcastAction());
        LocalBroadcastManager.getInstance(FrameworksApplication.getInstance()).registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unRegisterMessageBroadcast() {
        LocalBroadcastManager.getInstance(FrameworksApplication.getInstance()).unregisterReceiver(broadcastReceiver);
    }
}

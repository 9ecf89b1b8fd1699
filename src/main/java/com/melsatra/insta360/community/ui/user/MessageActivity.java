package com.melsatra.insta360.community.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.TextView;

import com.melsatra.insta360.community.CommunityInstance;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360.community.event.AirCommunityNotificationUnReadCountChangeEvent;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.AirRedCircleSpan;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.ui.view.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageActivity extends FrameworksActivity {

    private static final String KEY_ENTRY = "KEY_ENTRY";

    public static void launch(Context context, String entry) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(KEY_ENTRY, entry);
        context.startActivity(intent);
    }

    private ViewPager mViewPager;
    private Fragment[] mFragments;
    private final String[] mFragmentsTabName = {
            FrameworksStringUtils.getInstance().getString(R.string.community_notification),
            FrameworksStringUtils.getInstance().getString(R.string.community_message)
    };
    private TabLayout mTabLayout;
    private HeaderBar mHeaderBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        int tabIndex = SharedPreferenceUtils.getBoolean("community_message_in_notification_tab", true) ? 0 : 1;

        String entry = getIntent().getStringExtra(KEY_ENTRY);
        int unReadNotificationCount = BackgroundTaskController.getInstance().getUnReadNotificationCount();
        String tabName = tabIndex == 0 ? "TAB_NOTIFICATION" : "TAB_MESSAGE";
        UmengCommunityAnalytics.Message_Enter(entry, CommunityInstance.getInstance().getCommunityDependency().getMessageCount() + unReadNotificationCount, tabName);

        registerMessageBroadcast();

        mViewPager = (ViewPager) findViewById(R.id.community_message_view_pager);
        mTabLayout = (TabLayout) findViewById(R.id.community_message_tab_layout);
        mHeaderBar = (HeaderBar) findViewById(R.id.community_message_header_bar);
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.my_notification));
        Fragment fragmentMessage = CommunityInstance.getInstance().getCommunityDependency().getMessageFragment();
        NotificationFragment fragmentNotification = NotificationFragment.newInstance(tabIndex == 0);
        mFragments = new Fragment[]{
                fragmentNotification,
                fragmentMessage
        };
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getTitle(position);
            }
        });
        mViewPager.setOffscreenPageLimit(2);
        mTabLayout.setupWithViewPager(mViewPager);
        final NotificationFragment finalFragmentNotification = fragmentNotification;
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    UmengCommunityAnalytics.Message_EnterNotificationTab(BackgroundTaskController.getInstance().getUnReadNotificationCount(), true);
                    UmengCommunityAnalytics.Message_ClickNotificationTab(BackgroundTaskController.getInstance().getUnReadNotificationCount());
                    finalFragmentNotification.init();
                } else {
                    UmengCommunityAnalytics.Message_EnterPrivateMessageListTab("Explore", CommunityInstance.getInstance().getCommunityDependency().getMessageCount());
                    UmengCommunityAnalytics.Message_ClickPrivateMessageListTab(CommunityInstance.getInstance().getCommunityDependency().getMessageCount());
                }
                updateTabs();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    UmengCommunityAnalytics.Message_ClickNotificationTab(BackgroundTaskController.getInstance().getUnReadNotificationCount());
                } else {
                    UmengCommunityAnalytics.Message_ClickPrivateMessageListTab(CommunityInstance.getInstance().getCommunityDependency().getMessageCount());
                }
            }
        });
        if (tabIndex == 1) {
            UmengCommunityAnalytics.Message_EnterPrivateMessageListTab("Explore", CommunityInstance.getInstance().getCommunityDependency().getMessageCount());
            mTabLayout.getTabAt(tabIndex).select();
        }
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                TextView tv = new TextView(this);
                tv.setTextColor(getResources().getColor(R.color.community_black_light));
                tv.setGravity(Gravity.CENTER);
                tv.setText(getTitle(i));
                tab.setCustomView(tv);
            }
        }
        updateTabs();
    }

    @Override
    protected void onDestroy() {
        SharedPreferenceUtils.setBoolean("community_message_in_notification_tab", mTabLayout.getSelectedTabPosition() == 0);
        super.onDestroy();
        unRegisterMessageBroadcast();
    }

    private CharSequence getTitle(int index) {
        CharSequence title;
        if (index == 0) {
            int count = BackgroundTaskController.getInstance().getUnReadNotificationCount();
            if (count == 0) {
                title = mFragmentsTabName[0];
            } else {
                title = new SpannableString(mFragmentsTabName[0] + ",");
                int start = mFragmentsTabName[0].length();
                ((SpannableString) title).setSpan(new AirRedCircleSpan(CommunityUtils.getCommunityMessageCountFormat(count), 0), start, start + ",".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } else {
            int count = CommunityInstance.getInstance().getCommunityDependency().getMessageCount();
            if (count == 0) {
                title = mFragmentsTabName[1];
            } else {
                title = new SpannableString(mFragmentsTabName[1] + ",");
                int start = mFragmentsTabName[1].length();
                ((SpannableString) title).setSpan(new AirRedCircleSpan(CommunityUtils.getCommunityMessageCountFormat(count), 0), start, start + ",".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return title;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUnReadActionEvent(AirCommunityNotificationUnReadCountChangeEvent event) {
        updateTabs();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) return;
            if (intent.getAction().equals(CommunityInstance.getInstance().getCommunityDependency().getMessageCountBroadcastAction())) {
                updateTabs();
            }
        }
    };

    private void registerMessageBroadcast() {
        IntentFilter filter = new IntentFilter(CommunityInstance.getInstance().getCommunityDependency().getMessageCountBroadcastAction());
        LocalBroadcastManager.getInstance(FrameworksApplication.getInstance()).registerReceiver(broadcastReceiver, filter);
    }

    private void unRegisterMessageBroadcast() {
        LocalBroadcastManager.getInstance(FrameworksApplication.getInstance()).unregisterReceiver(broadcastReceiver);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        finish();
    }

    private void updateTabs() {
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                TextView tv = (TextView) tab.getCustomView();
                if (tv != null) {
                    tv.setText(getTitle(i));
                    tv.setTextColor(getResources().getColor(mTabLayout.getSelectedTabPosition() == i ? R.color.username_text_dark : R.color.community_black_light));
                }
            }
        }
    }
}

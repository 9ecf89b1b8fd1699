/*
 * Shows the hot-posts tab as a list of keyed search, banner, empty, post and footer sections. A
 * refresh requests hot posts and banners, and also sends an official-follow request when a user is
 * logged in. Load-more pages on using the last post id from the previous reply. Handlers act only
 * on replies whose event id matches the latest stored request id. Banner clicks are dispatched on
 * the banner's type string. A counter of network-completed refreshes decides where scrollToHead
 * scrolls.
 */
package com.melsatra.insta360.community.ui.community;

import android.content.Intent;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.AnalyticsEvent;
import com.melsatra.insta360.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360.community.event.AirCommunityEvent;
import com.melsatra.insta360.community.event.AirCommunityGetBannersBeanEvent;
import com.melsatra.insta360.community.event.AirCommunityGetHotPostsBeanEvent;
import com.melsatra.insta360.community.model.struct.Banner;
import com.melsatra.insta360.community.model.struct.Tag;
import com.melsatra.insta360.community.model.struct.WebView;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.BannerData;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.PostData;
import com.melsatra.insta360.community.ui.community.data.SearchData;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.ui.main.WebviewActivity;
import com.melsatra.insta360.util.SystemUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotFragment extends BaseCommunityFragment {

    /**
     * Each field holds the id of the latest request of its kind. Replies with any other id are
     * ignored by the handlers.
     */
    private int mGetHotPostsBeanEventId;
    private int mGetMoreHotPostsBeanEventId;
    private int mGetBannersBeanEventId;
    /**
     * Incremented after each refresh reply of network type. While it is 0, scrollToHead goes to
     * position 1; afterwards it goes to 0.
     */
    private int mRefreshCount = 0;

    public static HotFragment newInstance() {
        HotFragment fragment = new HotFragment();
        AdapterData adapterData = new AdapterData();
        adapterData.addAtLast("search", new SearchData(true));
        adapterData.addAtLast("banner", new BannerData(true));
        adapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight() - SystemUtils.dp2px(56.0F)));
        adapterData.addAtLast("post", new PostData(true, PostView.Mode.DEFAULT));
        adapterData.addAtLast("footer", new FooterData(false));
        fragment.mAdapterData = adapterData;
        return fragment;
    }

    @Override
    void initCommunityData() {
        // The banner listener is installed before the first refresh starts, so banners that arrive
        // later are already clickable.
        mAdapter.setOnClickBannerListener(new BaseCommunityAdapter.IOnClickBannerListener() {
            @Override
            public void onBannerClick(BGABanner banner, ImageView view, Banner model, int position) {
                String type = model.getType();
                // Types matching no case open nothing, but still reach the analytics call below.
                switch (type) {
                    case "webview":
                        // Opens an in-app web page using the banner's title and detail URL.
                        WebView detailWebView = model.getDetailWebView();
                        Intent intent = new Intent(getActivity(), WebviewActivity.class);
                        intent.putExtra("webview_page_title", model.getTitle());
                        intent.putExtra("webview_page_url", detailWebView.getUrl());
                        getActivity().startActivity(intent);
                        break;
                    case "account":
                        int userId = model.detailUserId;
                        String userName = model.detailUserName;
                        UserHomeActivity.launch(getActivity(), userId, userName, mAdapter.getAdapterName());
                        break;
                    case "share_tag":
                        Tag tag = model.getDetailTag();
                        // A share_tag banner without a tag does nothing. Otherwise it reports the
                        // entry with source "banner" and the banner id, then opens the tag screen,
                        // passing the tag value for both arguments.
                        if (tag != null) {
                            AirCommunityController.getInstance().tagEntry(FrameworksApplication.getInstance().getEventId(), tag.value, "banner", String.valueOf(model.getId()));
                            TagActivity.launch(getActivity(), tag.getValue(), tag.getValue());
                        }
                        break;
                    case "share_post":
                        String postId = model.detailPostId;
                        SinglePostListActivity.launch(getActivity(), postId, false, true, mAdapter.getAdapterName());
                        break;
                    case "signin":
                        // A signin banner only triggers the login check.
                        CommunityUtils.checkLogin(getActivity());
                        break;
                }
                // Recorded for every click, whatever the banner type.
                UmengCommunityAnalytics.Community_ClickBanner(position, model.getId());
            }
        });
        mRefreshLayout.beginRefreshing();
    }

    @Override
    void refreshData() {
        // Clears the post cursor; null is also the start value sent with the fresh request.
        mAdapterData.setCurrentId(null);
        mGetHotPostsBeanEventId = FrameworksApplication.getInstance().getEventId();
        mGetBannersBeanEventId = FrameworksApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getHotPostsBean(mGetHotPostsBeanEventId, null, true);
        AirCommunityController.getInstance().getBanners(mGetBannersBeanEventId);
        if( LoginUser.getInstance()!= null) {
            // This request's id is not stored, so no handler in this class acts on its reply.
            AirCommunityController.getInstance().doFollowOfficial(FrameworksApplication.getInstance().getEventId());
        }
        UmengCommunityAnalytics.Community_ExploreLoadNew(mAdapter.getAdapterName());
    }

    @Override
    void loadMoreData() {
        mGetMoreHotPostsBeanEventId = FrameworksApplication.getInstance().getEventId();
        // Sends the last post id saved from the previous successful reply as the paging cursor.
        AirCommunityController.getInstance().getHotPostsBean(mGetMoreHotPostsBeanEventId, mAdapterData.getCurrentId(), false);
        UmengCommunityAnalytics.Community_ExploreLoad(mAdapter.getAdapterName());
    }

    @Override
    String getTabName() {
        return FrameworksStringUtils.getInstance().getString(R.string.top_posts);
    }

    @Override
    void stayAnalytics() {
        UmengCommunityAnalytics.Community_StayFeatured();
    }

    @Override
    String onFragmentStayEventName() {
        return AnalyticsEvent.Community_StayFeatured.getEventId();
    }

    @Override
    AnalyticsEvent getAnalyticsEntryName() {
        return AnalyticsEvent.Community_ClickHotTab;
    }

    @Override
    public void scrollToHead() {
        if (mRefreshCount == 0) {
            scrollTo(1);
        } else {
            scrollTo(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetHotPostsBeanEvent(AirCommunityGetHotPostsBeanEvent ev) {
        if (ev.getEventId() == mGetHotPostsBeanEventId) {
            if (ev.getErrorCode() == 0) {
                AdapterUtils.setPostData(mAdapter, "post", ev.getHotPostsBeans().getPosts());
                // The count falls back to 0 when the bean is null, and true marks a refresh.
                AdapterUtils.setFooterStatus(mAdapter, ev.getHotPostsBeans() != null ? ev.getHotPostsBeans().getPosts().size() : 0, ev, true);
                // Saves the last post id for the next loadMoreData call.
                mAdapterData.setCurrentId(ev.getHotPostsBeans().getLastId());
            } else {
                CommunityUtils.showErrorToast((FrameworksActivity) getActivity(), ev);
                AdapterUtils.setFooterStatus(mAdapter, ev.getHotPostsBeans() != null ? ev.getHotPostsBeans().getPosts().size() : 0, ev, true);
            }
            // Only network results stop the indicator, scroll to the head and count as a refresh.
            // The scroll runs before the increment, so the first one uses position 1.
            if (ev.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
                scrollToHead();
                mRefreshCount++;
            }
            onDataChanged(ev.getErrorCode());
        }
        // The same steps as a refresh, except that posts are appended, false is passed, and there
        // is no scrolling or counting.
        if (ev.getEventId() == mGetMoreHotPostsBeanEventId) {
            if (ev.getErrorCode() == 0) {
                AdapterUtils.addPostData(mAdapter, "post", ev.getHotPostsBeans().getPosts());
                AdapterUtils.setFooterStatus(mAdapter, ev.getHotPostsBeans() != null ? ev.getHotPostsBeans().getPosts().size() : 0, ev, false);
                mAdapterData.setCurrentId(ev.getHotPostsBeans().getLastId());
            } else {
                CommunityUtils.showErrorToast((FrameworksActivity) getActivity(), ev);
                AdapterUtils.setFooterStatus(mAdapter, ev.getHotPostsBeans() != null ? ev.getHotPostsBeans().getPosts().size() : 0, ev, false);
            }
            if (ev.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(false);
            }
            onDataChanged(ev.getErrorCode());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetBannersBeanEvent(AirCommunityGetBannersBeanEvent ev) {
        // Banners are set only on success with a matching id. Failures keep the current banners
        // and show no toast.
        if (ev.getEventId() == mGetBannersBeanEventId && ev.getErrorCode() == 0) {
            AdapterUtils.setBannerData(mAdapter, "banner", ev.getBannersBean().getBanners());
        }
    }

    /**
     * The footer is shown only when the post section has items. The empty view takes the opposite
     * visibility and receives the error code.
     */
    @Override
    void onDataChanged(int errorCode) {
        boolean isFooterVisible = !AdapterUtils.isDataEmpty(mAdapter, "post");
        AdapterUtils.setVisible(mAdapter, "footer", isFooterVisible, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(!isFooterVisible, mAdapter, errorCode);
    }
}

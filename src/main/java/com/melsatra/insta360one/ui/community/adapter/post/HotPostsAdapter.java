/*
 * Drives the trending posts list, with a search entry row on top and an image banner carousel
 * below it. Banner data arrives separately through addBannersBean and is kept in mBanners. It is
 * used both to fill the carousel and to route a tap on a banner, by its type, to a user page, tag,
 * web page, single post or login check. Posts are paged by the last id given with each page. The
 * banner's measured height is remembered so the empty view can be sized to the space left.
 */
package com.melsatra.insta360one.ui.community.adapter.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengCommunityAnalytics;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.application.GlideApp;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.ui.community.SearchActivity;
import com.melsatra.insta360one.ui.community.SinglePostListActivity;
import com.melsatra.insta360one.ui.community.TagActivity;
import com.melsatra.insta360one.ui.community.bean.BannersBean;
import com.melsatra.insta360one.ui.community.bean.HotPostsBean;
import com.melsatra.insta360one.ui.community.bean.struct.Banner;
import com.melsatra.insta360one.ui.community.bean.struct.Tag;
import com.melsatra.insta360one.ui.community.bean.struct.WebView;
import com.melsatra.insta360one.ui.community.util.CommunityUtils;
import com.melsatra.insta360one.ui.community.viewholder.BannerViewHolder;
import com.melsatra.insta360one.ui.community.viewholder.SearchViewHolder;
import com.melsatra.insta360one.ui.main.WebviewActivity;
import com.melsatra.insta360one.ui.user.UserHomeActivity;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class HotPostsAdapter extends BasePostsAdapter {
    private static final Logger sLogger = Logger.getLogger(HotPostsAdapter.class);
    private static final int TYPE_SEARCH = 1;
    private static final int TYPE_BANNER = 2;

    private List<Banner> mBanners = new ArrayList<>();
    /**
     * Recorded on each banner bind and used by getDefaultEmptyViewHeight. It stays 0 until a
     * banner has been bound.
     */
    private int mBannerHeight;// banner的高度

    public HotPostsAdapter(Context context) {
        super(context);
        mAdapterName = "HotPosts";
    }

    @Override
    public int getItemViewType(int position) {
        // The search row is always row 0. Row 1 is the banner only when getHeaderSize returns 2,
        // meaning both posts and banners exist.
        if (position < getHeaderSize()) {
            if (position == 0) {
                return TYPE_SEARCH;
            } else if (position == 1) {
                return TYPE_BANNER;
            }
        }

        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base class is asked first. The search and banner holders are built only for types it
        // left null.
        RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);

        if (viewHolder == null) {
            switch (viewType) {
                case TYPE_SEARCH:
                    viewHolder = new SearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_community_search, parent, false));
                    break;
                case TYPE_BANNER:
                    viewHolder = new BannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_community_banner, parent, false));
                    break;
                default:
                    return null;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List<Object> payloads) {
        super.onBindViewHolder(viewHolder, position, payloads);
        switch (getItemViewType(position)) {
            case TYPE_SEARCH:
                if (payloads == null || payloads.isEmpty()) {
                    SearchViewHolder holder = (SearchViewHolder) viewHolder;
                    // On a full bind, the search row opens the search screen through mContext.
                    holder.mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, SearchActivity.class);
                            mContext.startActivity(intent);
                        }
                    });
                }
                break;
            case TYPE_BANNER:
                // A partial update leaves the banner alone, because the full bind below rebuilds
                // its adapter, data and delegate.
                if (payloads != null && !payloads.isEmpty()) {
                    return;
                }

                BannerViewHolder bannerViewHolder = (BannerViewHolder) viewHolder;

                int[] screenSize = SystemUtils.getScreenSize();
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) bannerViewHolder.mBgaBanner.getLayoutParams();
                // The banner takes the full screen width. Its height uses the 360 : 148 ratio with
                // integer division, so a 1080px screen gives 1080 * 148 / 360 = 444px.
                layoutParams.width = screenSize[0];
                layoutParams.height = layoutParams.width * 148 / 360;// banner宽高比为 360 : 148
                mBannerHeight = layoutParams.height;
                bannerViewHolder.mBgaBanner.setLayoutParams(layoutParams);

                //初始化banner的图片加载器
                bannerViewHolder.mBgaBanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
                    @Override
                    public void fillBannerItem(BGABanner banner, ImageView itemView, String url, int position) {
                        // Empty cover URLs are skipped, so those items are left without an image
                        // load.
                        if (!TextUtils.isEmpty(url)) {
                            GlideApp.with(mContext)
                                    .load(url)
                                    .centerCrop()
                                    .dontAnimate()
                                    .placeholder(R.drawable.daily_recommend_shape_3_1)
                                    .error(R.drawable.daily_recommend_shape_3_1)
                                    .into(itemView);
                        }
                    }
                });

                // banner的封面URL
                List<String> titleList = new ArrayList<>();
                List<String> url = new ArrayList<>();
                for (Banner banner : mBanners) {
                    // Each banner gets an empty title, which keeps the title list the same length
                    // as the URL list.
                    titleList.add("");
                    url.add(banner.getCover());
                }

                // 初始化banner的图片集合
                bannerViewHolder.mBgaBanner.setData(url, titleList);
                // Advances every 3000 ms when auto play is on.
                bannerViewHolder.mBgaBanner.setAutoPlayInterval(3000);

                //banner只有一张的时候不进行动画，多余1张时才进行动画
                if (mBanners.size() == 1) {
                    bannerViewHolder.mBgaBanner.setAutoPlayAble(false);
                } else {
                    bannerViewHolder.mBgaBanner.setAutoPlayAble(true);
                }

                // 初始化banner的点击事件监听器
                bannerViewHolder.mBgaBanner.setDelegate(new BGABanner.Delegate() {
                    @Override
                    public void onBannerItemClick(BGABanner banner, View itemView, Object model, int position) {
                        // The click position indexes mBanners directly. This works because the URL
                        // list was built from mBanners in the same order.
                        Banner item = mBanners.get(position);
                        // A banner type that matches none of these cases does nothing, but the
                        // click is still reported to analytics below.
                        switch (item.getType()) {
                            case "account":
                                // 跳转到达人主页
                                UserHomeActivity.launch((Activity) mContext, item.detailUserId, item.detailUserName, mAdapterName);
                                break;
                            case "share_tag":
                                //跳转到标签页
                                Tag tag = item.getDetailTag();
                                // A tag banner with no tag attached navigates nowhere and records
                                // no tag entry.
                                if (tag != null) {
                                    AirCommunityController.getInstance().tagEntry(AirApplication.getInstance().getEventId(), tag.value, "banner", String.valueOf(item.getId()));
                                    TagActivity.launch(mContext, tag.getValue(), tag.getValue());
                                }
                                break;
                            case "webview":
                                // 跳转写webview页面
                                WebView webView = item.getDetailWebView();
                                Intent intent = new Intent(mContext, WebviewActivity.class);
                                intent.putExtra("webview_page_title", item.getTitle());
                                intent.putExtra("webview_page_url", webView.getUrl());
                                mContext.startActivity(intent);
                                break;
                            case "share_post":
                                //跳转到单个帖子页面
                                String postUuid = item.detailPostId;
                                SinglePostListActivity.launch(mContext, postUuid, false, true, mAdapterName);
                                break;
                            case "signin":
                                CommunityUtils.checkLogin((Activity) mContext);
                                break;
                        }
                        UmengCommunityAnalytics.Community_ClickBanner(position, item.getId());
                    }
                });
                break;
        }
    }

    @Override
    int getHeaderSize() {
        // 如果Banner为空或者数据为空，则不显示该头部
        return mData.size() == 0 || mBanners.size() == 0 ? 1 : 2;
    }

    @Override
    protected int getDefaultEmptyViewHeight() {
        // Takes 56dp and the last recorded banner height away from the base empty-view height. The
        // banner term is dropped only if the header count is 0.
        return super.getDefaultEmptyViewHeight() - SystemUtils.dp2px(56f) - (getHeaderSize() == 0 ? 0 : mBannerHeight);
    }

    public void refresh(HotPostsBean hotPostsBean) {
        clearItems();

        // Clears first, then adds the page keyed by its last id, so this replaces the list.
        addItems(hotPostsBean.getPosts(), hotPostsBean.getLastId());
    }

    public void addHotPostsBean(HotPostsBean hotPostsBean) {
        addItems(hotPostsBean.getPosts(), hotPostsBean.getLastId());
    }

    public void addBannersBean(BannersBean mBannersBean) {
        mBanners.clear();
        // Swaps in the new bean's list and then notifies the whole adapter, so the header count
        // and carousel are recomputed.
        mBanners = mBannersBean.getBanners();

        notifyDataSetChangedWithCallback();
    }
}

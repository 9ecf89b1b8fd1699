/*
 * Shows the posts under one community tag in two groups, popular and recent, with sticky group
 * headers. A refresh first asks for the tag's info. Once that arrives, a request for six popular
 * posts and one for twenty-four recent posts go out together, and whichever reply comes last
 * updates the footer. Loading more asks only for recent posts after the adapter's last id. Tapping
 * a post hands its group's posts to TagPostListActivity through CommunityUtils, and any login
 * status change closes the screen.
 */
package com.melsatra.insta360one.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import butterknife.Bind;
import butterknife.OnClick;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengCommunityAnalytics;
import com.melsatra.insta360one.event.AirCommunityGetSearchTagInfoEvent;
import com.melsatra.insta360one.event.AirCommunityGetTagPopularPostsEvent;
import com.melsatra.insta360one.event.AirCommunityGetTagRecentPostsEvent;
import com.melsatra.insta360one.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.community.adapter.post.BasePostImagesAdapter;
import com.melsatra.insta360one.ui.community.adapter.post.TagPostAdapter;
import com.melsatra.insta360one.ui.community.util.CommunityUtils;
import com.melsatra.insta360one.ui.view.HeaderBar;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_tag)
public class TagActivity extends BaseActivity{

    private static final int DEFAULT_POPULAR_PAGE_SIZE=6;
    private static final int DEFAULT_RECENT_PAGE_SIZE=24;

    /**
     * Marks a popular or recent request as finished. The footer logic reads this to tell whether
     * the other reply is still pending.
     */
    private static final int EVENT_ID_INVALID=0;

    private String mTag;
    private String mTitle;
    /**
     * Keys under which the popular and recent post lists are handed to TagPostListActivity. They
     * are set once in onCreate.
     */
    private int mListIdPopular;
    private int mListIdRecent;

    @Bind(R.id.tag_post_list)
    RecyclerView mRecyclerView;
    @Bind(R.id.tag_refresh_layout)
    BGARefreshLayout mRefreshLayout;
    @Bind(R.id.tag_header_bar)
    HeaderBar mHeaderBar;

    private TagPostAdapter mAdapter;
    private PostCommunityDelegate mDelegate;

    private int mGetTagInfoEventId;
    private int mGetTagPopularEventId=EVENT_ID_INVALID;
    private int mGetTagRecentEventId=EVENT_ID_INVALID;
    /**
     * Id of the latest load-more request. It is never reset, and the recent handler accepts it
     * alongside mGetTagRecentEventId.
     */
    private int mGetMoreTagRecentEventId;

    @OnClick(R.id.floating_post)
    public void onClickPost(){
        // Passes the stripped tag to the share screen.
        PostShareActivity.launch(this,mTag);
    }

    @OnClick(R.id.tag_header_bar)
    public void onClickHeaderBar() {
        // Tapping the header bar scrolls the list back to the first position.
        mDelegate.scrollTo(0);
    }


    public static void launch(Context context,String tag,String title){
        Intent intent=new Intent(context,TagActivity.class);
        intent.putExtra("community_tag",tag);
        // An empty title is left out, so onCreate falls back to the tag.
        if(!TextUtils.isEmpty(title)){
            intent.putExtra("community_tag_title",title);
        }
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListIdPopular= AirApplication.getInstance().getEventId();
        mListIdRecent=AirApplication.getInstance().getEventId();
        // Every '#' is removed, so a tag of "#travel" is stored and queried as "travel".
        mTag=getIntent().getExtras().getString("community_tag");
        if(mTag!=null){
            mTag=mTag.replace("#","");
        }
        mTitle=getIntent().getExtras().getString("community_tag_title");
        // With no title extra the title falls back to the tag, and the header then shows "#travel"
        // with a single '#'.
        if(TextUtils.isEmpty(mTitle)){
            mTitle=mTag;
        }
        if(mTitle!=null){
            mTitle=mTitle.replace("#","");
        }
        mHeaderBar.setTitle("#"+mTitle);
        mAdapter = new TagPostAdapter(this);
        mAdapter.setOnClickBasePostImagesAdapterItemListener(new BasePostImagesAdapter.IOnClickBasePostImagesAdapterItemListener() {
            @Override
            public void onPostImageViewClick(int position) {
                // true selects the popular group, its list id and the hot-click analytics event;
                // false selects the recent ones.
                boolean isPopularOrRecent=mAdapter.isPositionInPopularOrRecent(position);
                // The group's posts are stored under the list id before the next activity starts,
                // since the intent carries only that id.
                CommunityUtils.setPostsData(isPopularOrRecent?mListIdPopular:mListIdRecent,mAdapter.getPostsData(isPopularOrRecent));
                Intent intent=new Intent(TagActivity.this,TagPostListActivity.class);
                intent.putExtra("community_tag",mTag);
                intent.putExtra("community_post_list_id",isPopularOrRecent?mListIdPopular:mListIdRecent);
                intent.putExtra("community_tag_popular_or_recent_flag",mAdapter.isPositionInPopularOrRecent(position));
                // The index inside the group, not the adapter position, tells the next screen
                // where the tapped post sits in the handed-over list.
                intent.putExtra("community_post_list_position",mAdapter.getIndexInGroup(position));
                startActivity(intent);
                if (isPopularOrRecent) {
                    UmengCommunityAnalytics.Community_SearchPageClickHot();
                } else {
                    UmengCommunityAnalytics.Community_SearchPageClickRecent();
                }
            }

            @Override
            public void onPostImageViewLongClick(int position) {
                //do nothing
            }
        });
        StickyRecyclerHeadersDecoration stickyHeader = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(stickyHeader);
        // The sticky headers are invalidated on every full data change so they follow the new
        // group contents.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                stickyHeader.invalidateHeaders();
            }
        });
        mDelegate = new PostCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, new BaseCommunityDelegate.IOnNeedDataListener() {
            @Override
            public void onRefreshData() {
                refreshData();
            }

            @Override
            public void onLoadMoreData() {
                loadMoreData();
            }
        });
        // onCreate sends no request itself. Data is fetched only through refreshData and
        // loadMoreData, which the delegate's listener calls.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDelegate.onPause();
    }

    @Override
    protected void onDestroy() {
        mDelegate.destroy();
        mDelegate = null;
        super.onDestroy();
    }

    private void refreshData() {
        // A refresh resets the adapter to page 1 and fetches tag info first. The post requests
        // follow in its reply handler.
        mAdapter.setCurrentPage(1);
        mGetTagInfoEventId=AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getSearchTagInfo(mGetTagInfoEventId, mTag);
    }

    private void loadMoreData(){
        mGetMoreTagRecentEventId=AirApplication.getInstance().getEventId();
        // The adapter's last id marks where the next page of twenty-four recent posts starts;
        // popular posts are not paged.
        AirCommunityController.getInstance().getTagRecentPosts(mGetMoreTagRecentEventId,mTag,DEFAULT_RECENT_PAGE_SIZE,mAdapter.getLastId());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        // Any change in login status closes the screen.
        finish();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetSearchTagInfoEvent(AirCommunityGetSearchTagInfoEvent event){
        if(event.getEventId()==mGetTagInfoEventId){
            // A null tag info bean counts as a failure too. The footer is then updated with zero
            // items as a refresh result.
            if(event.getErrorCode() == 0 && event.getTagInfoBean()!=null){
                mAdapter.setTagInfo(event.getTagInfoBean());
                // Both ids are set before either request goes out, so each reply handler sees the
                // other request as still pending.
                mGetTagRecentEventId=AirApplication.getInstance().getEventId();
                mGetTagPopularEventId=AirApplication.getInstance().getEventId();
                // A null last id asks for the first page of each group.
                AirCommunityController.getInstance().getTagPopularPosts(mGetTagPopularEventId,mTag,DEFAULT_POPULAR_PAGE_SIZE,null);
                AirCommunityController.getInstance().getTagRecentPosts(mGetTagRecentEventId,mTag,DEFAULT_RECENT_PAGE_SIZE,null);
            }else{
                mDelegate.updateFooter(0,event,true);
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetTagPopularPostsEvent(AirCommunityGetTagPopularPostsEvent event){
        if(event.getEventId()==mGetTagPopularEventId){
            if(event.getErrorCode()==0){
                mAdapter.addTagPopularPosts(event.getTagPopularPostsBean());
            }
            // The footer is updated only if the recent request has already finished. For example,
            // if popular returns six posts while recent is pending, nothing happens here, and the
            // recent reply later updates the footer with its own count.
            if(mGetTagRecentEventId==EVENT_ID_INVALID){
                mDelegate.updateFooter(event.getTagPopularPostsBean()!=null?event.getTagPopularPostsBean().getPosts().size():0,event,true);
            }
            if(event.getEventId()==mGetTagPopularEventId){
                // Marking popular as finished lets a later recent reply update the footer.
                mGetTagPopularEventId=EVENT_ID_INVALID;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetTagRecentPostsEvent(AirCommunityGetTagRecentPostsEvent event){
        // Accepts both the recent request made during a refresh and the latest load-more request.
        if(event.getEventId()==mGetTagRecentEventId||event.getEventId()==mGetMoreTagRecentEventId){
            if(event.getErrorCode()==0){
                mAdapter.addTagRecentPosts(event.getTagRecentPostsBean());
            }
            if(mGetTagPopularEventId==EVENT_ID_INVALID){
                // The last argument is true only for the refresh request, so a load-more reply
                // with 24 posts updates the footer as a non-refresh page.
                mDelegate.updateFooter(event.getTagRecentPostsBean()!=null?event.getTagRecentPostsBean().getPosts().size():0,event,event.getEventId()==mGetTagRecentEventId);
            }
            if(event.getEventId()==mGetTagRecentEventId){
                // Only the refresh id is cleared; the load-more id is left as it is.
                mGetTagRecentEventId=EVENT_ID_INVALID;
            }
        }
    }
}

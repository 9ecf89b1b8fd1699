/*
 * Opens a screen that shows a single community post in a list. launch packs the post id and the
 * cache and network flags into the intent. onCreate builds the adapter and a PostCommunityDelegate
 * with no data listener, turns off pull-down refresh and asks the community controller for that
 * post. The matching reply event adds the post to the adapter and sets the header title, while
 * resume, pause and destroy are forwarded to the delegate.
 */
package com.melsatra.insta360one.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengCommunityAnalytics;
import com.melsatra.insta360one.event.AirCommunityPostBeanEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.model.manager.AirLanguageManager;
import com.melsatra.insta360one.model.manager.model.Language;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.community.adapter.post.SinglePostListAdapter;
import com.melsatra.insta360one.ui.community.bean.struct.Post;
import com.melsatra.insta360one.ui.view.HeaderBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_post_list)
public class SinglePostListActivity extends BaseActivity {

    @Bind(R.id.community_post_list)
    RecyclerView mRecyclerView;

    @Bind(R.id.community_post_list_refresh_layout)
    BGARefreshLayout mRefreshLayout;

    @Bind(R.id.community_post_list_headerBar)
    HeaderBar mHeaderBar;

    private SinglePostListAdapter mAdapter;
    private PostCommunityDelegate mDelegate;
    /**
     * Id of the pending post request, used to pick its reply out of all post events.
     */
    private int mGetPostEvent;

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
        // The delegate is destroyed and dropped before the base class tears down the activity.
        mDelegate.destroy();
        mDelegate = null;
        super.onDestroy();
    }

    /**
     * from only labels the analytics event and is not put into the intent.
     */
    public static void launch(Context context, String postId,boolean userCache,boolean useNet,String from) {
        Intent intent = new Intent(context, SinglePostListActivity.class);
        intent.putExtra("post_id", postId);
        intent.putExtra("single_post_list_need_cache", userCache);
        intent.putExtra("single_post_list_need_net", useNet);
        context.startActivity(intent);
        UmengCommunityAnalytics.Community_EnterOnePost(from);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String postId = getIntent().getStringExtra("post_id");
        boolean needCache=getIntent().getBooleanExtra("single_post_list_need_cache",false);
        // Defaults when an extra is absent: do not use the cache, do use the network.
        boolean needNet=getIntent().getBooleanExtra("single_post_list_need_net",true);
        mAdapter = new SinglePostListAdapter(this);
        mDelegate = new PostCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter,null);
        // With pull-down refresh off, the request below is the only fetch this activity itself
        // starts.
        mRefreshLayout.setPullDownRefreshEnable(false);
        mGetPostEvent = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getPost(mGetPostEvent,postId,needCache,needNet);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityPostBeanEvent(AirCommunityPostBeanEvent event) {
        if(event.getEventId()==mGetPostEvent){
            // A failed reply leaves the list empty and the title unchanged.
            if(event.getErrorCode()== 0){
                // The adapter takes a list, so the single post is wrapped in a one-item list.
                List<Post> list=new ArrayList<>();
                list.add(event.getPostBean().getPost());
                mAdapter.addItems(list, 1);
                // Simplified Chinese shows the post's title; any other language shows its English
                // title.
                if(AirLanguageManager.getInstance().getCurrentLanguage().equals(Language.SIMPLIFIED_CHINESE)){
                    mHeaderBar.setTitle(event.getPostBean().getPost().getTitle());
                }else{
                    mHeaderBar.setTitle(event.getPostBean().getPost().getTitle_en());
                }

            }
        }
    }
}

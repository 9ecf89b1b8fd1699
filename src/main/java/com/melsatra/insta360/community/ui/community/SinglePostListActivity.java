/*
 * Shows one post as a list made of a post row and a hidden footer, with pull-down refresh turned
 * off. onCreate reads the post id and the cache and network flags from the intent, builds the
 * adapter data, and hands the list to a PostCommunityDelegate. It then asks the controller for the
 * post under a fresh event id. The matching bus event fills the "post" row and sets the header
 * title from either the Chinese or the English title. The delegate follows the activity's resume,
 * pause and destroy calls.
 */
package com.melsatra.insta360.community.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360.community.event.AirCommunityPostBeanEvent;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.PostData;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.ui.view.HeaderBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SinglePostListActivity extends FrameworksActivity {

    private BaseCommunityAdapter mAdapter;
    private AdapterData mAdapterData;
    /**
     * Event id of the single post request; replies with any other id are ignored.
     */
    private int mGetPostEvent;
    /**
     * Created in onCreate and set to null in onDestroy; onResume and onPause rely on it being set.
     */
    private PostCommunityDelegate mDelegate;

    BGARefreshLayout mRefreshLayout;
    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;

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
        // The delegate is torn down before the activity's own onDestroy runs.
        mDelegate.destroy();
        mDelegate = null;
        super.onDestroy();
    }

    public static void launch(Context context, String postId, boolean needLocalCache,
                              boolean needLoadFromNet, String from) {
        // The extra keys here must match the keys read in onCreate; "from" is not put in the
        // intent and is only reported to analytics.
        Intent intent = new Intent(context, SinglePostListActivity.class);
        intent.putExtra("post_id", postId);
        intent.putExtra("single_post_list_need_cache", needLocalCache);
        intent.putExtra("single_post_list_need_net", needLoadFromNet);
        context.startActivity(intent);

        UmengCommunityAnalytics.Community_EnterOnePost(from);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post_list);

        mRefreshLayout = findViewById(R.id.community_post_list_refresh_layout);
        mHeaderBar = findViewById(R.id.community_post_list_headerBar);
        mRecyclerView = findViewById(R.id.community_post_list);

        String postId = getIntent().getStringExtra("post_id");
        // When the extras are absent, local cache defaults to off and network loading defaults to
        // on.
        boolean needLocalCache = getIntent().getBooleanExtra("single_post_list_need_cache", false);
        boolean needLoadFromNet = getIntent().getBooleanExtra("single_post_list_need_net", true);

        AdapterData adapterData = new AdapterData();
        // The keys "post" and "footer" are the names that AdapterUtils uses later to find these
        // rows.
        adapterData.addAtLast("post", new PostData(true, PostView.Mode.USER_MINE));
        adapterData.addAtLast("footer", new FooterData(false));
        mAdapterData = adapterData;

        mAdapter  = new BaseCommunityAdapter(this, "SinglePostList");
        mAdapter.setData(mAdapterData);

        // No data-change listener is given, so the delegate has no refresh or load-more handler
        // from this activity.
        mDelegate = new PostCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, null);
        mRefreshLayout.setPullDownRefreshEnable(false);

        mGetPostEvent = FrameworksApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getPost(mGetPostEvent, postId, needLocalCache, needLoadFromNet);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityPostBeanEvent(AirCommunityPostBeanEvent event) {
        // Failed replies and replies to other requests leave the list unchanged.
        if (event.getEventId() == mGetPostEvent && event.getErrorCode() == 0) {
            // The single post is wrapped in a one-item list because AdapterUtils.setPostData takes
            // a list.
            List<Post> posts = new ArrayList<>();
            posts.add(event.getPostBean().getPost());
            AdapterUtils.setPostData(mAdapter, "post", posts);
            // Simplified Chinese uses getTitle; every other language uses getTitle_en.
            if (AirLanguageManager.getInstance().getCurrentLanguage().equals(Language.SIMPLIFIED_CHINESE))
                mHeaderBar.setTitle(event.getPostBean().getPost().getTitle());
            else
                mHeaderBar.setTitle(event.getPostBean().getPost().getTitle_en());
        }
    }
}

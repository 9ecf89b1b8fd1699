/*
 * Base for community post tabs that show a refreshable grid plus login and signup prompts. Each
 * new view gets a fresh PostCommunityDelegate and adapter. The adapter is bound to mAdapterData,
 * which survives view recreation. Refresh, load-more and deletion events from the delegate become
 * calls to abstract hooks that subclasses implement. Resume and pause reach the delegate only when
 * the host listener says this fragment is the current tab. A login-status event on the main thread
 * re-runs initCommunityData.
 */
package com.melsatra.insta360.community.ui.community;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.AnalyticsEvent;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("FieldCanBeLocal")
public abstract class BaseCommunityFragment extends FrameworksFragment {

    private static final Logger sLogger = Logger.getLogger(BaseCommunityFragment.class);

    protected RecyclerView mRecyclerView;
    protected BGARefreshLayout mRefreshLayout;
    /**
     * Replaced on every onViewCreated and set to null in onDestroy; the public scroll, resume and
     * pause methods do nothing while it is null.
     */
    PostCommunityDelegate mDelegate;

    BaseCommunityAdapter mAdapter;

    AdapterData mAdapterData;

    /**
     * Set by the host; while null, onResume and onPause never forward to the delegate.
     */
    IBaseCommunityFragmentListener mBaseCommunityFragmentListener;

    abstract String onFragmentStayEventName();

    abstract void refreshData();

    abstract void loadMoreData();

    /**
     * Called with 0 when the adapter reports a deleted item.
     */
    abstract void onDataChanged(int requestMark);

    abstract void initCommunityData();

    abstract String getTabName();

    abstract AnalyticsEvent getAnalyticsEntryName();

    abstract void stayAnalytics();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so mAdapterData outlives the view and getAdapter
        // binds it again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_hot_follow, container, false);

        TextView tvLoginDes = (TextView) v.findViewById(R.id.fragment_new_hot_follow_tv1);
        tvLoginDes.setText(FrameworksStringUtils.getInstance().getString(R.string.login_des_follow));

        TextView tvSignup = (TextView) v.findViewById(R.id.follow_fragment_signup_btn);
        tvSignup.setText(FrameworksStringUtils.getInstance().getString(R.string.register));

        TextView tvLogin = (TextView) v.findViewById(R.id.follow_fragment_login_btn);
        tvLogin.setText(FrameworksStringUtils.getInstance().getString(R.string.login));

        mRefreshLayout = (BGARefreshLayout) v.findViewById(R.id.layout_refresh_home);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.community_hot_post_list);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new delegate and adapter are built for each view; those of the last view belong to its
        // activity and are released.
        if (mDelegate != null) {
            mDelegate.destroy();
            mAdapter = null;
        }
        // Each delegate callback maps to one abstract hook: refresh to refreshData, load-more to
        // loadMoreData, deletion to onDataChanged(0).
        mDelegate = new PostCommunityDelegate((FrameworksActivity) getActivity(), mRecyclerView, mRefreshLayout, getAdapter(), new BaseCommunityDelegate.IOnDataChangeListener() {
            @Override
            public void onRefreshData() {
                refreshData();
            }

            @Override
            public void onLoadMoreData() {
                loadMoreData();
            }

            @Override
            public void onItemDeleted() {
                BaseCommunityFragment.this.onDataChanged(0);
            }
        });

        // Runs only after mDelegate and mAdapter exist for this view.
        initCommunityData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the tab the host marks as current forwards resume, so hidden sibling tabs stay
        // paused.
        if (mBaseCommunityFragmentListener != null
                && mBaseCommunityFragmentListener.isCurrentBaseCommunityFragment(this)) {
            resume();
        }
    }

    @Override
    public void onPause() {
        // The delegate is paused before the superclass handles onPause, mirroring onResume, which
        // forwards after super.
        if (mBaseCommunityFragmentListener != null
                && mBaseCommunityFragmentListener.isCurrentBaseCommunityFragment(this)) {
            pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Called before the delegate is released.
        EventBus.getDefault().unregister(this);

        if (mDelegate != null) {
            mDelegate.destroy();
            mDelegate = null;
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        sLogger.i("ldhhidden:" + hidden);
    }

    /**
     * Scrolls so that position 0 sits at offset 0.
     */
    public void scrollToHead() {
        if (mDelegate != null) {
            scrollTo(0);
        }
    }

    public void scrollTo(int position) {
        if (mDelegate != null) {
            mDelegate.scrollTo(position);
        }
    }

    public void scrollToHeadAndRefresh() {
        if (mDelegate != null) {
            mDelegate.scrollToHeadAndRefresh();
        }
    }

    public void resume() {
        if (mDelegate != null) {
            mDelegate.onResume();
        }
    }

    /**
     * Fragment 暂停
     */
    public void pause() {
        if (mDelegate != null) {
            mDelegate.onPause();
        }
    }

    /**
     * Skipped when the fragment has no activity, for example after it is detached.
     */
    public void toast(final Integer errorCode, final String msg) {
        if (getActivity() != null) {
            ((FrameworksActivity) getActivity()).showToast(new AirToast().setInfoText(msg).setErrorCode(errorCode));
        }
    }

    /**
     * Lazily built, so repeated calls for the same view return the same instance until
     * onViewCreated clears it.
     */
    private BaseCommunityAdapter getAdapter() {
        if (mAdapter == null) {
            // Created for the current activity and bound to mAdapterData as it stands at that moment.
            mAdapter = new BaseCommunityAdapter(getActivity(), getTabName());
            mAdapter.setData(mAdapterData);
        }
        return mAdapter;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        initCommunityData();
    }

    public void setBaseCommunityFragmentListener(IBaseCommunityFragmentListener listener) {
        mBaseCommunityFragmentListener = listener;
    }

    public interface IBaseCommunityFragmentListener {
        boolean isCurrentBaseCommunityFragment(BaseCommunityFragment fragment);
    }
}

/*
 * Binds the activity's three annotated view fields to views looked up by resource id, and sends
 * header-bar taps to the activity's header click handler. bind must run before those fields are
 * used, and unbind clears them so the activity stops holding the views.
 */
package com.melsatra.insta360one.ui.community;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.HeaderBar;

public class TagPostListActivity$$ViewBinder<T extends TagPostListActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is not in the layout, and the description string
        // names the field in that error.
        view = finder.findRequiredView(source, R.id.community_post_list, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.community_post_list, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.community_post_list_refresh_layout, "field 'mRefreshLayout'");
        target.mRefreshLayout = finder.castView(view, R.id.community_post_list_refresh_layout, "field 'mRefreshLayout'");
        view = finder.findRequiredView(source, R.id.community_post_list_headerBar, "field 'mHeaderBar' and method 'onClickHeaderBar'");
        target.mHeaderBar = finder.castView(view, R.id.community_post_list_headerBar, "field 'mHeaderBar'");
        // The debouncing listener lets one tap through and drops taps that arrive straight after
        // it, so a quick double tap produces one scroll.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickHeaderBar();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields releases the bound views.
        target.mRecyclerView = null;
        target.mRefreshLayout = null;
        target.mHeaderBar = null;
    }
}

/*
 * Binds the three views of SearchDetailActivity's layout to its fields. bind() looks up each id in
 * the source, casts the view to the field's type and assigns it. unbind() nulls the same three
 * fields so the activity stops holding the views.
 */
package com.melsatra.insta360one.ui.community;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.HeaderBar;

public class SearchDetailActivity$$ViewBinder<T extends SearchDetailActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the id is absent and castView throws if the view has the
        // wrong type. The quoted text only names the field in that error.
        view = (View) finder.findRequiredView(source, R.id.community_search_detail_header_bar, "field 'mHeaderBar'");
        target.mHeaderBar = (HeaderBar) finder.castView(view, R.id.community_search_detail_header_bar, "field 'mHeaderBar'");
        view = (View) finder.findRequiredView(source, R.id.community_search_detail_refresh_layout, "field 'mRefreshLayout'");
        target.mRefreshLayout = (BGARefreshLayout) finder.castView(view, R.id.community_search_detail_refresh_layout, "field 'mRefreshLayout'");
        view = (View) finder.findRequiredView(source, R.id.community_search_detail_recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.community_search_detail_recycler_view, "field 'mRecyclerView'");
    }

    @Override
    public void unbind(T target) {
        target.mHeaderBar = null;
        target.mRefreshLayout = null;
        target.mRecyclerView = null;
    }
}

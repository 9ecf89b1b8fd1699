/*
 * Binds the three views of SearchResultActivity's layout to its fields: the results RecyclerView,
 * the header bar and the loading LinearLayout. bind() looks up each id in the source, casts the
 * view to the field's type and assigns it. unbind() clears the same fields.
 */
package com.melsatra.insta360one.ui.community;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.HeaderBar;

public class SearchResultActivity$$ViewBinder<T extends SearchResultActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup throws if the id is missing, and the cast throws if the view has another
        // type. The quoted field name only appears in that error.
        view = (View) finder.findRequiredView(source, R.id.community_search_result_recycler_view, "field 'mSearchRecyclerView'");
        target.mSearchRecyclerView = (RecyclerView) finder.castView(view, R.id.community_search_result_recycler_view, "field 'mSearchRecyclerView'");
        view = (View) finder.findRequiredView(source, R.id.community_search_result_header_bar, "field 'mHeaderBar'");
        target.mHeaderBar = (HeaderBar) finder.castView(view, R.id.community_search_result_header_bar, "field 'mHeaderBar'");
        view = (View) finder.findRequiredView(source, R.id.community_search_result_loading_view, "field 'mLlLoading'");
        target.mLlLoading = (LinearLayout) finder.castView(view, R.id.community_search_result_loading_view, "field 'mLlLoading'");
    }

    @Override
    public void unbind(T target) {
        // This nulls exactly the fields set in bind, so the activity no longer references the
        // views.
        target.mSearchRecyclerView = null;
        target.mHeaderBar = null;
        target.mLlLoading = null;
    }
}

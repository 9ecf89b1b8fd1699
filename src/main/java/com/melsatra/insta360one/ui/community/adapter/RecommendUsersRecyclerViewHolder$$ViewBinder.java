/*
 * Binds the holder's mRecyclerView field to the view with id
 * community_recommend_users_recycler_view, failing if that view is absent or cannot be cast to
 * RecyclerView, and clears the field again on unbind.
 */
package com.melsatra.insta360one.ui.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class RecommendUsersRecyclerViewHolder$$ViewBinder<T extends RecommendUsersRecyclerViewHolder> implements
        ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.community_recommend_users_recycler_view, "field " +
                "'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) finder.castView(view, R.id
                .community_recommend_users_recycler_view, "field 'mRecyclerView'");
    }

    @Override
    public void unbind(T target) {
        // Drops the reference so the holder no longer points at the unbound view.
        target.mRecyclerView = null;
    }
}

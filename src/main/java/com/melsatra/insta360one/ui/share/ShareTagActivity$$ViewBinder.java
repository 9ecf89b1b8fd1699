/*
 * Binds the tag screen's header bar and tag list to the activity's fields by id. Binding fails
 * with a message naming the field if either view is missing or of the wrong type. unbind sets both
 * fields back to null.
 */
package com.melsatra.insta360one.ui.share;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.HeaderBar;

public class ShareTagActivity$$ViewBinder<T extends ShareTagActivity> implements ButterKnife.ViewBinder<T> {
    public ShareTagActivity$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view = (View)finder.findRequiredView(source, R.id.share_tag_header_bar, "field \'mHeaderBar\'");
        target.mHeaderBar = (HeaderBar)finder.castView(view, R.id.share_tag_header_bar, "field \'mHeaderBar\'");
        view = (View)finder.findRequiredView(source, R.id.share_tag_list, "field \'mRecyclerView\'");
        target.mRecyclerView = (RecyclerView)finder.castView(view, R.id.share_tag_list, "field \'mRecyclerView\'");
    }

    @Override
    public void unbind(T target) {
        target.mHeaderBar = null;
        target.mRecyclerView = null;
    }
}

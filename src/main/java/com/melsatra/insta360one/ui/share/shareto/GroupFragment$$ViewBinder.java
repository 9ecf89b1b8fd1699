/*
 * Connects GroupFragment's four view fields to the views with the matching ids, and clears them
 * again. bind finds each view in source, fails with the quoted field name when a required view is
 * absent, and casts it to the field's type. unbind sets the same four fields back to null, so the
 * fragment keeps no view references after teardown.
 */
package com.melsatra.insta360one.ui.share.shareto;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class GroupFragment$$ViewBinder<T extends GroupFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.list, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.empty_layout, "field 'emptyLayout'");
        target.emptyLayout = finder.castView(view, R.id.empty_layout, "field 'emptyLayout'");
        view = finder.findRequiredView(source, R.id.share_to_loading, "field 'loadingLayout'");
        target.loadingLayout = finder.castView(view, R.id.share_to_loading, "field 'loadingLayout'");
        view = finder.findRequiredView(source, R.id.empty_msg, "field 'tvMsg'");
        target.tvMsg = finder.castView(view, R.id.empty_msg, "field 'tvMsg'");
    }

    @Override
    public void unbind(T target) {
        // These assignments must mirror the fields set in bind, so a field added there needs
        // nulling here as well.
        target.recyclerView = null;
        target.emptyLayout = null;
        target.loadingLayout = null;
        target.tvMsg = null;
    }
}

/*
 * Sets and clears the single header title field of a StickyHeaderViewHolder; bind throws if the
 * title id is missing from source or is not a TextView.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class StickyHeaderViewHolder$$ViewBinder<T extends StickyHeaderViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view = (View) finder.findRequiredView(source, R.id.community_sticky_header_title, "field 'mHeaderTitle'");
        target.mHeaderTitle = (TextView) finder.castView(view, R.id.community_sticky_header_title, "field 'mHeaderTitle'");
    }

    /**
     * Only nulls the field; the view itself is left as is.
     */
    @Override
    public void unbind(T target) {
        target.mHeaderTitle = null;
    }
}

/*
 * Fills and clears the tag name and count fields of a SearchTagViewHolder: bind finds each view by
 * id in source and casts it, and unbind sets both fields back to null.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SearchTagViewHolder$$ViewBinder<T extends SearchTagViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView throws when the id is absent, naming the field given in the description
        // string.
        View view = (View) finder.findRequiredView(source, R.id.community_search_tags_item_name, "field 'mTvTagName'");
        target.mTvTagName = (TextView) finder.castView(view, R.id.community_search_tags_item_name, "field 'mTvTagName'");
        view = (View) finder.findRequiredView(source, R.id.community_search_tags_item_count, "field 'mTvTagCount'");
        target.mTvTagCount = (TextView) finder.castView(view, R.id.community_search_tags_item_count, "field 'mTvTagCount'");
    }

    @Override
    public void unbind(T target) {
        target.mTvTagName = null;
        target.mTvTagCount = null;
    }
}

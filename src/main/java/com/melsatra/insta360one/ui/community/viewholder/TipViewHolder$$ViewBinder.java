/*
 * Assigns and clears the close button of a TipViewHolder; bind throws if the close id is missing
 * from source or the view is not an ImageButton.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class TipViewHolder$$ViewBinder<T extends TipViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view = (View) finder.findRequiredView(source, R.id.community_tip_close, "field 'mTipClose'");
        target.mTipClose = (ImageButton) finder.castView(view, R.id.community_tip_close, "field 'mTipClose'");
    }

    @Override
    public void unbind(T target) {
        target.mTipClose = null;
    }
}

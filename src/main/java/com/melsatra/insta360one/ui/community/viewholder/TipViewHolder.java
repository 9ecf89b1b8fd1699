/*
 * Holds a tip row and its close button, which ButterKnife fills in the constructor; the layout
 * must provide that ImageButton id.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class TipViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.community_tip_close)
    public ImageButton mTipClose;

    public TipViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}

/*
 * Holds a row whose layout has a sync Button, exposed as mBtnSync once the constructor has bound
 * it by resource id through ButterKnife.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class EmptySyncViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.community_empty_sync_btn)
    public Button mBtnSync;

    public EmptySyncViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}

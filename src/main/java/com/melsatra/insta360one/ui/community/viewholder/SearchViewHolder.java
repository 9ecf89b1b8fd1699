/*
 * Wraps a search row and exposes the same view as itemView through the public mView field.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SearchViewHolder extends RecyclerView.ViewHolder {

    public View mView;

    public SearchViewHolder(View itemView) {
        super(itemView);
        mView = itemView;
    }
}

/*
 * Holds the banner carousel row of a community list, looked up once from the item layout.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.melsatra.insta360.community.R;

public class BannerViewHolder extends RecyclerView.ViewHolder {
    public BGABanner mBgaBanner;

    public BannerViewHolder(View itemView) {
        super(itemView);
        mBgaBanner = (BGABanner) itemView.findViewById(R.id.community_banner);
    }
}

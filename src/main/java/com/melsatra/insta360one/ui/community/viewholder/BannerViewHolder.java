/*
 * Holds one RecyclerView row whose layout contains a BGABanner; the constructor fills mBgaBanner
 * through ButterKnife, which finds the ViewBinder class for this holder's type.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.melsatra.insta360one.R;

public class BannerViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.community_banner)
    public BGABanner mBgaBanner;

    public BannerViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}

package com.melsatra.insta360.community.ui.community.viewholder;

import android.content.Context;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

/**
 * The pull-down header of the community lists.
 */
public class RecommendRefreshViewHolder extends BGANormalRefreshViewHolder {

    public RecommendRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        super(context, isLoadingMoreEnabled);
    }
}

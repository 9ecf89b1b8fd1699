package com.melsatra.insta360.community.ui.community.viewholder;

import android.content.Context;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

/**
 * The pull-down header of the community lists, in the app's own texts.
 */
public class RecommendRefreshViewHolder extends BGANormalRefreshViewHolder {

    public RecommendRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        super(context, isLoadingMoreEnabled);
        FrameworksStringUtils strings = FrameworksStringUtils.getInstance();
        setPullDownRefreshText(strings.getString(R.string.refresh_pull_down));
        setReleaseRefreshText(strings.getString(R.string.refresh_release));
        setRefreshingText(strings.getString(R.string.refresh_refreshing));
        setLoadingMoreText(strings.getString(R.string.loading));
    }
}

/*
 * A GridLayoutManager subclass that only forwards the context and span count and adds no layout
 * behaviour of its own.
 */
package com.melsatra.insta360.community.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The grid of the community lists; the span count comes from the adapter.
 */
public class CommunityGridLayoutManager extends GridLayoutManager {

    public CommunityGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}

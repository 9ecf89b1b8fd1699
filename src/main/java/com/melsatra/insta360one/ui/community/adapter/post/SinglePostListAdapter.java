/*
 * Shows posts with no header row and no footer row, so item typing, creation and binding fall
 * entirely to the base posts adapter.
 */
package com.melsatra.insta360one.ui.community.adapter.post;

import android.content.Context;

public class SinglePostListAdapter extends BasePostsAdapter {

    public SinglePostListAdapter(Context context) {
        super(context);
        mAdapterName = "SinglePostList";
    }

    @Override
    int getHeaderSize() {
        return 0;
    }

    @Override
    int getFooterSize() {
        return 0;
    }
}

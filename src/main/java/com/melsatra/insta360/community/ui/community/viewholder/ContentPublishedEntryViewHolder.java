/*
 * Holds a static entry row; its only work is setting the content-published label once at creation,
 * so there is nothing to bind later.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class ContentPublishedEntryViewHolder extends RecyclerView.ViewHolder {

    public ContentPublishedEntryViewHolder(View itemView) {
        super(itemView);
        ((TextView) itemView.findViewById(R.id.recyclerview_item_community_content_published_entry_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.community_content_published));
    }
}

/*
 * Holds the empty-state row that invites the user to sync, filling its two texts and the button
 * label once when the holder is created.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class EmptySyncViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout mEmptySyncView;
    public Button mBtnSync;

    public EmptySyncViewHolder(View itemView) {
        super(itemView);
        // The cast requires the item layout's root to be a LinearLayout.
        mEmptySyncView = (LinearLayout) itemView;
        mBtnSync = (Button) itemView.findViewById(R.id.community_empty_sync_btn);
        ((TextView) itemView.findViewById(R.id.recyclerview_item_community_empty_sync_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.community_content_published));
        ((TextView) itemView.findViewById(R.id.recyclerview_item_community_empty_sync_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.welcome_to_community_description));
        ((TextView) itemView.findViewById(R.id.community_empty_sync_btn)).setText(FrameworksStringUtils.getInstance().getString(R.string.recovery_share));
    }
}

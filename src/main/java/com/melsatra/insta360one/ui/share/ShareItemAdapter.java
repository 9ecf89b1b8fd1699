/*
 * Fills each row of a share-target RecyclerView with the target's name and icon, loading the icon
 * resource through Glide into the row's image view.
 */
package com.melsatra.insta360one.ui.share;

import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.share.target.ShareTarget;
import com.bumptech.glide.Glide;

public class ShareItemAdapter extends BGARecyclerViewAdapter<ShareTarget> {

    public ShareItemAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_share_popup_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, ShareTarget model) {
        helper.getTextView(R.id.share_popup_item_text).setText(model.getName());
        // Glide ties each load to its image view and replaces any earlier load on a recycled row.
        Glide.with(mContext)
                .load(model.getIconRes())
                .into(helper.getImageView(R.id.share_popup_item_image));
    }
}

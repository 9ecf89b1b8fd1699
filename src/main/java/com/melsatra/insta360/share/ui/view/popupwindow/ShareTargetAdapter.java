/*
 * Binds each ShareTarget to a cell of the share popup grid, setting its name as the label and
 * loading its icon resource into the image through Glide.
 */
package com.melsatra.insta360.share.ui.view.popupwindow;

import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.R;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.bumptech.glide.Glide;

public class ShareTargetAdapter extends BGARecyclerViewAdapter<ShareTarget> {

    public ShareTargetAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_share_popup_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, ShareTarget model) {
        helper.getTextView(R.id.share_popup_item_text).setText(model.getName());
        // The resource id is boxed to Integer so Glide loads it as a drawable resource. mContext
        // comes from the BGA base adapter, and the image fills in asynchronously.
        Glide.with(mContext).load(Integer.valueOf(model.getIconRes())).into(helper.getImageView(R.id.share_popup_item_image));
    }
}

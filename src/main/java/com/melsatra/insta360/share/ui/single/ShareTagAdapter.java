/*
 * Adapts an array of tag strings to a RecyclerView list. Each row shows the tag with a "#" prefix
 * and reports clicks to one listener by adapter position. The divider is hidden on the last row.
 */
package com.melsatra.insta360.share.ui.single;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.log.Logger;

public class ShareTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static Logger sLogger = Logger.getLogger(ShareTagAdapter.class);

    /**
     * Holds the caller's array itself, not a copy; setData must run before the list asks for the
     * item count, because getItemCount reads its length.
     */
    private String[] mTags;

    /**
     * A null array is replaced with an empty one, so the list shows no rows. This method does not
     * notify the list, so callers must call notifyDataSetChanged after a change.
     */
    public void setData(String[] tags){
        if (tags == null){
            mTags = new String[0];
        }else{
            mTags = tags;
        }
    }

    private com.melsatra.insta360.share.ui.single.ShareTagAdapter.ItemClickListener mItemClickListener;

    public void setItemClickListener(com.melsatra.insta360.share.ui.single.ShareTagAdapter.ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClickListener(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new com.melsatra.insta360.share.ui.single.ShareTagAdapter.ShareTagHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_item_share_tag_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((com.melsatra.insta360.share.ui.single.ShareTagAdapter.ShareTagHolder) holder).mTvTagTitle.setText("#"
                + mTags[holder.getAdapterPosition()]);
        ((com.melsatra.insta360.share.ui.single.ShareTagAdapter.ShareTagHolder) holder).mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null) {
                    // The position is read when the click happens, not when the row is bound, so
                    // it stays correct after rows move.
                    mItemClickListener.onItemClickListener(holder.getAdapterPosition());
                }
            }
        });
        // Only the final row hides its divider; for three tags, the row at position 2 hides it and
        // rows 0 and 1 show it.
        if (holder.getAdapterPosition() == mTags.length - 1) {
            ((com.melsatra.insta360.share.ui.single.ShareTagAdapter.ShareTagHolder) holder).mVLine.setVisibility(View.GONE);
        } else {
            ((com.melsatra.insta360.share.ui.single.ShareTagAdapter.ShareTagHolder) holder).mVLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mTags.length;
    }

    class ShareTagHolder extends RecyclerView.ViewHolder {
        TextView mTvTagTitle;
        View mVLine;
        LinearLayout mLayout;

        public ShareTagHolder(View view) {
            super(view);
            mTvTagTitle = (TextView) view.findViewById(R.id.share_tag_title);
            mVLine = view.findViewById(R.id.share_tag_line);
            mLayout = (LinearLayout) view.findViewById(R.id.share_tag_layout);
        }
    }
}

/*
 * Shows an array of tag strings as rows prefixed with "#", with a divider under every row except
 * the last. Taps are reported by adapter position to a single ItemClickListener. setData replaces
 * the array but does not notify the RecyclerView, so a caller that changes data on an attached
 * list must call notifyDataSetChanged itself, as ShareTagActivity does.
 */
package com.melsatra.insta360one.ui.share;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.util.Logger;

public class ShareTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static Logger sLogger = Logger.getLogger(ShareTagAdapter.class);
    private ItemClickListener mItemClickListener;
    private String[] mTags;

    public void setData(String[] tags) {
        // Null becomes an empty array, so once setData has been called, getItemCount has an array
        // to measure.
        if (tags == null) {
            mTags = new String[0];
        } else {
            mTags = tags;
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_item_share_tag_item, parent, false);
        return new ShareTagHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ShareTagHolder shareTagHolder = (ShareTagHolder) holder;
        shareTagHolder.mTvTagTitle.setText("#" + mTags[holder.getAdapterPosition()]);
        shareTagHolder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    // The position is read at click time, so it reflects any moves since the row
                    // was bound.
                    mItemClickListener.onItemClickListener(holder.getAdapterPosition());
                }
            }
        });
        // For example, with three tags only the row at position 2 hides its divider. A recycled
        // holder rebound at another position shows the divider again.
        if (holder.getAdapterPosition() == mTags.length - 1) {
            shareTagHolder.mVLine.setVisibility(View.GONE);
        } else {
            shareTagHolder.mVLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mTags.length;
    }

    public interface ItemClickListener {
        void onItemClickListener(int position);
    }

    class ShareTagHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.share_tag_layout)
        LinearLayout mLayout;
        @Bind(R.id.share_tag_title)
        TextView mTvTagTitle;
        @Bind(R.id.share_tag_line)
        View mVLine;

        public ShareTagHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

}

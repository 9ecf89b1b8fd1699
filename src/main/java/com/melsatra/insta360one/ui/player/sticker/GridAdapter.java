/*
 * Fills one page of a sticker tab as a grid of eight cells. Cell position p on page k reads index
 * k*8+p of the tab's padded list, which it shares with the tab's other pages. Entries of -1 are
 * padding and show as empty cells. Highlighting depends on the single selection held by
 * StickerAdapter. A tap reports the tab index and the position within the tab to the listener,
 * then redraws the page.
 */
package com.melsatra.insta360one.ui.player.sticker;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.util.SystemUtils;

import java.util.List;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridViewHolder> {

    private StickerAdapter mStickerAdapter;
    private List<Integer> mStickerListByTab;
    private int mTabIndex;
    private int mPageIndexInTab;

    private IOnItemClickListener mOnItemClickListener;

    /**
     * Takes the tab index, the page index and the shared padded list from the page bean built by
     * StickerAdapter.
     */
    public GridAdapter(StickerAdapter stickerAdapter, StickerAdapter.StickerPageBean stickerPageBean) {
        mStickerAdapter = stickerAdapter;
        mStickerListByTab = stickerPageBean.mStickerListByTab;
        mTabIndex = stickerPageBean.mTabIndex;
        mPageIndexInTab = stickerPageBean.mPageIndexInTab;
    }

    public void setOnItemClickListener(IOnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(AirApplication.getInstance())
                .inflate(R.layout.recyclerview_item_sticker_item, parent, false);
        // Each cell is a quarter of the screen width, matching the four grid columns, and 64 dp
        // tall.
        contentView.setLayoutParams(new RecyclerView.LayoutParams(
                SystemUtils.getScreenSize()[0] / 4, SystemUtils.dp2px(64.0F)));
        return new GridViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(final GridViewHolder holder, int position) {
        // The index in the tab is the page offset plus the position: page 1, cell 3 reads entry
        // 11. Padding entries get a fully transparent background and no image.
        if (mStickerListByTab.get(mPageIndexInTab * getItemCount() + position) == -1) {
            holder.mImage.setBackground(new ColorDrawable(Color.parseColor("#00000000")));
            holder.mImage.setImageDrawable(null);
        } else {
            holder.mImage.setImageBitmap(SystemUtils.getBitmapFromResId(
                    mStickerListByTab.get(mPageIndexInTab * 8 + position)));
            // Only the one cell whose tab and in-tab index match StickerAdapter's selection gets
            // the highlight background.
            if (mStickerAdapter.isSelected(mTabIndex, mPageIndexInTab * getItemCount() + position)) {
                holder.mImage.setBackgroundResource(R.drawable.sticker_item_background);
            } else {
                holder.mImage.setBackground(null);
            }
        }
        holder.mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read when the click happens, not captured at bind time, so a
                    // recycled holder reports its current cell.
                    int pos = holder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(mTabIndex, mPageIndexInTab * getItemCount() + pos,
                            mStickerListByTab);
                }
                // Redraws this page so that the new highlight shows at once.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Fixed at eight cells per page. This must equal the page size of 8 that StickerAdapter pads
     * and splits by, and the 8 used in onBindViewHolder.
     */
    @Override
    public int getItemCount() {
        return 8;
    }

    public class GridViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImage;

        public GridViewHolder(View view) {
            super(view);
            mImage = (ImageView) view.findViewById(R.id.recyclerview_sticker_sticker_image);
        }

    }

    public interface IOnItemClickListener {
        void onItemClick(int tabIndex, int positionInTab, List<Integer> stickerList);
    }

}

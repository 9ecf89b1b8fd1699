/*
 * Shows one page of a sticker tab as a fixed set of 8 image cells. It reads from the tab's full
 * padded id list, which StickerAdapter shares across all of that tab's pages. Each cell's slot in
 * that list is its position plus the page index times 8. That global index is used both for the
 * selection check against StickerAdapter and in the click callback. A tap reports tab, global
 * index and list to the listener, which StickerAdapter uses to record the selection, and then
 * rebinds this page.
 */
package com.melsatra.insta360.ui.player.sticker;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.util.SystemUtils;

import java.util.List;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridViewHolder> {

    public interface IOnItemClickListener {
        void onItemClick(int tabIndex, int positionIndex, List<Integer> stickerListPerTab);
    }

    private IOnItemClickListener mOnItemClickListener;
    private StickerAdapter mStickerAdapter;
    private List<Integer> mStickerListByTab;
    private int mTabIndex;
    /**
     * Page number within the tab; multiplied by the page size to offset every cell into
     * mStickerListByTab.
     */
    private int mPageIndexInTab;

    public GridAdapter(StickerAdapter stickerAdapter, StickerAdapter.StickerPageBean pageBean) {
        this.mStickerAdapter = stickerAdapter;
        this.mStickerListByTab = pageBean.mStickerListByTab;
        this.mTabIndex = pageBean.mTabIndex;
        this.mPageIndexInTab = pageBean.mPageIndexInTab;
    }

    public void setOnItemClickListener(IOnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(FrameworksApplication.getInstance())
                .inflate(R.layout.recyclerview_item_sticker_item, parent, false);
        // Each cell is a quarter of the screen width wide and 64 dp tall, whatever the parent's
        // size.
        contentView.setLayoutParams(new RecyclerView.LayoutParams(SystemUtils.getScreenSize()[0] / 4, SystemUtils.dp2px(64.0F)));
        return new GridViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(final GridViewHolder holder, int position) {
        // Slots holding -1 are padding that StickerAdapter adds to fill the last page; they get a
        // transparent background and no image. Example: page 1, cell 5 reads index 5 + 1 * 8 = 13.
        if (mStickerListByTab.get(position + mPageIndexInTab * getItemCount()) == -1) {
            holder.mImage.setBackground(new ColorDrawable(Color.parseColor("#00000000")));
            holder.mImage.setImageDrawable(null);
        } else {
            // Entries are treated as drawable resource ids and decoded to a bitmap on every bind.
            Bitmap bitmap = SystemUtils.getBitmapFromResId(mStickerListByTab.get(position + mPageIndexInTab * getItemCount()));
            holder.mImage.setImageBitmap(bitmap);

            // Only the cell whose tab and global index match StickerAdapter's recorded selection
            // gets the highlight drawable.
            if (mStickerAdapter.isSelected(mTabIndex, position + mPageIndexInTab * getItemCount())) {
                holder.mImage.setBackgroundResource(R.drawable.sticker_item_background);
            } else {
                holder.mImage.setBackground(null);
            }
        }

        holder.mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // Reads the holder's adapter position at click time rather than the position
                    // it was bound with.
                    int pos = holder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(mTabIndex, pos + mPageIndexInTab * getItemCount(), mStickerListByTab);
                }
                // Rebinds this page so its highlight follows the new selection; note the listener
                // is attached to padding cells too.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Fixed page size; it must stay equal to the 8 that StickerAdapter uses to pad and split
        // each tab's list.
        return 8;
    }

    public class GridViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImage;

        public GridViewHolder(View view) {
            super(view);
            mImage = (ImageView) view.findViewById(R.id.recyclerview_sticker_sticker_image);
        }
    }
}

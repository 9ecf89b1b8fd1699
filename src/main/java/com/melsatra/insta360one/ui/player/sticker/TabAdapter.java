/*
 * Shows a strip of sticker tab icons taken from drawable resource ids and tracks which one is
 * current. The current tab has a fully transparent background and the others are dimmed with
 * semi-transparent black. A tap, or an outside call to setPosition, changes the current tab. The
 * listener is told only when the position actually changes, but the strip is redrawn on every
 * call.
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

import java.util.List;

/**
 * 贴纸的Tab的适配器
 */

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {

    private List<Integer> mTabList;
    private int mCurrentPosition;

    private IOnItemClickListener mOnItemClickListener;

    public TabAdapter(List<Integer> tabList) {
        mTabList = tabList;
        // -1 matches no tab, so all tabs draw dimmed until a position is set.
        mCurrentPosition = -1;
    }

    public void setOnItemClickListener(IOnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Calling again with the current position does not fire the listener again, but it still
     * redraws the strip.
     */
    public void setPosition(int position) {
        if (mCurrentPosition != position) {
            mCurrentPosition = position;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(AirApplication.getInstance()).
                inflate(R.layout.recyclerview_item_sticker_tab, parent, false);
        TabViewHolder tabViewHolder = new TabViewHolder(contentView);
        return tabViewHolder;
    }

    @Override
    public void onBindViewHolder(final TabViewHolder holder, int position) {
        // Each entry in the tab list is used directly as a drawable resource id.
        holder.mImage.setImageResource(mTabList.get(position));
        if (position == mCurrentPosition) {
            holder.mImage.setBackground(new ColorDrawable(Color.parseColor("#00000000")));
        } else {
            holder.mImage.setBackground(new ColorDrawable(Color.parseColor("#99000000")));
        }
        holder.mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time so a recycled holder reports its present tab.
                int pos = holder.getAdapterPosition();
                setPosition(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTabList.size();
    }

    public class TabViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImage;

        public TabViewHolder(View view) {
            super(view);
            mImage = (ImageView) view.findViewById(R.id.recyclerview_sticker_tab_image);
        }

    }

    public interface IOnItemClickListener {
        void onItemClick(int position);
    }

}

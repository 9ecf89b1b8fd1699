/*
 * Shows a row of tab icons with at most one marked current and reports a change of current tab to
 * its listener. Taps go through setPosition, which may also be called directly. The listener fires
 * only when the position changes, while the rows are rebound on every call.
 */
package com.melsatra.insta360.ui.player.sticker;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

import java.util.List;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {

    public interface IOnItemClickListener {
        void onItemClick(int position);
    }

    private IOnItemClickListener mOnItemClickListener;
    private List<Integer> mTabList;
    /**
     * -1 until a tab is chosen, so every icon starts dimmed.
     */
    private int mCurrentPosition;

    public TabAdapter(List<Integer> tabList) {
        this.mTabList = tabList;
        //初始化没有selected的标签
        mCurrentPosition = -1;
    }

    public void setOnItemClickListener(IOnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setPosition(int position) {
        // Tapping the current tab again does not call the listener; a direct call with a new
        // position does.
        if (mCurrentPosition != position) {
            mCurrentPosition = position;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position);
            }
        }
        // Rebinds every row so each background matches mCurrentPosition.
        notifyDataSetChanged();
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(FrameworksApplication.getInstance())
                .inflate(R.layout.recyclerview_item_sticker_tab, parent, false);
        return new TabViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(final TabViewHolder holder, int position) {
        // List entries are drawable resource ids.
        holder.mImage.setImageResource(mTabList.get(position));
        //当前选中position时背景颜色，含一个透明度
        if (position == mCurrentPosition) {
            // The current tab gets a fully transparent background, while the others get black with
            // 0x99 alpha laid over them, so they look dimmed.
            holder.mImage.setBackground(new ColorDrawable(Color.parseColor("#00000000")));
        } else {
            holder.mImage.setBackground(new ColorDrawable(Color.parseColor("#99000000")));
        }

        holder.mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the holder's position at tap time.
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
}

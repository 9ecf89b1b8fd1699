/*
 * Shows a list of strings as a single row of selectable tabs. It uses a GridLayoutManager whose
 * span count always equals the number of tabs. Both a tap on a tab and setPosition go through the
 * same rule: if the index differs from the stored one, it is stored, the listener gets
 * onTabChanged, and every row is rebound so the selected TextView highlights. setData must run
 * before anything that rebinds, because it creates the adapter.
 */
package com.melsatra.insta360.share.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.R;

import java.util.List;

public class ShareEditTabView extends RecyclerView {
    private ScrollTabViewAdapter mAdapter;
    /**
     * -1 means nothing is selected yet, so the setPosition(0) at the end of the first setData
     * counts as a change and fires the listener.
     */
    private int mPosition;
    private Context mContext;
    private IOnTabChangedListener mOnItemClickListener;
    /**
     * When true and there is exactly one tab, that tab's label is left-aligned instead of
     * centered.
     */
    private boolean mGravityLeftWhenItemOne;

    public ShareEditTabView(Context context) {
        super(context);
        initView(context);
    }

    public ShareEditTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShareEditTabView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        mPosition = -1;
    }

    public void setGravityLeftWhenItemOne(boolean gravityLeftWhenItemOne) {
        mGravityLeftWhenItemOne = gravityLeftWhenItemOne;
    }

    /**
     * Each call builds a fresh adapter and layout manager, then selects tab 0. Register the
     * listener before calling this to receive the initial onTabChanged(0). A later call while
     * position is already 0 fires no callback.
     */
    public void setData(List<String> data, int resId) {
        mAdapter = new ScrollTabViewAdapter(this, resId);
        mAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                // A tap on the already selected tab is ignored.
                if (mPosition != position) {
                    mPosition = position;
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onTabChanged(position);
                    }
                    notifyDataSetChanged();
                }
            }
        });
        mAdapter.setData(data);
        setAdapter(mAdapter);
        int size = mAdapter.getItemCount();
        // GridLayoutManager rejects a span count below 1, so an empty list still gets one column.
        if (size == 0) {
            size = 1;
        }
        // Span count equals the tab count and the orientation is vertical, so every tab sits in
        // one row of equal-width cells; with 4 tabs each takes a quarter of the width.
        setLayoutManager(new GridLayoutManager(mContext, size, RecyclerView.VERTICAL, false));
        setPosition(0);
    }

    public List<String> getData() {
        // Returns null until setData has been called.
        return mAdapter != null ? mAdapter.getData() : null;
    }

    /**
     * When the position differs, mAdapter is dereferenced in notifyDataSetChanged, so setData must
     * come first.
     */
    public void setPosition(int position) {
        if (mPosition != position) {
            mPosition = position;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onTabChanged(position);
            }
            notifyDataSetChanged();
        }
    }

    public int getPosition() {
        return mPosition;
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
        // The layout manager is rebuilt so the span keeps matching the current item count; with
        // zero items the previous manager is kept.
        int size = mAdapter.getItemCount();
        if (size > 0) {
            setLayoutManager(new GridLayoutManager(mContext, size, RecyclerView.VERTICAL, false));
        }
    }

    public void setOnTabChangedListener(IOnTabChangedListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface IOnTabChangedListener {
        void onTabChanged(int position);
    }

    private class ScrollTabViewAdapter extends BGARecyclerViewAdapter<String> {

        public ScrollTabViewAdapter(RecyclerView recyclerView, int layoutId) {
            super(recyclerView, layoutId);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, String model) {
            TextView tv = (TextView) helper.getView(R.id.recyclerview_item_share_edit_button);
            tv.setText(model);
            // Highlight depends on the outer view's mPosition, so it only updates when the rows
            // are rebound after a change.
            tv.setSelected(mPosition == position);
            tv.setGravity(mGravityLeftWhenItemOne && getItemCount() == 1 ? Gravity.LEFT |
                    Gravity.CENTER_VERTICAL : Gravity.CENTER);
        }
    }
}

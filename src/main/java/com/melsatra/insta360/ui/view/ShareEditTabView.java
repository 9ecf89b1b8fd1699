/*
 * A single row of text tabs built on a RecyclerView whose grid layout has as many columns as there
 * are items. A selected position is kept here; a tap and setPosition both update it, notify the
 * listener and rebind the items so the selected tab gets its selected state. setData must run
 * before setPosition or notifyDataSetChanged, since both rely on the adapter it creates. The
 * listener fires only when the position actually changes.
 */
package com.melsatra.insta360.ui.view;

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

/**
 * Scroll tab view
 */

public class ShareEditTabView extends RecyclerView {

    private Context mContext;
    private ScrollTabViewAdapter mAdapter;
    private IOnTabChangedListener mOnItemClickListener;
    private int mPosition;
    private boolean mGravityLeftWhenItemOne;


    public ShareEditTabView(Context context) {
        super(context);
        initView(context);
    }

    public ShareEditTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShareEditTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // -1 means nothing is selected, so the first setData call changes the position to 0 and
        // notifies the listener.
        mPosition = -1;
    }

    public void setGravityLeftWhenItemOne(boolean isGravityLeft){
        mGravityLeftWhenItemOne = isGravityLeft;
    }

    /**
     * Set data
     */
    public void setData(List<String> data, int layoutId) {
        // Each call builds a fresh adapter; mPosition is kept, so if tab 0 was already selected
        // the setPosition(0) below does not call the listener.
        mAdapter = new ScrollTabViewAdapter(this, layoutId);
        mAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                // Tapping the tab that is already selected is ignored.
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
        int itemCount = mAdapter.getItemCount();
        // The grid needs at least one column, so an empty list still gets a span count of 1.
        if (itemCount == 0) {
            itemCount = 1;
        }
        setLayoutManager(new GridLayoutManager(mContext, itemCount, GridLayoutManager.VERTICAL, false));
        // Runs even for an empty list, so the listener can receive position 0 with no tabs.
        setPosition(0);
    }

    public List<String> getData() {
        // Null until setData has been called.
        return mAdapter != null ? mAdapter.getData() : null;
    }


    /**
     * Set a position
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

    /**
     * Get the temporary position value
     */
    public int getPosition() {
        return mPosition;
    }

    public void notifyDataSetChanged() {
        // Requires setData first, since mAdapter is null until then.
        mAdapter.notifyDataSetChanged();
        int itemCount = mAdapter.getItemCount();
        // A new grid manager resets the columns to the item count; with no items the old manager
        // is kept, as a span of 0 is not allowed.
        if (itemCount > 0) {
            setLayoutManager(new GridLayoutManager(mContext, itemCount, GridLayoutManager.VERTICAL, false));
        }
    }

    /**
     * Set the click event
     */
    public void setOnTabChangedListener(IOnTabChangedListener listener) {
        mOnItemClickListener = listener;
    }

    private class ScrollTabViewAdapter extends BGARecyclerViewAdapter<String> {
        public ScrollTabViewAdapter(RecyclerView recyclerView, int layoutId) {
            super(recyclerView, layoutId);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, String model) {
            TextView textView = helper.getView(R.id.recyclerview_item_share_edit_button);
            textView.setText(model);
            // Only the tab at mPosition is marked selected, so after a change every item is
            // rebound.
            textView.setSelected(mPosition == position);
            // Left and vertically centred text is used only when the flag is set and there is
            // exactly one tab; otherwise the text is centred.
            textView.setGravity((mGravityLeftWhenItemOne && getItemCount() == 1) ? Gravity.LEFT|Gravity.CENTER_VERTICAL : Gravity.CENTER);
        }
    }

    public interface IOnTabChangedListener {
        void onTabChanged(int position);
    }

}

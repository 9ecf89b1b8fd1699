/*
 * A single row of selectable text tabs on a RecyclerView. setData installs an adapter over the
 * titles and a grid with one column per title. The selected index lives in mPosition; tab clicks
 * and setPosition change it, notify the IOnTabChangedListener and rebind items so the selected tab
 * is marked. setData must run before setPosition or notifyDataSetChanged, since both use the
 * adapter.
 */
package com.melsatra.insta360one.ui.view;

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

import com.melsatra.insta360one.R;

import java.util.List;

public class ShareEditTabView extends RecyclerView {

    private ScrollTabViewAdapter mAdapter;

    private int mPosition;
    private boolean mGravityLeftWhenItemOne;
    private IOnTabChangedListener mOnItemClickListener;
    private Context mContext;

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
        // -1 means nothing is selected yet, so the setPosition(0) at the end of the first setData
        // fires the change callback.
        mPosition = -1;
    }

    public void setGravityLeftWhenItemOne(boolean gravityLeftWhenItemOne) {
        this.mGravityLeftWhenItemOne = gravityLeftWhenItemOne;
    }

    public void setData(List<String> titleList,int layoutId) {
        mAdapter = new ScrollTabViewAdapter(this,layoutId);
        mAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                // Clicking the tab that is already selected does nothing.
                if (mPosition != position) {
                    mPosition = position;
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onTabChanged(position);
                    }
                    notifyDataSetChanged();
                }

            }
        });
        mAdapter.setData(titleList);
        this.setAdapter(mAdapter);
        int count = mAdapter.getItemCount();
        // GridLayoutManager rejects a span count below 1, so an empty list still gets one column.
        if(count == 0){
            count = 1;
        }
        setLayoutManager(new GridLayoutManager(mContext, count, GridLayoutManager.VERTICAL, false));
        // A callback fires only when the selection differs, so a later setData while tab 0 is
        // selected reports nothing. Set the listener before setData to receive the initial
        // callback.
        setPosition(0);
    }

    public List<String> getData() {
        return mAdapter != null ? mAdapter.getData() : null;
    }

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
        // The layout manager is rebuilt with one column per current item so the row follows the
        // data; with no items the existing one is kept.
        mAdapter.notifyDataSetChanged();
        int count = mAdapter.getItemCount();
        if (count > 0) {
            setLayoutManager(new GridLayoutManager(mContext, count, GridLayoutManager.VERTICAL, false));
        }
    }

    public void setOnTabChangedListener(IOnTabChangedListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }

    public interface IOnTabChangedListener {
        void onTabChanged(int position);
    }

    private class ScrollTabViewAdapter extends BGARecyclerViewAdapter<String> {

        public ScrollTabViewAdapter(RecyclerView recyclerView, int itemLayoutId) {
            super(recyclerView,itemLayoutId);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, String itemData) {
            TextView textView = helper.getView(R.id.recyclerview_item_share_edit_button);
            textView.setText(itemData);
            // Selection comes from the outer view's mPosition, so items must be rebound whenever
            // it changes.
            textView.setSelected(mPosition == position);
            // A lone tab is left-aligned only after setGravityLeftWhenItemOne(true); otherwise its
            // text is centered.
            boolean isLeft = mGravityLeftWhenItemOne && getItemCount() == 1;
            textView.setGravity(isLeft ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.CENTER);
        }
    }
}

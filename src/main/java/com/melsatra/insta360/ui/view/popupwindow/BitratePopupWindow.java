/*
 * Lets the user pick one bitrate from a horizontal list in a popup, with a recommended value
 * marked. The window attaches the nested adapter to a horizontal RecyclerView and turns setValue
 * into an index lookup. The adapter holds the selected index, calls the listener with the index
 * and bitrate on each change, and rebinds all rows so the selected row turns yellow and the others
 * white. Only taps on a row's bitrate text change the selection.
 */
package com.melsatra.insta360.ui.view.popupwindow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

import java.util.List;

public class BitratePopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    /**
     * recommandBitrate is compared by value against each entry during binding, so it need not be
     * in bitRates; if it isn't, no row shows the recommend label.
     */
    public BitratePopupWindow(List<Integer> bitRates, int recommandBitrate, RecyclerAdapter.IOnItemClickListener listener) {
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_bitrate, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mRecyclerView = this.getContentView().findViewById(R.id.popup_bitrate_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(bitRates, recommandBitrate, listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Linear search for the first matching bitrate, then select and scroll; e.g. with [10, 20, 40]
     * a value of 20 selects index 1. A missing value leaves the selection and scroll unchanged.
     */
    public void setValue(int value) {
        List<Integer> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) == value) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Outside taps no longer dismiss the popup, and because it drops focus, key presses are left
     * to the window below while rows stay tappable.
     */
    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);// 响应home back menu键
        setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        private List<Integer> mBitrateList;
        private IOnItemClickListener mOnItemClickListener;
        private int mPosition;
        private int mRecommandBitrate;

        public RecyclerAdapter(List<Integer> bitrateList, int recommandBitrate, IOnItemClickListener listener) {
            mBitrateList = bitrateList;
            mOnItemClickListener = listener;
            mRecommandBitrate = recommandBitrate;
            // mPosition is already 0 by default, so this returns early: row 0 starts highlighted
            // and the listener is not told.
            setPosition(0);
        }

        public List<Integer> getData() {
            return mBitrateList;
        }

        /**
         * Ignores a repeat of the current index; otherwise it stores the index, reports it with
         * mBitrateList.get(position), which needs an in-range position, and then refreshes every
         * row.
         */
        public void setPosition(int position) {
            if (mPosition == position) {
                return;
            }
            mPosition = position;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, mBitrateList.get(position));
            }
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_bitrate, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final int bitrate = mBitrateList.get(position);
            // The label is the raw integer plus an M suffix, e.g. 40 shows as "40M".
            holder.mText.setText(bitrate + "M");
            // Set on every bind, whether visible or not, because holders are recycled across rows.
            holder.mRecommend.setVisibility(bitrate == mRecommandBitrate ? View.VISIBLE : View.GONE);
            // The recommend label takes the same color as the bitrate text, so the tag on the
            // selected row is highlighted too.
            if (mPosition != position) {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
                holder.mRecommend.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
                holder.mRecommend.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
            }
            holder.mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the live adapter position, because the bound position can go stale; a
                    // detached holder reports NO_POSITION and the tap is ignored.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        setPosition(pos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mBitrateList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView mText;
            public TextView mRecommend;

            public MyViewHolder(View itemView) {
                super(itemView);
                mText = itemView.findViewById(R.id.recyclerview_bitrate_item_text);
                mRecommend = itemView.findViewById(R.id.recyclerview_bitrate_item_recommend);
                // 顺便设置下文字
                mRecommend.setText(FrameworksStringUtils.getInstance().getString(R.string.recommend));
            }
        }

        public interface IOnItemClickListener {

            void onItemClick(int position, int value);
        }

    }

}

/*
 * Lets the user pick a bitrate from a horizontal list in a popup and reports the pick. The adapter
 * holds the bitrate values, the recommended value and the highlighted index. setValue selects a
 * value from outside, and tapping a row's text selects it from inside. Both paths go through the
 * adapter's setPosition, which notifies the IOnItemClickListener and recolours the rows. The
 * selected row is yellow and the others are white.
 */
package com.melsatra.insta360one.ui.view.popupwindow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;

import java.util.List;

public class BitratePopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView = getContentView().findViewById(R.id.popup_bitrate_recyclerview);
    private RecyclerAdapter mAdapter;

    public BitratePopupWindow(List<Integer> bitRates, int recommandBitrate, RecyclerAdapter.IOnItemClickListener listener) {
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_bitrate, null),
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(bitRates, recommandBitrate, listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Looks for the first entry equal to the bitrate. With rates [10, 20, 40] and bitrate 40, it
     * selects and scrolls to index 2. An absent value changes nothing.
     */
    public void setValue(int bitrate) {
        List<Integer> data = mAdapter.getData();
        for (int i = 0; i < data.size(); ++i) {
            if (data.get(i) == bitrate) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        private List<Integer> mBitrateList;
        private IOnItemClickListener mOnItemClickListener;
        /**
         * Compared by value, so every row holding this value shows the recommendation label. A
         * value absent from the list labels no row.
         */
        private int mRecommandBitrate;
        private int mPosition;

        public RecyclerAdapter(List<Integer> bitrateList, int recommandBitrate, IOnItemClickListener listener) {
            mBitrateList = bitrateList;
            mOnItemClickListener = listener;
            mRecommandBitrate = recommandBitrate;
            // mPosition is still 0 here, so this call changes nothing and no callback is made for
            // the initial selection.
            setPosition(0);
        }

        public List<Integer> getData() {
            return mBitrateList;
        }

        /**
         * Only a change of index reaches the listener, with the bitrate at that index. The index
         * must be within the list.
         */
        public void setPosition(int position) {
            if (mPosition != position) {
                mPosition = position;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, mBitrateList.get(position));
                }
                notifyDataSetChanged();
            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView mText;
            public TextView mRecommend;

            public MyViewHolder(View itemView) {
                super(itemView);
                mText = itemView.findViewById(R.id.recyclerview_bitrate_item_text);
                mRecommend = itemView.findViewById(R.id.recyclerview_bitrate_item_recommend);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.recyclerview_item_bitrate, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            int bitrate = mBitrateList.get(position);
            // Values get an M suffix, so 40 is shown as 40M.
            holder.mText.setText(bitrate + "M");
            holder.mRecommend.setVisibility(bitrate == mRecommandBitrate ? View.VISIBLE : View.GONE);
            // Both labels are recoloured on every bind, because recycled holders would otherwise
            // keep the previous row's colour.
            if (mPosition != position) {
                holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.white));
                holder.mRecommend.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.yellow));
                holder.mRecommend.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.yellow));
            }
            // Only the value text is clickable. The position is read when the tap happens, and
            // rows no longer laid out are ignored.
            holder.mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        setPosition(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mBitrateList.size();
        }

        public interface IOnItemClickListener {
            void onItemClick(int position, int bitrate);
        }
    }
}

/*
 * Shows beauty-filter levels in a horizontal strip inside a popup and reports which level is
 * chosen. The window inflates its layout and hands the list to a RecyclerAdapter, which owns the
 * highlighted index. setPosition and setValue move that index from outside, and taps on a row move
 * it from inside. Either way, the adapter passes the new index and its level to the
 * IOnItemClickListener, then rebinds the rows so only that row shows the focus background. A level
 * of zero is drawn as an image, and any other level is drawn as its number.
 */
package com.melsatra.insta360one.ui.view.popupwindow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;

import java.util.List;

public class BeautyFilterPopupWindow extends PopupWindow {

    /**
     * Field initializers run after the super constructor returns, so the inflated layout is
     * already the content view when this lookup runs.
     */
    private RecyclerView mRecyclerView = getContentView().findViewById(R.id.popup_beauty_filter_recyclerview);
    private RecyclerAdapter mAdapter;

    public BeautyFilterPopupWindow(List<Integer> imageResIdList, RecyclerAdapter.IOnItemClickListener listener) {
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_beauty_filter, null),
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(imageResIdList, listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The index must lie within the list, because the adapter reads that entry to pass its level
     * to the listener.
     */
    public void setPosition(int position) {
        mAdapter.setPosition(position);
        mRecyclerView.smoothScrollToPosition(position);
    }

    /**
     * Selects the first entry equal to the level and scrolls to it. For levels [0, 1, 2, 3] and
     * level 2, the loop stops at index 2. A level not in the list leaves both selection and scroll
     * unchanged.
     */
    public void setValue(int level) {
        List<Integer> data = mAdapter.getData();
        for (int i = 0; i < data.size(); ++i) {
            if (data.get(i) == level) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Keeps the popup open when the user touches outside it, while its own rows stay tappable. On
     * a popup that is already showing, these flags apply from the next show or update.
     */
    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        private List<Integer> mLevelList;
        private IOnItemClickListener mOnItemClickListener;
        /**
         * Starts at the int default 0, so the constructor's setPosition(0) matches it and neither
         * calls the listener nor rebinds. The first row starts highlighted without a callback.
         */
        private int mPosition;

        public RecyclerAdapter(List<Integer> levelList, IOnItemClickListener listener) {
            mLevelList = levelList;
            mOnItemClickListener = listener;
            setPosition(0);
        }

        public List<Integer> getData() {
            return mLevelList;
        }

        /**
         * A repeat of the current index is ignored, so the listener fires only on a real change.
         * The listener runs before the rows are rebound.
         */
        public void setPosition(int position) {
            if (mPosition != position) {
                mPosition = position;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, mLevelList.get(position));
                }
                notifyDataSetChanged();
            }
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView mImage;
            private TextView mText;

            private MyViewHolder(View itemView) {
                super(itemView);
                mImage = itemView.findViewById(R.id.recyclerview_beauty_filter_item_image);
                mText = itemView.findViewById(R.id.recyclerview_beauty_filter_item_text);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.recyclerview_item_beauty_filter, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            int level = mLevelList.get(position);
            if (level == 0) {
                holder.mText.setVisibility(View.GONE);
                holder.mImage.setVisibility(View.VISIBLE);
            } else {
                holder.mText.setVisibility(View.VISIBLE);
                holder.mText.setText("" + level);
                holder.mImage.setVisibility(View.GONE);
            }
            // Recycled holders keep their old background, so unselected rows must clear it
            // explicitly.
            if (mPosition != position) {
                holder.mText.setBackground(null);
                holder.mImage.setBackground(null);
            } else {
                holder.mText.setBackgroundResource(R.drawable.popup_beauty_filter_focus);
                holder.mImage.setBackgroundResource(R.drawable.popup_beauty_filter_focus);
            }
            holder.mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because the bound position can be stale
                    // after changes. NO_POSITION means the row is no longer laid out, so the tap
                    // is dropped.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        setPosition(position);
                    }
                }
            });
            holder.mImage.setOnClickListener(new View.OnClickListener() {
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
            return mLevelList.size();
        }

        public interface IOnItemClickListener {
            void onItemClick(int position, int level);
        }
    }
}

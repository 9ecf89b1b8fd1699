/*
 * Shows a horizontal strip of integer levels in a popup, with one choice highlighted. The window
 * inflates its layout, attaches the nested adapter to a horizontal RecyclerView, and passes index
 * or value requests on to the adapter. The adapter keeps the single selected index, tells the
 * listener the index and the level stored there on each change, and redraws every row. A tap on a
 * row's text or image goes through the same adapter setPosition path as calls from the window, so
 * the listener hears about both kinds of change.
 */
package com.melsatra.insta360.ui.view.popupwindow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

import java.util.List;

public class BeautyFilterPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    /**
     * The popup is focusable, spans the full width and wraps its content in height; imageResIdList
     * is stored by the adapter as its level list without a copy, so later edits to the caller's
     * list appear on the next refresh.
     */
    public BeautyFilterPopupWindow(List<Integer> imageResIdList, RecyclerAdapter.IOnItemClickListener listener) {
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_beauty_filter, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mRecyclerView = getContentView().findViewById(R.id.popup_beauty_filter_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(imageResIdList, listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Selects by index and scrolls that row into view; if the index is already selected the
     * adapter returns early and the listener is not called, but the scroll still happens.
     */
    public void setPosition(int position) {
        mAdapter.setPosition(position);
        mRecyclerView.smoothScrollToPosition(position);
    }

    /**
     * Selects the first entry equal to value and scrolls to it, e.g. with data [0, 2, 4] a value
     * of 4 matches at index 2; a value not in the list changes nothing. Each entry is unboxed for
     * the comparison because value is an int.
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
     * Outside taps no longer dismiss the popup, and since it is not focusable, key presses such as
     * back go to the window underneath while the rows still take taps.
     */
    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);// 响应home back menu键
        setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        private List<Integer> mLevelList;
        private IOnItemClickListener mOnItemClickListener;
        /**
         * Index of the highlighted row; it starts at 0 by field default.
         */
        private int mPosition;

        public RecyclerAdapter(List<Integer> levelList, IOnItemClickListener listener) {
            mLevelList = levelList;
            mOnItemClickListener = listener;
            // mPosition already holds 0, so this call returns at once: the first row is
            // highlighted without calling the listener.
            setPosition(0);
        }

        public List<Integer> getData() {
            return mLevelList;
        }

        /**
         * Position must be a valid index into the level list, because the listener receives
         * mLevelList.get(position); the listener runs before the refresh, and a repeat of the
         * current index does nothing.
         */
        public void setPosition(int position) {
            if (mPosition == position) {
                return;
            }
            mPosition = position;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, mLevelList.get(position));
            }
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FrameworksApplication.getInstance())
                    .inflate(R.layout.recyclerview_item_beauty_filter, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // A level of 0 is drawn by the image view alone; any other level shows its number as
            // text, e.g. 3 becomes "3".
            int level = mLevelList.get(position);
            if (level == 0) {
                holder.mText.setVisibility(View.GONE);
                holder.mImage.setVisibility(View.VISIBLE);
            } else {
                holder.mText.setVisibility(View.VISIBLE);
                holder.mText.setText(level + "");
                holder.mImage.setVisibility(View.GONE);
            }
            // Only the row at mPosition gets the focus background; the others clear it, since
            // recycled holders keep whatever background their last bind gave them.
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
                    // The adapter position is read at tap time rather than captured at bind, so
                    // the tap still maps to the right row after the list shifts; NO_POSITION means
                    // the holder is detached or awaiting layout, and the tap is dropped.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        setPosition(pos);
                    }
                }
            });
            holder.mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        setPosition(pos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mLevelList.size();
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

        /**
         * Receives the new index and the level stored there whenever the selection changes.
         */
        public interface IOnItemClickListener {

            void onItemClick(int position, int value);
        }

    }

}

/*
 * Shows a full-width popup with a horizontal list of ISO values, where zero or a negative value
 * appears as the localized auto label. The adapter keeps one highlighted index, and a tap or
 * setValue moves it. When the index actually changes, the adapter calls the listener with the
 * index and the Integer. The popup class itself only wires up the list and looks up values for
 * setValue.
 */
package com.melsatra.insta360one.ui.view.popupwindow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;

import java.util.List;

public class ISOPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    public ISOPopupWindow(List<Integer> ISOList, RecyclerAdapter.IOnItemClickListener listener) {
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_iso, null)
                , ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_iso_recyclerview);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));

        mAdapter = new RecyclerAdapter(ISOList, listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Matches by Integer.equals, so a null value matches no entry. The first equal entry is
     * selected and scrolled into view; a missing value leaves the selection as it is.
     */
    public void setValue(Integer value) {
        List<Integer> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).equals(value)) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Makes outside touches leave the popup open: without focus or outside touchability, those
     * events go to the window behind, while the popup still handles its own touches.
     */
    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {
        private List<Integer> mISOList;
        /**
         * Starts at 0, so the first value is highlighted from the start without a callback;
         * setPosition(0) in the constructor therefore does nothing.
         */
        private int mPosition;
        private IOnItemClickListener mOnItemClickListener;

        public RecyclerAdapter(List<Integer> ISOList, IOnItemClickListener listener) {
            mISOList = ISOList;
            mOnItemClickListener = listener;
            setPosition(0);
        }

        public List<Integer> getData() {
            return mISOList;
        }

        /**
         * Does nothing for the current index. Otherwise it stores the index, reports the new value
         * and rebinds all rows so the old and new highlights are redrawn.
         */
        public void setPosition(int position) {
            if (mPosition != position) {
                mPosition = position;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, mISOList.get(position));
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AirApplication.getInstance())
                    .inflate(R.layout.recyclerview_item_iso, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            Integer iso = mISOList.get(position);

            // Values of 0 or below display the auto string instead of a number; for example, 0
            // shows auto and 400 shows 400.
            holder.mText.setText(iso <= 0 ? AirApplication.getInstance().getString(R.string.auto) : String.valueOf(iso));

            // Yellow marks the highlighted row and white the others, set on every bind because
            // holders are reused.
            if (mPosition != position) {
                holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.yellow));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taking the position at click time guards against stale binds; a holder with
                    // no adapter position returns early.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    setPosition(pos);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mISOList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView mText;

            private MyViewHolder(View itemView) {
                super(itemView);
                mText = (TextView) itemView.findViewById(R.id.recyclerview_iso_item_text);
            }
        }

        public interface IOnItemClickListener {
            void onItemClick(int position, Integer iso);
        }
    }

}

/*
 * Shows a full-width, horizontal list of latency values in a popup and reports the one chosen. The
 * constructor inflates the layout and connects a horizontal RecyclerView to the nested adapter.
 * The adapter keeps a single selected index, paints that item yellow and the rest white, and calls
 * the listener each time the index changes, whether from a tap or from setValue. A value of 0 is
 * shown as the localized close text, and any other value is shown in seconds.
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

public class LatencyPopupWindow extends PopupWindow {

    private RecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;

    /**
     * The popup is focusable, full width and as tall as its content, and its layout is inflated
     * with the application context and no parent.
     */
    public LatencyPopupWindow(List<Integer> latencyList, RecyclerAdapter.IOnItemClickListener onItemClickListener) {
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_latency, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_latency_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(latencyList, onItemClickListener);
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Selects the first entry equal to value and scrolls to it. The Integer is unboxed, so the
     * comparison is numeric. If the value is absent, the selection stays as it is. A match at a
     * different index also fires the listener through setPosition.
     */
    public void setValue(int value) {
        List<Integer> latencyList = mAdapter.getData();
        for (int i = 0; i < latencyList.size(); i++) {
            if (latencyList.get(i) == value) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * PopupWindow applies these settings only from the next show or update call, so this has to
     * run before the popup is shown.
     */
    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        private List<Integer> mLatencyList;
        private IOnItemClickListener mOnItemClickListener;
        /**
         * Holds the selected index. It starts at 0, so the constructor's setPosition(0) does
         * nothing and no callback fires when the adapter is created.
         */
        private int mPosition;

        public interface IOnItemClickListener {
            void onItemClick(int position, int latency);
        }

        public RecyclerAdapter(List<Integer> latencyList, IOnItemClickListener onItemClickListener) {
            mLatencyList = latencyList;
            mOnItemClickListener = onItemClickListener;
            setPosition(0);
        }

        public List<Integer> getData() {
            return mLatencyList;
        }

        /**
         * A repeated index is ignored, so the listener and the full rebind run only on a real
         * change. The position must be in range, because its value is read from the list.
         */
        public void setPosition(int position) {
            if (mPosition != position) {
                mPosition = position;
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(position, mLatencyList.get(position));
                notifyDataSetChanged();
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View contentView = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_latency, parent, false);
            return new MyViewHolder(contentView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            int latency = mLatencyList.get(position);
            // Example: 0 shows the close text, and 5 shows "5s".
            if (latency == 0) {
                holder.mText.setText(FrameworksStringUtils.getInstance().getString(R.string.close));
            } else {
                holder.mText.setText(latency + "s");
            }
            if (mPosition != position) {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
            }
            holder.mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at click time instead of the bound one, and skips
                    // NO_POSITION, which means the item is gone or its layout is pending.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION)
                        setPosition(pos);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mLatencyList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView mText;

            private MyViewHolder(View itemView) {
                super(itemView);
                mText = (TextView) itemView.findViewById(R.id.recyclerview_latency_item_text);
            }
        }
    }
}

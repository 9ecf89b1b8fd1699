/*
 * Shows a horizontal, single-selection strip of shutter values in a popup. The nested adapter
 * keeps the selected index, colours it yellow against white, and reports each change to an
 * IOnItemClickListener, whether it comes from a tap or from setValue. Items display and are
 * matched by their mName text, and a tap anywhere on an item row selects it.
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
import com.melsatra.insta360.model.camera.settings.Shutter;

import java.util.List;

public class ShutterPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    public ShutterPopupWindow(List<Shutter> shutterList, RecyclerAdapter.IOnItemClickListener listener) {

        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_shutter, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_shutter_recyclerview);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(shutterList, listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Matches by mName equality, so a separate Shutter object with the same name still selects the
     * listed entry; value and every listed mName must be non-null, and with no match the selection
     * stays as it is.
     */
    public void setValue(Shutter value) {
        List<Shutter> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).mName.equals(value.mName)) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    // 点周围不消失
    public void doNotDisappearWhenTouchOutside() {
        // Outside touches stop dismissing the popup and it no longer takes focus or the back key;
        // call this before showing, since PopupWindow applies these flags on show or update.
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        private List<Shutter> mShutterList;

        private int mPosition;
        private IOnItemClickListener mOnItemClickListener;

        public RecyclerAdapter(List<Shutter> shutterList, IOnItemClickListener listener) {
            mShutterList = shutterList;
            mOnItemClickListener = listener;
            // A no-op because mPosition already defaults to 0, so item 0 is highlighted at start
            // without calling the listener.
            setPosition(0);
        }

        public List<Shutter> getData() {
            return mShutterList;
        }

        /**
         * Skips repeated updates: changing from 0 to 3 reports (3, mShutterList.get(3)) and
         * redraws all rows, while setting 3 again is ignored; position must be a valid index
         * whenever a listener is present.
         */
        public void setPosition(int position) {
            if (mPosition != position) {
                mPosition = position;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, mShutterList.get(position));
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_shutter, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final Shutter shutter = mShutterList.get(position);
            holder.mText.setText(shutter.mName);
            if (mPosition != position) {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
            }

            // The whole row is clickable here; the adapter position is read again at click time,
            // and taps that find NO_POSITION are dropped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    RecyclerAdapter.this.setPosition(pos);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mShutterList.size();
        }

        public interface IOnItemClickListener {
            void onItemClick(int position, Shutter shutter);
        }

        /**
         * The private constructor means only code inside ShutterPopupWindow can create holders.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView mText;

            private MyViewHolder(View itemView) {
                super(itemView);
                mText = (TextView) itemView.findViewById(R.id.recyclerview_shutter_item_text);
            }
        }
    }
}

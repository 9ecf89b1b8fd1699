/*
 * Shows white balance choices as a horizontal strip in a popup, highlighting the selected one and
 * reporting each change to a listener. The nested adapter keeps the selected index. Taps on a row
 * and setValue both go through its setPosition, which notifies the listener and rebinds every row.
 * setValue finds the entry by equals and moves the highlight there, which also triggers the
 * listener when the index changes.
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
import com.melsatra.insta360.model.camera.settings.WB;

import java.util.List;

public class WBPopupWindow extends PopupWindow {

    /**
     * Runs after the super constructor has set the content view, so the lookup finds the inflated
     * RecyclerView.
     */
    private RecyclerView mRecyclerView = getContentView().findViewById(R.id.popup_wb_recyclerview);
    private RecyclerAdapter mAdapter;

    public WBPopupWindow(List<WB> wbList, RecyclerAdapter.IOnItemClickListener listener) {
        super(LayoutInflater.from(FrameworksApplication.getInstance()).
                        inflate(R.layout.popup_wb, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(wbList, listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Uses equals, so an equal WB object from elsewhere still matches. The first match wins, and
     * an unmatched value leaves the selection and scroll unchanged.
     */
    public void setValue(WB value) {
        List<WB> wbList = mAdapter.getData();
        for (int i = 0; i < wbList.size(); i++) {
            if (wbList.get(i).equals(value)) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Disables outside-touch dismissal and focus but keeps the popup touchable, so touching
     * outside does not close it.
     */
    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        private List<WB> mWbList;
        private int mPosition;
        private IOnItemClickListener mOnItemClickListener;

        public interface IOnItemClickListener {
            void onItemClick(int pos, WB wb);
        }

        static class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView mText;
            public ImageView mIvWb;

            private MyViewHolder(View itemView) {
                super(itemView);
                mText = itemView.findViewById(R.id.recyclerview_wb_item_text);
                mIvWb = itemView.findViewById(R.id.recyclerview_wb_item_image);
            }
        }

        public RecyclerAdapter(List<WB> wbList, IOnItemClickListener listener) {
            mWbList = wbList;
            mOnItemClickListener = listener;
            // mPosition is already 0, so this returns without calling the listener.
            setPosition(0);
        }

        public List<WB> getData() {
            return mWbList;
        }

        /**
         * Returns early when pos is already selected, so repeated taps give no callback. Otherwise
         * it stores pos, passes the WB at that index to the listener and rebinds all rows so both
         * the old and the new highlight redraw.
         */
        public void setPosition(int pos) {
            if (mPosition == pos)
                return;

            mPosition = pos;
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(pos, mWbList.get(pos));
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(FrameworksApplication.getInstance()).
                    inflate(R.layout.recyclerview_item_wb, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            WB wb = mWbList.get(position);
            holder.mText.setText(FrameworksApplication.getInstance().getText(wb.mNameResId));
            // The selected row gets yellow text and the enabled icon; every other row gets white
            // text and the disabled icon. Both branches set both views because a recycled holder
            // keeps whatever an earlier bind left.
            if (mPosition != position) {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
                holder.mIvWb.setImageDrawable(FrameworksApplication.getInstance().getResources().getDrawable(wb.mIconResIdDisabled));
            } else {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
                holder.mIvWb.setImageDrawable(FrameworksApplication.getInstance().getResources().getDrawable(wb.mIconResIdEnabled));
            }

            // Reads getAdapterPosition at tap time instead of the bound position and skips
            // NO_POSITION, when the holder has no current adapter position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION)
                        return;
                    setPosition(pos);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mWbList.size();
        }
    }
}

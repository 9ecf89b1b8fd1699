/*
 * Shows white-balance choices in a horizontal popup strip and reports selection changes. The
 * nested adapter keeps the selected index. Every change made through its setPosition calls the
 * listener and rebinds the rows, so the highlighted text color and icon move to the new item.
 * setValue syncs the selection from code, and a tap on an item changes it from the UI; both go
 * through the same single path.
 */
package com.melsatra.insta360one.ui.view.popupwindow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.camera.settings.WB;

import java.util.List;

public class WBPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    public WBPopupWindow(List<WB> wbList, RecyclerAdapter.IOnItemClickListener l) {
        // Full width, wrapped height and focusable set to true; doNotDisappearWhenTouchOutside can
        // turn focus off afterwards.
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_wb, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_wb_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(wbList, l);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void setValue(WB value) {
        List<WB> dataList = mAdapter.getData();
        for (int i = 0; i < dataList.size(); i++) {
            // Compares with equals, so an equal but separate WB instance still selects the
            // matching item. Without a match, the selection and the scroll are left unchanged.
            if (dataList.get(i).equals(value)) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    public void doNotDisappearWhenTouchOutside() {
        // 让popupwindow在点击外部区域时不消失
        setOutsideTouchable(false);
        // Undoes the focusable flag set in the constructor, so the window beneath keeps input
        // focus while the popup stays open.
        setFocusable(false);
        setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        private List<WB> mWbList;
        private IOnItemClickListener mOnItemClickListener;
        /**
         * Index of the highlighted item; defaults to 0, so the first item starts highlighted.
         */
        private int mPosition;

        public RecyclerAdapter(List<WB> wbList, IOnItemClickListener l) {
            mWbList = wbList;
            mOnItemClickListener = l;
            // mPosition is already 0, so this does nothing: item 0 starts highlighted without the
            // listener being called.
            setPosition(0);
        }

        public List<WB> getData() {
            return mWbList;
        }

        public void setPosition(int position) {
            // Re-selecting the current index is a no-op. Any other index fires the listener,
            // whether the change came from a tap or from setValue, then rebinds every row.
            if (mPosition != position) {
                mPosition = position;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, mWbList.get(position));
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public WBPopupWindow.RecyclerAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            LayoutInflater inflater = LayoutInflater.from(AirApplication.getInstance());
            View view = inflater.inflate(R.layout.recyclerview_item_wb, parent, false);
            MyViewHolder viewHolder = new MyViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            WB wb = mWbList.get(position);
            holder.mText.setText(AirApplication.getInstance().getText(wb.mNameResId));
            // Rows that are not selected get white text and the disabled icon; the selected row
            // gets yellow text and the enabled icon.
            if (mPosition != position) {
                holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.white));
                holder.mIvWb.setImageDrawable(AirApplication.getInstance().getResources().getDrawable(wb.mIconResIdDisabled));
            } else {
                holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.yellow));
                holder.mIvWb.setImageDrawable(AirApplication.getInstance().getResources().getDrawable(wb.mIconResIdEnabled));
            }
           // The whole row is the tap target. The live adapter position is read at click time
           // because the bound position can be out of date.
           holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    setPosition(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mWbList.size();
        }

        static class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView mText;
            public ImageView mIvWb;

            private MyViewHolder(View itemView) {
                super(itemView);
                mText = (TextView) itemView.findViewById(R.id.recyclerview_wb_item_text);
                mIvWb = (ImageView) itemView.findViewById(R.id.recyclerview_wb_item_image);
            }
        }

        public interface IOnItemClickListener {
            /**
             * Receives the new index and the WB at that index after each real selection change.
             */
            void onItemClick(int position, WB wb);
        }

    }

}

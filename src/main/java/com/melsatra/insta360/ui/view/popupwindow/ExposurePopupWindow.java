/*
 * Shows a full-width popup with a horizontal row of Exposure choices, each drawn with its name and
 * an icon that switches between enabled and disabled art for the selected row. RecyclerAdapter
 * keeps the selected index. Taps and setValue both pass through setPosition, which reports the new
 * index and Exposure to the listener and redraws the rows.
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
import com.melsatra.insta360.model.camera.settings.Exposure;

import java.util.List;

public class ExposurePopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    public ExposurePopupWindow(List<Exposure> exposureList, RecyclerAdapter.IOnItemClickListener listener) {
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_exposure, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_exposure_recyclerview);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(exposureList, listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Selects the first entry that Exposure.equals reports equal to value, tells the listener
     * unless that entry is already selected, and scrolls to it. With no match, the selection and
     * scroll stay as they are.
     */
    public void setValue(Exposure value) {
        List<Exposure> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).equals(value)) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                return;
            }
        }
    }

    /**
     * Keeps the popup open on outside taps by dropping focus and outside-touch handling while its
     * rows stay tappable; this applies on the next show or update().
     */
    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        private List<Exposure> mExposureList;
        private int mPosition;
        private IOnItemClickListener mOnItemClickListener;

        public RecyclerAdapter(List<Exposure> exposureList, IOnItemClickListener listener) {
            mExposureList = exposureList;
            mOnItemClickListener = listener;
            // Does nothing, since mPosition starts at 0: the first entry is highlighted without a
            // callback, and an empty list is never indexed here.
            setPosition(0);
        }

        public List<Exposure> getData() {
            return mExposureList;
        }

        public void setPosition(int position) {
            // Skipping an unchanged index means tapping the selected item sends no callback.
            // position must be a valid list index, or get throws.
            if (mPosition != position) {
                mPosition = position;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, mExposureList.get(position));
                }
                // Rebinds every row, because both the old and new selection change color and icon.
                notifyDataSetChanged();
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_exposure, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            Exposure exposure = mExposureList.get(position);
            holder.mText.setText(FrameworksApplication.getInstance().getText(exposure.mNameResId));

            if (mPosition != position) {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
                holder.mIvExposure.setImageDrawable(FrameworksApplication.getInstance().getResources().getDrawable(exposure.mIconResIdDisabled));
            } else {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
                holder.mIvExposure.setImageDrawable(FrameworksApplication.getInstance().getResources().getDrawable(exposure.mIconResIdEnabled));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the live adapter position so a recycled or removed row cannot select
                    // the wrong item; NO_POSITION taps are ignored.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        setPosition(pos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mExposureList.size();
        }

        public interface IOnItemClickListener {
            void onItemClick(int position, Exposure value);
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView mText;
            public ImageView mIvExposure;

            private MyViewHolder(View itemView) {
                super(itemView);
                mText = (TextView) itemView.findViewById(R.id.recyclerview_exposure_item_text);
                mIvExposure = (ImageView) itemView.findViewById(R.id.recyclerview_exposure_item_image);
            }
        }

    }
}

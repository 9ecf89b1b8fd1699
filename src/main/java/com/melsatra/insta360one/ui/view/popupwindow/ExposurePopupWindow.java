/*
 * Shows a full-width popup with a horizontal list of Exposure choices, each drawn with its name
 * and an enabled or disabled icon. A tap on a row, or a call to setValue, moves the adapter's
 * single selection and sends (index, Exposure) to the IOnItemClickListener. The adapter then
 * redraws the list to move the highlight. The listener is therefore told about programmatic
 * selections as well as taps.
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
import com.melsatra.insta360one.model.camera.settings.Exposure;

import java.util.List;

public class ExposurePopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    public ExposurePopupWindow(List<Exposure> exposureList, RecyclerAdapter.IOnItemClickListener listener) {
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_exposure, null)
                , ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_exposure_recyclerview);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));

        mAdapter = new RecyclerAdapter(exposureList, listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Selects the first entry that equals value by Exposure.equals and scrolls to it; with no
     * match nothing changes. Choosing the entry that is already highlighted does not notify the
     * listener.
     */
    public void setValue(Exposure value) {
        List<Exposure> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).equals(value)) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Leaves the popup open on outside touches: it stops taking focus and outside events, which
     * then reach the window behind it, while touches on the popup itself still work.
     */
    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {
        private List<Exposure> mExposureList;
        /**
         * Highlighted row. It begins at 0, which is why setPosition(0) in the constructor does
         * nothing and the first entry is highlighted without a callback.
         */
        private int mPosition;
        private IOnItemClickListener mOnItemClickListener;

        public RecyclerAdapter(List<Exposure> exposureList, IOnItemClickListener listener) {
            mExposureList = exposureList;
            mOnItemClickListener = listener;
            setPosition(0);
        }

        public List<Exposure> getData() {
            return mExposureList;
        }

        /**
         * Only a real change notifies and refreshes. notifyDataSetChanged rebinds all rows because
         * both the old and the new highlighted row must be redrawn. An index outside the list
         * makes get throw.
         */
        public void setPosition(int position) {
            if (mPosition != position) {
                mPosition = position;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, mExposureList.get(position));
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AirApplication.getInstance())
                    .inflate(R.layout.recyclerview_item_exposure, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            Exposure exposure = mExposureList.get(position);

            holder.mText.setText(AirApplication.getInstance().getText(exposure.mNameResId));

            // The selected row gets yellow text and the enabled icon; all others get white text
            // and the disabled icon. Both branches are set because recycled holders keep their
            // previous styling.
            if (mPosition != position) {
                holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.white));
                holder.mIvExposure.setImageDrawable(AirApplication.getInstance().getResources().getDrawable(exposure.mIconResIdDisabled));
            } else {
                holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.yellow));
                holder.mIvExposure.setImageDrawable(AirApplication.getInstance().getResources().getDrawable(exposure.mIconResIdEnabled));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when clicked, not when bound, so later inserts or moves
                    // do not select the wrong entry; clicks with NO_POSITION are ignored.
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

        class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView mIvExposure;
            public TextView mText;

            private MyViewHolder(View itemView) {
                super(itemView);
                mText = (TextView) itemView.findViewById(R.id.recyclerview_exposure_item_text);
                mIvExposure = (ImageView) itemView.findViewById(R.id.recyclerview_exposure_item_image);
            }
        }

        public interface IOnItemClickListener {
            void onItemClick(int position, Exposure exposure);
        }
    }
}

/*
 * Shows a horizontal, single-selection strip of capture resolutions in a popup. The nested adapter
 * owns the selected index, draws the selected item yellow and the others white, and reports each
 * change of selection to an IOnItemClickListener. That report comes both from a tap and from
 * setPosition or setValue on the popup. Labels come from each resolution's getCustomizedName for
 * the capture mode and platform given at construction.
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
import com.melsatra.insta360.model.camera.settings.CaptureResolution;
import com.melsatra.insta360.model.manager.AirCaptureManager;

import java.util.List;

public class ResolutionPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    public ResolutionPopupWindow(List<CaptureResolution> resolutionList, RecyclerAdapter.IOnItemClickListener listener, AirCaptureManager.CaptureMode captureMode, int platform) {

        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_record_resolution, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_record_resolution_recyclerview);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(resolutionList, listener, captureMode, platform);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * position must be a valid index when a listener is set, because the adapter reads that
     * element to report it; selecting the index that is already selected neither notifies nor
     * redraws, but the list still scrolls to it.
     */
    public void setPosition(int position) {
        mAdapter.setPosition(position);
        mRecyclerView.smoothScrollToPosition(position);
    }

    /**
     * Matches by reference (==), not equals, so value must be the very object held in the list;
     * the first match wins, and an unmatched value leaves the selection unchanged.
     */
    public void setValue(CaptureResolution value) {
        List<CaptureResolution> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) == value) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    // 点周围不消失
    public void doNotDisappearWhenTouchOutside() {
        // Without focus the popup also stops taking key events such as back, so the owner must
        // dismiss it; PopupWindow applies these flags on the next show or update call.
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        private List<CaptureResolution> mResolutionList;

        private int mPosition;
        private IOnItemClickListener mOnItemClickListener;
        private AirCaptureManager.CaptureMode mCaptureMode;
        private int mPlatform;

        public RecyclerAdapter(List<CaptureResolution> resolutionList, IOnItemClickListener listener, AirCaptureManager.CaptureMode captureMode, int platform) {
            mResolutionList = resolutionList;
            mOnItemClickListener = listener;
            // mPosition is still 0 here, so this call hits the unchanged guard: item 0 starts
            // highlighted with no listener callback and no redraw.
            setPosition(0);
            mCaptureMode = captureMode;
            mPlatform = platform;
        }

        public List<CaptureResolution> getData() {
            return mResolutionList;
        }

        /**
         * Only a real change notifies: moving from 2 to 5 calls onItemClick(5, list.get(5)) and
         * rebinds every row so both the old and the new item recolour, while tapping 5 again does
         * nothing.
         */
        public void setPosition(int position) {
            if (mPosition != position) {
                mPosition = position;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, mResolutionList.get(position));
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_record_resolution, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.mText.setText(mResolutionList.get(position).getCustomizedName(mCaptureMode, mPlatform));
            if (mPosition != position) {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
            }

            holder.mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's current adapter position instead of the bound one, which
                    // can be stale after recycling; NO_POSITION means the item is being removed or
                    // not yet laid out, so the tap is dropped.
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
            return mResolutionList.size();
        }

        public interface IOnItemClickListener {
            void onItemClick(int position, CaptureResolution resolution);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView mText;

            public MyViewHolder(View itemView) {
                super(itemView);
                mText = (TextView) itemView.findViewById(R.id.recyclerview_record_resolution_item_text);
            }
        }
    }
}

/*
 * Backs a RecyclerView list of scanned BLE devices, each wrapped in a BleDeviceItem that pairs a
 * ScanResult with a connection status. The caller supplies the list through setDatas. Binding
 * shows the device name, plus a connected icon for CONNECTED items. Taps go to an optional
 * OnBleItemClickListener with the position and item. setConnected leaves at most one item
 * CONNECTED and redraws the list, and isConnected reports whether any item holds that status.
 */
package com.melsatra.insta360.mvp.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.clj.fastble.data.ScanResult;

import java.util.ArrayList;
import java.util.List;

public class BleConnectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static enum ConnectStatus {
        UNCONNECTED, CONNECTTING, CONNECTED
    }

    public static class BleDeviceItem {

        public ScanResult mScanResult;
        public ConnectStatus mConnectStatus;

        /**
         * New items start UNCONNECTED; within this class only setConnected changes the status.
         */
        public BleDeviceItem(ScanResult scanResult) {
            mScanResult = scanResult;
            mConnectStatus = ConnectStatus.UNCONNECTED;
        }
    }

    private List<BleDeviceItem> mDatas;
    private OnBleItemClickListener mOnBleItemClickListener;

    /**
     * A null list is replaced by an empty one, so getItemCount and binding read a list. This does
     * not call notifyDataSetChanged, so the caller refreshes the view.
     */
    public void setDatas(List<BleDeviceItem> datas) {
        this.mDatas = datas == null ? new ArrayList<BleDeviceItem>() : datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BleDeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_ble_device, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((BleDeviceViewHolder) holder).mTvName.setText(mDatas.get(position).mScanResult.getDevice().getName());
        if (mDatas.get(position).mConnectStatus == ConnectStatus.CONNECTED) {
            ((BleDeviceViewHolder) holder).mIvConnected.setVisibility(View.VISIBLE);
        } else {
            ((BleDeviceViewHolder) holder).mIvConnected.setVisibility(View.INVISIBLE);
        }
        ((BleDeviceViewHolder) holder).mItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnBleItemClickListener != null) {
                    // The position is read when the tap happens, not when the row was bound, so
                    // the reported item follows later inserts or moves.
                    mOnBleItemClickListener.onItemClick(holder.getAdapterPosition(), mDatas.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Marks the item at position CONNECTED and every other item UNCONNECTED, then redraws the
     * whole list. For example, position 2 in a list of 4 leaves items 0, 1 and 3 unconnected; a
     * position outside the list clears them all.
     */
    public void setConnected(int position) {
        for (int i = 0; i < mDatas.size(); i++) {
            if (i == position) {
                mDatas.get(i).mConnectStatus = ConnectStatus.CONNECTED;
            } else {
                mDatas.get(i).mConnectStatus = ConnectStatus.UNCONNECTED;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Stops at the first CONNECTED item; an empty list gives false.
     */
    public boolean isConnected() {
        boolean isConnected = false;
        for (int i = 0; i < mDatas.size(); i++) {
            isConnected = (mDatas.get(i).mConnectStatus == ConnectStatus.CONNECTED);
            if (isConnected) {
                break;
            }
        }
        return isConnected;
    }

    class BleDeviceViewHolder extends RecyclerView.ViewHolder {

        private View mItemView;
        TextView mTvName;
        ImageView mIvConnected;

        private BleDeviceViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            mTvName = (TextView) itemView.findViewById(R.id.ble_device_name);
            mIvConnected = (ImageView) itemView.findViewById(R.id.ble_device_connected);
        }
    }

    public void setOnBleItemClickListener(OnBleItemClickListener onBleItemClickListener) {
        this.mOnBleItemClickListener = onBleItemClickListener;
    }

    public interface OnBleItemClickListener {
        void onItemClick(int position, BleDeviceItem item);
    }

}

/*
 * Recycler adapter for the Bluetooth remote list. Each row shows a scanned peripheral's name and
 * forwards clicks with the row's position and item to one listener. Each item keeps its own
 * connection status, which setConnected sets for the whole list and isConnected checks.
 */
package com.melsatra.insta360.ui.setting;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.onecamera.cameranotification.BTPeripheral;

import java.util.ArrayList;
import java.util.List;

public class SettingBleRemoteControlAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<BleRemoteDeviceItem> mDatas;
    private OnBleItemClickListener mOnBleItemClickListener;

    /**
     * Stores the caller's list itself, not a copy, so later changes to it appear after a notify;
     * null becomes an empty list so getItemCount never sees null.
     */
    public void setDatas(List<BleRemoteDeviceItem> datas) {
        if (datas == null) {
            datas = new ArrayList<>();
        }
        this.mDatas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new BleDeviceViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_item_ble_remote_device, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((BleDeviceViewHolder) holder).mTvName.setText(mDatas.get(position).mBTPeripheral.name);
        ((BleDeviceViewHolder) holder).mItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBleItemClickListener != null) {
                    mOnBleItemClickListener
                            .onItemClick(holder.getAdapterPosition(), mDatas.get(holder.getAdapterPosition()));
                }
            }

        });

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Sets exactly one row to CONNECTED and all others to UNCONNECTED, then redraws; for example,
     * position 1 in a list of 3 gives UNCONNECTED, CONNECTED, UNCONNECTED, while -1 or any
     * out-of-range value leaves all UNCONNECTED.
     */
    public void setConnected(int position) {
        for (int i = 0; i < mDatas.size(); i++) {
            if (i == position) {
                mDatas.get(i).mConnectStatus = ConnectStatus.CONNECTED;
            } else {
                mDatas.get(i).mConnectStatus = ConnectStatus.UNCONNECTED;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * True if any item is CONNECTED; an item whose status was never set holds null and counts as
     * not connected.
     */
    public boolean isConnected() {
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).mConnectStatus == ConnectStatus.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    public void setOnBleItemClickListener(OnBleItemClickListener onBleItemClickListener) {
        this.mOnBleItemClickListener = onBleItemClickListener;
    }

    public interface OnBleItemClickListener {

        void onItemClick(int position, BleRemoteDeviceItem bleRemoteDeviceItem);
    }

    public static class BleRemoteDeviceItem {

        public BTPeripheral mBTPeripheral;

        /**
         * Null until setConnected runs, since the constructor sets only the peripheral.
         */
        public ConnectStatus mConnectStatus;

        public BleRemoteDeviceItem(BTPeripheral btPeripheral) {
            mBTPeripheral = btPeripheral;
        }
    }

    public enum ConnectStatus {
        UNCONNECTED, CONNECTTING, CONNECTED;
    }

    class BleDeviceViewHolder extends RecyclerView.ViewHolder {

        TextView mTvName;

        ImageView mIvConnected;

        private View mItemView;

        private BleDeviceViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            mTvName = (TextView) itemView.findViewById(R.id.ble_remote_device_name);
            mIvConnected = (ImageView) itemView.findViewById(R.id.ble_remote_device_connected);
        }
    }
}

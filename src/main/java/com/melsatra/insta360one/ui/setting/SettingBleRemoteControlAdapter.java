/*
 * RecyclerView adapter that shows one row per Bluetooth peripheral, labelled with the peripheral's
 * name, and reports row taps to a single listener. The item list is held by reference, so the
 * owner may change it and then notify the adapter. Connection state lives on each item, and
 * setConnected sets it for all items at once.
 */
package com.melsatra.insta360one.ui.setting;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.onecamera.cameranotification.BTPeripheral;

import java.util.ArrayList;
import java.util.List;

public class SettingBleRemoteControlAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public enum ConnectStatus{
        UNCONNECTED,
        CONNECTTING,
        CONNECTED
    }

    /**
     * One list entry: a peripheral plus its connect status, which stays null until setConnected
     * runs.
     */
    public static class BleRemoteDeviceItem{
        public ConnectStatus mConnectStatus;
        public BTPeripheral mBTPeripheral;

        public BleRemoteDeviceItem(BTPeripheral btPeripheral){
            mBTPeripheral = btPeripheral;
        }
    }

    public interface OnBleItemClickListener {
        void onItemClick(int position, BleRemoteDeviceItem bleRemoteDeviceItem);
    }

    class BleDeviceViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.ble_remote_device_name) TextView mTvName;
        @Bind(R.id.ble_remote_device_connected) ImageView mIvConnected;

        private View mItemView;

        private BleDeviceViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }

    private List<BleRemoteDeviceItem> mDatas;
    private OnBleItemClickListener mOnBleItemClickListener;

    public void setDatas(List<BleRemoteDeviceItem> datas) {
        // A null argument becomes an empty list, so the code below never sees null after this
        // call. setDatas must run before the adapter is attached, because mDatas starts null and
        // getItemCount reads it.
        mDatas = datas == null ? new ArrayList<BleRemoteDeviceItem>() : datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BleDeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_ble_remote_device, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((BleDeviceViewHolder) holder).mTvName.setText(mDatas.get(position).mBTPeripheral.name);
        ((BleDeviceViewHolder) holder).mItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBleItemClickListener!= null){
                    // The position is read again at click time rather than taken from the bound
                    // position, so a tap still maps to the right item if the list has shifted
                    // without a rebind.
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
     * Marks the item at position as CONNECTED and every other item as UNCONNECTED, then refreshes
     * all rows. For example, -1 or any index outside 0..size-1 leaves every item UNCONNECTED.
     */
    public void setConnected(int position){
        for (int i = 0; i < mDatas.size(); i++){
            if (i == position){
                mDatas.get(i).mConnectStatus = ConnectStatus.CONNECTED;
            }else {
                mDatas.get(i).mConnectStatus = ConnectStatus.UNCONNECTED;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true as soon as any item is CONNECTED. Items whose status is still null count as not
     * connected, and an empty list gives false.
     */
    public boolean isConnected(){
        for (int i = 0; i < mDatas.size(); i++){
            if (mDatas.get(i).mConnectStatus == ConnectStatus.CONNECTED){
                return true;
            }
        }
        return false;
    }

    public void setOnBleItemClickListener(OnBleItemClickListener onBleItemClickListener) {
        this.mOnBleItemClickListener = onBleItemClickListener;
    }
}

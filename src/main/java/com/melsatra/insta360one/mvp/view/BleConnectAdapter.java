/*
 * Lists scanned Bluetooth LE devices as RecyclerView rows, each showing the device name and a
 * connected icon, and reports row taps to an optional listener. Each row is a BleDeviceItem that
 * pairs a ScanResult with a ConnectStatus. setConnected rewrites every item's status so that at
 * most one is CONNECTED and then redraws the list, while isConnected scans for such an item.
 * setDatas must run before the adapter is used, because the list starts null and getItemCount
 * reads its size.
 */
package com.melsatra.insta360one.mvp.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.clj.fastble.data.ScanResult;

import java.util.ArrayList;
import java.util.List;

public class BleConnectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnBleItemClickListener mOnBleItemClickListener;
    private List<BleDeviceItem> mDatas;


    /**
     * A null list becomes an empty one. The adapter is not notified here, so callers refresh it
     * themselves if it is already shown.
     */
    public void setDatas(List<BleDeviceItem> datas) {
        mDatas = datas == null ? new ArrayList<BleDeviceItem>() : datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BleDeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_ble_device, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        ((BleDeviceViewHolder) holder).mTvName.setText(mDatas.get(position).mScanResult.getDevice().getName());
        // Only CONNECTED shows the icon. CONNECTTING and UNCONNECTED hide it with INVISIBLE, which
        // keeps its layout space.
        if(mDatas.get(position).mConnectStatus == ConnectStatus.CONNECTED){
            ((BleDeviceViewHolder) holder).mIvConnected.setVisibility(View.VISIBLE);
        }else{
            ((BleDeviceViewHolder) holder).mIvConnected.setVisibility(View.INVISIBLE);
        }

        ((BleDeviceViewHolder) holder).mItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBleItemClickListener != null) {
                    // The position is read when the click happens, through getAdapterPosition, so
                    // the item passed matches where the row sits now rather than where it was
                    // bound.
                    mOnBleItemClickListener.onItemClick(holder.getAdapterPosition(), mDatas.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class BleDeviceViewHolder extends RecyclerView.ViewHolder {

        private View mItemView;

        private BleDeviceViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            // Fills mIvConnected and mTvName through the holder's binder; the fields are not
            // private so the binder can assign them.
            ButterKnife.bind(this, itemView);
        }

        @Bind(R.id.ble_device_connected)
        ImageView mIvConnected;
        @Bind(R.id.ble_device_name)
        TextView mTvName;
    }

    /**
     * For example, with three items and position 1, items 0 and 2 become UNCONNECTED and item 1
     * becomes CONNECTED. An out-of-range position leaves every item UNCONNECTED.
     */
    public void setConnected(int position){
        for(int i = 0;i<mDatas.size();i++){
            if(i == position){
                mDatas.get(i).mConnectStatus = ConnectStatus.CONNECTED;
            }else{
                mDatas.get(i).mConnectStatus = ConnectStatus.UNCONNECTED;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * True as soon as any item is CONNECTED. An empty list, or items that are only CONNECTTING,
     * give false.
     */
    public boolean isConnected(){
        for(int i = 0;i<mDatas.size();i++){
            if(mDatas.get(i).mConnectStatus == ConnectStatus.CONNECTED){
                return true;
            }
        }
        return false;
    }

    public void setOnBleItemClickListener(OnBleItemClickListener onBleItemClickListener) {
        this.mOnBleItemClickListener = onBleItemClickListener;
    }

    public interface OnBleItemClickListener {
        void onItemClick(int position, BleDeviceItem item);
    }

    /**
     * New items start UNCONNECTED, and their public fields are changed in place by setConnected.
     */
    public static class BleDeviceItem{

        public BleDeviceItem(ScanResult scanResult){
            mScanResult = scanResult;
            mConnectStatus = ConnectStatus.UNCONNECTED;
        }

        public ScanResult mScanResult;
        public ConnectStatus mConnectStatus;
    }

    public enum ConnectStatus {
        UNCONNECTED,   // 未连接
        CONNECTTING,     // 正正在连接中
        CONNECTED      // 已连接
    }
}

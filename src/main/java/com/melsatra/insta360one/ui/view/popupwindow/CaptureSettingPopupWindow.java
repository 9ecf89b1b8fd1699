/*
 * Shows capture settings as a horizontal list of icon and label items in a popup. The caller
 * supplies items through update, and each tap is reported to the IOnItemClickListener with the
 * item and whether it is now selected. Special settings keep their own on/off flag in their
 * CaptureSettingItem. Ordinary settings share one selected index in the adapter, so at most one
 * ordinary item is highlighted. Dismissing the window clears that index, so ordinary selection
 * does not survive reopening.
 */
package com.melsatra.insta360one.ui.view.popupwindow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.camera.settings.CaptureSetting;

import java.util.List;

public class CaptureSettingPopupWindow extends PopupWindow {

    /**
     * Field initializers run after the super constructor, so the inflated layout is already
     * available here.
     */
    private RecyclerView mRecyclerView = getContentView().findViewById(R.id.popup_capture_setting_recyclerview);
    private RecyclerAdapter mAdapter;

    public CaptureSettingPopupWindow(RecyclerAdapter.IOnItemClickListener listener) {
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_capture_setting, null),
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Replaces the whole list. This must run before the list is first laid out, because the
     * adapter starts with no list and getItemCount reads its size.
     */
    public void update(List<CaptureSettingItem> captureSettingItemList) {
        mAdapter.update(captureSettingItemList);
    }

    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    @Override
    public void dismiss() {
        // Resetting to -1 and rebinding means the popup reopens with no ordinary item highlighted.
        // Special items keep their own flags.
        mAdapter.mPosition = -1;
        mAdapter.notifyDataSetChanged();
        super.dismiss();
    }

    /**
     * One row of the list. The setting supplies the icons and the special flag, mText is the
     * label, and mIsSpecialItemSelected is the on/off state used only for special settings. The
     * adapter flips that state in place, so the caller's item object sees the change.
     */
    public static class CaptureSettingItem {
        public CaptureSetting mCaptureSetting;
        public boolean mIsSpecialItemSelected;
        public String mText;

        public CaptureSettingItem(CaptureSetting captureSetting, boolean isSpecialItemSelected, String text) {
            mCaptureSetting = captureSetting;
            mIsSpecialItemSelected = isSpecialItemSelected;
            mText = text;
        }
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        private List<CaptureSettingItem> mCaptureSettingItemList;
        private IOnItemClickListener mOnItemClickListener;
        /**
         * Index of the selected ordinary item, or -1 for none. Special items neither read nor set
         * it, apart from clearing it when tapped.
         */
        private int mPosition;

        public RecyclerAdapter(IOnItemClickListener listener) {
            mOnItemClickListener = listener;
            mPosition = -1;
        }

        public void update(List<CaptureSettingItem> captureSettingItemList) {
            mCaptureSettingItemList = captureSettingItemList;
            notifyDataSetChanged();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout mLayout;
            public ImageView mImage;
            public TextView mText;

            public MyViewHolder(View itemView) {
                super(itemView);
                mLayout = itemView.findViewById(R.id.recyclerview_capture_setting_item_layout);
                mImage = itemView.findViewById(R.id.recyclerview_capture_setting_item_image);
                mText = itemView.findViewById(R.id.recyclerview_capture_setting_item_text);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.recyclerview_item_capture_setting, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            CaptureSettingItem captureSettingItem = mCaptureSettingItemList.get(position);
            holder.mText.setText(captureSettingItem.mText);
            // Special items are drawn from their own flag. Ordinary items are highlighted only
            // when their index equals mPosition.
            if (captureSettingItem.mCaptureSetting.isSpecial()) {
                if (captureSettingItem.mIsSpecialItemSelected) {
                    holder.mImage.setImageResource(captureSettingItem.mCaptureSetting.getImageSelectedResId());
                    holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.yellow));
                } else {
                    holder.mImage.setImageResource(captureSettingItem.mCaptureSetting.getImageUnSelectedResId());
                    holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.white));
                }
            } else {
                if (position == mPosition) {
                    holder.mImage.setImageResource(captureSettingItem.mCaptureSetting.getImageSelectedResId());
                    holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.yellow));
                } else {
                    holder.mImage.setImageResource(captureSettingItem.mCaptureSetting.getImageUnSelectedResId());
                    holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.white));
                }
            }
            holder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // A special tap clears any ordinary selection, flips this item's flag and
                    // reports the new flag.
                    if (captureSettingItem.mCaptureSetting.isSpecial()) {
                        mPosition = -1;
                        captureSettingItem.mIsSpecialItemSelected = !captureSettingItem.mIsSpecialItemSelected;
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(position, mCaptureSettingItemList.get(position), captureSettingItem.mIsSpecialItemSelected);
                        }
                    } else {
                        // Ordinary taps toggle. With mPosition 2, tapping row 2 sets it to -1 and
                        // reports false, while tapping row 3 sets it to 3 and reports true.
                        if (mPosition == position) {
                            mPosition = -1;
                        } else {
                            mPosition = position;
                        }
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(position, mCaptureSettingItemList.get(position), mPosition == position);
                        }
                    }
                    // Every row is rebound because a tap can change two rows at once: the one
                    // losing the highlight and the one gaining it.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCaptureSettingItemList.size();
        }

        public interface IOnItemClickListener {
            /**
             * isSelected is the item's new state after the tap. For special items it is their
             * flipped flag, and for ordinary items it is whether they now hold the selection.
             */
            void onItemClick(int position, CaptureSettingItem captureSettingItem, boolean isSelected);
        }
    }
}

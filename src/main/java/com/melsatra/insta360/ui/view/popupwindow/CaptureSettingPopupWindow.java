/*
 * Shows a horizontal row of capture settings in a popup, where ordinary items work as a single
 * choice and special items work as independent on/off toggles. The caller supplies items through
 * update, and the nested adapter draws each one with its selected or unselected image and a yellow
 * or white label. A tap changes either the shared index mPosition or the item's own flag, reports
 * the position, item and new selected state to the listener, and refreshes all rows. Dismissing
 * clears the single choice so it is not highlighted at the next show, while special-item flags
 * stay as they are.
 */
package com.melsatra.insta360.ui.view.popupwindow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.model.camera.settings.CaptureSetting;

import java.util.List;

public class CaptureSettingPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    /**
     * The adapter starts with no list, so update must run before the RecyclerView lays out rows,
     * because getItemCount reads the list's size.
     */
    public CaptureSettingPopupWindow(RecyclerAdapter.IOnItemClickListener listener) {
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_capture_setting, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mRecyclerView = getContentView().findViewById(R.id.popup_capture_setting_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Replaces the list by reference and redraws everything; the selected index is kept, so it now
     * points at whatever item sits at that index in the new list.
     */
    public void update(List<CaptureSettingItem> captureSettingItemList) {
        mAdapter.update(captureSettingItemList);
    }

    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);// 响应home back menu键
        setTouchable(true);
    }

    /**
     * Clears the single-choice selection before dismissing; special items keep their
     * mIsSpecialItemSelected flags.
     */
    @Override
    public void dismiss() {
        mAdapter.mPosition = -1;
        mAdapter.notifyDataSetChanged();
        super.dismiss();
    }

    /**
     * One row: the setting it stands for, an on/off state used only when that setting is special,
     * and its label.
     */
    public static class CaptureSettingItem {

        public CaptureSetting mCaptureSetting;
        /**
         * The adapter changes this in place when the item is tapped, so the caller's object holds
         * the new state.
         */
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
         * Index of the selected ordinary item, or -1 when none is selected; special items never
         * set it to their own index.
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

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_capture_setting, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Captured as final for the click listener below, which changes this same object.
            final CaptureSettingItem captureSettingItem = mCaptureSettingItemList.get(position);
            holder.mText.setText(captureSettingItem.mText);
            // 特殊 item
            if (captureSettingItem.mCaptureSetting.isSpecial()) {
                if (captureSettingItem.mIsSpecialItemSelected) { // 开启
                    holder.mImage.setImageResource(captureSettingItem.mCaptureSetting.getImageSelectedResId());
                    holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
                } else { // 关闭
                    holder.mImage.setImageResource(captureSettingItem.mCaptureSetting.getImageUnSelectedResId());
                    holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
                }
            } else { // 可选择的 item
                // An ordinary item is highlighted only when it sits at mPosition, so at most one
                // ordinary item is yellow at a time.
                if (position == mPosition) {
                    holder.mImage.setImageResource(captureSettingItem.mCaptureSetting.getImageSelectedResId());
                    holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
                } else {
                    holder.mImage.setImageResource(captureSettingItem.mCaptureSetting.getImageUnSelectedResId());
                    holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
                }
            }
            holder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the live adapter position; taps on a holder that has none are dropped.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // 特殊 item
                    if (captureSettingItem.mCaptureSetting.isSpecial()) {
                        // Tapping a special item also clears any ordinary selection besides
                        // flipping its own flag, e.g. with item 1 selected, a tap on special item
                        // 3 sets mPosition to -1 and reports item 3 with its new flag.
                        mPosition = -1;
                        captureSettingItem.mIsSpecialItemSelected = !captureSettingItem.mIsSpecialItemSelected;
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(pos, mCaptureSettingItemList.get(pos), captureSettingItem.mIsSpecialItemSelected);
                        }
                    } else { // 可选择的 item
                        // Tapping the selected item again deselects it: with mPosition at 2, a tap
                        // at 2 gives -1 and the listener gets false, while a tap at 4 gives 4 and
                        // true.
                        if (mPosition == pos) {
                            mPosition = -1;
                        } else {
                            mPosition = pos;
                        }
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(pos, mCaptureSettingItemList.get(pos), mPosition == pos);
                        }
                    }
                    // 刷新界面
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
             * isItemSelected is the new flag for a special item, or for an ordinary item whether
             * it is now the single selection.
             */
            void onItemClick(int position, CaptureSettingItem captureSettingItem, boolean isItemSelected);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            /**
             * The whole row layout takes the tap, not just the image or the text.
             */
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

    }

}

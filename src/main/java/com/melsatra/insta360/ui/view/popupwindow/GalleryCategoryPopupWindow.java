/*
 * Shows a content-sized dropdown listing gallery categories vertically, one row per given string,
 * each marked enabled or not. Just before the one-argument showAsDropDown displays it, the enabled
 * flags are reset from whether AirCamera reports ready: all rows are enabled when ready, otherwise
 * the first two are disabled. Disabled rows are drawn in a lighter color and their taps are not
 * passed on. Enabled taps report only the row index, and no selection is kept.
 */
package com.melsatra.insta360.ui.view.popupwindow;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.model.camera.AirCamera;

import java.util.ArrayList;
import java.util.List;

public class GalleryCategoryPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    public GalleryCategoryPopupWindow(String[] textList, RecyclerAdapter.IOnItemClickListener listener) {
        // WRAP_CONTENT in both directions, so the dropdown takes the size of its rows rather than
        // the screen width.
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_gallery_category, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_gallery_category_recyclerview);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new GalleryCategoryItemDecoration());

        List<GalleryCategory> categories = new ArrayList<>();
        // Every category starts enabled; showAsDropDown rewrites these flags before each display.
        for (String str : textList) {
            categories.add(new GalleryCategory(str, true));
        }
        mAdapter = new RecyclerAdapter(categories, listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    /**
     * Only this one-argument overload refreshes the enabled flags before showing.
     */
    @Override
    public void showAsDropDown(View anchor) {
        if (AirCamera.getInstance().isReady()) {
            // Each flag array has four entries and setItemsEnable indexes it by row. textList may
            // therefore hold at most four strings, or a fifth row would read past the array.
            mAdapter.setItemsEnable(new boolean[]{true, true, true, true});
        } else {
            mAdapter.setItemsEnable(new boolean[]{false, false, true, true});
        }
        super.showAsDropDown(anchor);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        private List<GalleryCategory> mCategories;
        private IOnItemClickListener mOnItemClickListener;

        public RecyclerAdapter(List<GalleryCategory> categories, IOnItemClickListener listener) {
            mCategories = categories;
            mOnItemClickListener = listener;
        }

        /**
         * Copies enables[i] onto row i for every row, then rebinds them all; enables must be at
         * least as long as the list, and extra entries are ignored.
         */
        public void setItemsEnable(boolean[] enables) {
            for (int i = 0; i < mCategories.size(); i++) {
                mCategories.get(i).mIsEnabled = enables[i];
            }
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_gallery_category_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            holder.mText.setText(mCategories.get(position).mText);
            holder.mText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(mCategories.get(position).mIsEnabled ? R.color.community_black_dark : R.color.community_black_light));
            holder.mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    // Any one of these drops the tap: a null listener, a row no longer in the
                    // adapter, or a disabled row.
                    if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION && mCategories.get(pos).mIsEnabled) {
                        mOnItemClickListener.onItemClick(pos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCategories.size();
        }

        public interface IOnItemClickListener {
            void onItemClick(int position);
        }

        public static class MyViewHolder extends RecyclerView.ViewHolder {

            public View mItemView;
            public TextView mText;

            public MyViewHolder(View itemView) {
                super(itemView);
                mItemView = itemView;
                mText = (TextView) itemView.findViewById(R.id.recyclerview_gallery_category_item_text);
            }
        }
    }

    /**
     * Mutable row state: setItemsEnable rewrites mIsEnabled in place each time the dropdown is
     * shown.
     */
    private static class GalleryCategory {

        public String mText;
        public boolean mIsEnabled;

        public GalleryCategory(String text, boolean isEnabled) {
            mText = text;
            mIsEnabled = isEnabled;
        }
    }

    private static class GalleryCategoryItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adds a one-pixel gap below every row, including the last.
            outRect.set(0, 0, 0, 1);
        }
    }
}

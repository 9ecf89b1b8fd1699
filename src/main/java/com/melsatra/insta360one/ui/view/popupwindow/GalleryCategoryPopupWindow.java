/*
 * Shows a drop-down list of gallery categories built from the given strings, with a one-pixel gap
 * under each row. Each time it is shown through showAsDropDown(View), it checks whether the camera
 * is ready and enables or disables rows to match. Disabled rows are drawn in the lighter color and
 * their taps are swallowed. Taps on enabled rows pass only the row index to the listener, and no
 * row stays selected.
 */
package com.melsatra.insta360one.ui.view.popupwindow;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.camera.AirCamera;

import java.util.ArrayList;
import java.util.List;

public class GalleryCategoryPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    /**
     * @param textList 按钮显示的文本
     */
    public GalleryCategoryPopupWindow(String[] textList, RecyclerAdapter.IOnItemClickListener listener) {
        // Wraps content in both directions, unlike the full-width popups, so the window is sized
        // to the list.
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_gallery_category, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_gallery_category_recyclerview);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new GalleryCategoryItemDecoration());

        // Every category starts enabled; showAsDropDown overwrites these flags before the popup
        // appears.
        List<GalleryCategory> categories = new ArrayList<>();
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

    @Override
    public void showAsDropDown(View anchor) {
        // The flags are applied by position, so the first two rows are usable only while the
        // camera is ready and the last two always are. Each array has four entries, so textList
        // must hold no more than four strings or setItemsEnable reads past the array.
        if (AirCamera.getInstance().isReady()) {
            mAdapter.setItemsEnable(new boolean[]{true, true, true, true});
        } else {
            mAdapter.setItemsEnable(new boolean[]{false, false, true, true});
        }
        super.showAsDropDown(anchor);
    }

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
            // Leaves a one-pixel strip below each row, which acts as a separator between
            // categories.
            outRect.set(0, 0, 0, 1);
        }
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {
        private List<GalleryCategory> mCategories;
        private IOnItemClickListener mOnItemClickListener;

        public RecyclerAdapter(List<GalleryCategory> categories, IOnItemClickListener listener) {
            mCategories = categories;
            mOnItemClickListener = listener;
        }

        /**
         * Copies enables[i] onto each category in order, so enables needs at least one entry per
         * category. The full rebind that follows recolors every row.
         */
        public void setItemsEnable(boolean[] enables) {
            for (int i = 0; i < mCategories.size(); i++) {
                mCategories.get(i).mIsEnabled = enables[i];
            }
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AirApplication.getInstance())
                    .inflate(R.layout.recyclerview_gallery_category_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            holder.mText.setText(mCategories.get(position).mText);
            // Dark text marks an enabled row and light text a disabled one. The color is set on
            // every bind so recycled rows do not keep a stale state.
            holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(mCategories.get(position).mIsEnabled ?
                    R.color.community_black_dark : R.color.community_black_light));

            holder.mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    // The enabled flag is checked at click time, so a row disabled after binding
                    // still ignores taps. A null listener or a NO_POSITION holder also drops the
                    // tap.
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

        public static class MyViewHolder extends RecyclerView.ViewHolder {
            public View mItemView;
            public TextView mText;

            public MyViewHolder(View itemView) {
                super(itemView);
                mItemView = itemView;
                mText = (TextView) itemView.findViewById(R.id.recyclerview_gallery_category_item_text);
            }
        }

        public interface IOnItemClickListener {
            void onItemClick(int position);
        }
    }
}

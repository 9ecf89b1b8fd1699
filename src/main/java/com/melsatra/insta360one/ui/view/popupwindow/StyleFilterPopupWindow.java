/*
 * Shows a horizontal, scrollable strip of style filters in a popup, plus a button that jumps to a
 * random filter. The nested adapter owns the selected index. Every change of that index goes
 * through its setPosition, which calls back the listener the window was built with and rebinds the
 * rows so the selection masks move. A tap on a row or on the random button counts as a user change
 * and is also recorded through SystemUtils. setValue moves the selection from code without
 * recording it.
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
import com.melsatra.insta360one.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360one.util.SystemUtils;

import java.util.List;

public class StyleFilterPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private ImageView mRandom;
    private RecyclerAdapter mAdapter;

    public StyleFilterPopupWindow(List<StyleFilter> styleFilterList, RecyclerAdapter.IOnItemClickListener l) {
        // Built with full width, wrapped height and focusable set to true;
        // doNotDisappearWhenTouchOutside later switches focus off again.
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_style_filter, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_style_filter_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(styleFilterList, l);
        mRecyclerView.setAdapter(mAdapter);
        mRandom = (ImageView) getContentView().findViewById(R.id.popup_style_filter_random);
        mRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Math.random() is in [0,1), so with 8 filters this gives an index from 0 to 7.
                // The loop draws again until the index differs from the current one, because
                // setPosition does nothing when asked for the index that is already selected.
                int random = (int) (Math.random() * mAdapter.getItemCount());
                while (random == mAdapter.getCurrentPosition()) {
                    random = (int) (Math.random() * mAdapter.getItemCount());
                }
                // Goes through the user-operation path, so the random pick is recorded as the
                // latest used filter and scrolled into view.
                setPosition(random);
            }
        });
    }

    private void setPosition(int position) {
        mAdapter.setPosition(position, true);
        mRecyclerView.smoothScrollToPosition(position);
    }

    /**
     * Matches by reference (==), not equals, so only the very instance held in the list is found.
     * With no match, the selection and the scroll stay as they are. Passing false still fires the
     * listener but records nothing.
     */
    public void setValue(StyleFilter styleFilter) {
        List<StyleFilter> dataList = mAdapter.getData();
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i) == styleFilter) {
                mAdapter.setPosition(i, false);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    public void doNotDisappearWhenTouchOutside() {
        // 让popupwindow在点击外部区域时不消失
        setOutsideTouchable(false);
        setFocusable(false);
        // The constructor passed focusable as true; turning it off here stops the popup from
        // taking input focus away from the window beneath it.
        setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        private List<StyleFilter> mStyleFilterList;
        private IOnItemClickListener mOnItemClickListener;
        /**
         * Index of the selected filter; its default of 0 marks the first item as selected from the
         * start.
         */
        private int mPosition;

        public RecyclerAdapter(List<StyleFilter> styleFilterList, IOnItemClickListener l) {
            mStyleFilterList = styleFilterList;
            mOnItemClickListener = l;
            // mPosition is already 0, so the guard in setPosition skips this call: item 0 shows as
            // selected without the listener firing or anything being recorded.
            setPosition(0, false);
        }

        public List<StyleFilter> getData() {
            return mStyleFilterList;
        }

        public void setPosition(int position, boolean isUserOperation) {
            // Choosing the index that is already selected is a no-op, so the listener is not
            // called again and no rebind happens.
            if (mPosition != position) {
                mPosition = position;
                if (isUserOperation) {
                    // Only selections the user makes are saved as the latest used filter;
                    // programmatic syncs from setValue are not.
                    SystemUtils.setStyleFilterLastestUsed(mStyleFilterList.get(position));
                }
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, mStyleFilterList.get(position));
                }
                // A full rebind refreshes both the old and the new selected row, so the masks move
                // from one to the other.
                notifyDataSetChanged();
            }
        }

        public int getCurrentPosition() {
            return mPosition;
        }

        @Override
        public RecyclerAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            LayoutInflater inflater = LayoutInflater.from(AirApplication.getInstance());
            View view = inflater.inflate(R.layout.recyclerview_item_style_filter, parent, false);
            MyViewHolder viewHolder = new MyViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            StyleFilter styleFilter = mStyleFilterList.get(position);
            holder.mImage.setImageResource(styleFilter.getImageResId());
            holder.mText.setText(styleFilter.getText());
            // For rows that are not selected, mask1 becomes INVISIBLE and keeps its layout space,
            // while mask2 becomes GONE and takes no space; the selected row shows both.
            if(mPosition != position) {
                holder.mMask1.setVisibility(View.INVISIBLE);
                holder.mMask2.setVisibility(View.GONE);
            } else {
                holder.mMask1.setVisibility(View.VISIBLE);
                holder.mMask2.setVisibility(View.VISIBLE);
            }

            holder.mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's live position instead of the bound one, which can be
                    // stale after the list changes. NO_POSITION means the row is being removed or
                    // has not yet been laid out, so the tap is ignored.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    setPosition(position, true);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mStyleFilterList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView mImage;
            public View mMask1;
            public View mMask2;
            public TextView mText;

            public MyViewHolder(View itemView) {
                super(itemView);
                mImage = (ImageView) itemView.findViewById(R.id.recyclerview_style_filter_item_image);
                mMask1 = itemView.findViewById(R.id.recyclerview_style_filter_item_mask1);
                mMask2 = itemView.findViewById(R.id.recyclerview_style_filter_item_mask2);
                mText = (TextView) itemView.findViewById(R.id.recyclerview_style_filter_item_text);
            }
        }

        public interface IOnItemClickListener {
            /**
             * Called after every real selection change, from user taps or from setValue, with the
             * new index and the filter at that index.
             */
            void onItemClick(int position, StyleFilter styleFilter);
        }

    }

}

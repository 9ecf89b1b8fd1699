/*
 * Shows a horizontal, scrollable strip of style filters in a popup, highlights one selected entry
 * and reports each change of selection to the caller's listener. The nested adapter owns the
 * selection index. The random button, setValue and taps on a thumbnail all move it through the
 * adapter's setPosition, which fires the listener and rebinds every row. Only taps and the random
 * button count as user choices and are stored as the latest used filter. setValue moves the
 * highlight without storing it, but the listener still fires whenever the index really changes.
 */
package com.melsatra.insta360.ui.view.popupwindow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360.util.SystemUtils;

import java.util.List;

public class StyleFilterPopupWindow extends PopupWindow {

    /**
     * Field initializers run after the super constructor has inflated and set the content view, so
     * getContentView() already returns the popup layout here.
     */
    private RecyclerView mRecyclerView = getContentView().findViewById(R.id.popup_style_filter_recyclerview);
    private ImageView mRandom;
    private RecyclerAdapter mAdapter;

    public StyleFilterPopupWindow(List<StyleFilter> imageResIdList, RecyclerAdapter.IOnItemClickListener listener) {
        super(LayoutInflater.from(FrameworksApplication.getInstance()).
                inflate(R.layout.popup_style_filter, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(imageResIdList, listener);
        mRecyclerView.setAdapter(mAdapter);
        mRandom = getContentView().findViewById(R.id.popup_style_filter_random);
        mRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks an index in 0..count-1 and redraws while it equals the current one, so a
                // pick matching the chosen filter is thrown away; with three filters and the
                // current at 1, only 0 or 2 can come out.
                int random = (int) (Math.random() * mAdapter.getItemCount());
                while (random == mAdapter.getCurrentPosition())
                    random = (int) (Math.random() * mAdapter.getItemCount());
                setPosition(random);
            }
        });
    }

    /**
     * Passes true so the adapter also records the filter as latest used, then scrolls the strip to
     * bring it into view.
     */
    private void setPosition(int pos) {
        mAdapter.setPosition(pos, true);
        mRecyclerView.smoothScrollToPosition(pos);
    }

    /**
     * Matches by reference, not equals, so only the very instance held in the adapter's list is
     * found; if none matches, selection and scroll stay as they were. Passing false leaves the
     * latest-used record untouched.
     */
    public void setValue(StyleFilter style) {
        List<StyleFilter> styleFilterList = mAdapter.getData();
        for (int i = 0; i < styleFilterList.size(); i++) {
            if (styleFilterList.get(i) == style) {
                mAdapter.setPosition(i, false);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Turns off outside-touch dismissal and focus while keeping the window touchable, so a touch
     * outside the popup does not close it.
     */
    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    /**
     * Holds the filter list and the selected index; the list is the caller's own object, kept by
     * reference and handed back by getData.
     */
    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        private List<StyleFilter> mStyleFilterList;
        private int mPosition;
        private IOnItemClickListener mOnItemClickListener;

        public interface IOnItemClickListener {
            void onItemClick(int pos, StyleFilter style);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView mImage;
            public View mMask1;
            public View mMask2;
            public TextView mText;

            public MyViewHolder(View itemView) {
                super(itemView);
                mImage = itemView.findViewById(R.id.recyclerview_style_filter_item_image);
                mMask1 = itemView.findViewById(R.id.recyclerview_style_filter_item_mask1);
                mMask2 = itemView.findViewById(R.id.recyclerview_style_filter_item_mask2);
                mText = itemView.findViewById(R.id.recyclerview_style_filter_item_text);
            }
        }

        public RecyclerAdapter(List<StyleFilter> imageResIdList, IOnItemClickListener listener) {
            mStyleFilterList = imageResIdList;
            mOnItemClickListener = listener;
            // mPosition already starts at 0, so this call returns at once: building the adapter
            // fires no listener callback and records nothing.
            setPosition(0, false);
        }

        public List<StyleFilter> getData() {
            return mStyleFilterList;
        }

        /**
         * Selecting the index already held is a no-op, so reselecting the highlighted filter
         * neither records it nor notifies. Otherwise the index is stored before the listener runs,
         * so the listener sees the new value through getCurrentPosition. A full rebind follows
         * because both the old and the new row must change their masks. pos must lie within the
         * list or get throws.
         */
        public void setPosition(int pos, boolean userOperation) {
            if (mPosition == pos)
                return;

            mPosition = pos;
            if (userOperation)
                SystemUtils.setStyleFilterLastestUsed(mStyleFilterList.get(pos));

            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(pos, mStyleFilterList.get(pos));
            notifyDataSetChanged();
        }

        public int getCurrentPosition() {
            return mPosition;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(FrameworksApplication.getInstance()).
                    inflate(R.layout.recyclerview_item_style_filter, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            StyleFilter styleFilter = mStyleFilterList.get(position);
            holder.mImage.setImageResource(styleFilter.getImageResId());
            holder.mText.setText(styleFilter.getText());
            // Both masks show only on the selected row; mMask1 is hidden with INVISIBLE and keeps
            // its space, while mMask2 uses GONE and gives its space up.
            if (mPosition != position) {
                holder.mMask1.setVisibility(View.INVISIBLE);
                holder.mMask2.setVisibility(View.GONE);
            } else {
                holder.mMask1.setVisibility(View.VISIBLE);
                holder.mMask2.setVisibility(View.VISIBLE);
            }

            // Only the thumbnail image takes taps here, not the whole row.
            holder.mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time rather than using the bound position, which can be stale
                    // after the data changes; NO_POSITION (-1) is ignored.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION)
                        return;
                    setPosition(pos, true);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mStyleFilterList.size();
        }
    }
}

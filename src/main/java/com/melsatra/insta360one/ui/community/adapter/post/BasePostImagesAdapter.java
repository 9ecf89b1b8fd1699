/*
 * Lays out posts as a three-column grid of image cells on top of the list logic it inherits.
 * getItemViewType marks rows before the footer as image cells, and getSpanByPosition gives each
 * such cell one of three spans. onBindViewHolder fills a PostImageView and sends clicks to the
 * registered listener. calculateLayout then sizes the cell from its column and row, using
 * getDataPosition to turn a list row into a data index and getLastLineForImagePost to find the
 * grid's final row.
 */
package com.melsatra.insta360one.ui.community.adapter.post;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melsatra.insta360one.ui.community.bean.struct.BasePostsData;
import com.melsatra.insta360one.ui.community.view.PostImageView;
import com.melsatra.insta360one.ui.community.viewholder.PostImageViewHolder;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SystemUtils;

import java.util.List;

public abstract class BasePostImagesAdapter extends BasePostsAdapter {

    private final Logger sLogger = Logger.getLogger(BasePostImagesAdapter.class);

    static final int TYPE_POST_IMAGE = 102;

    private IOnClickBasePostImagesAdapterItemListener mOnClickBasePostImagesAdapterItemListener;

    BasePostImagesAdapter(Context context) {
        super(context);
        mAdapterName = "BasePostImages";
    }

    @Override
    public int getItemViewType(int position) {
        // Rows past the data and header count are the footer. Its type is 10002 when there is no
        // data and 10001 otherwise, matching the footer types of the parent adapter.
        if (position >= (((BasePostsData) mData).size() + getHeaderSize())) {
            // FooterViews
            return ((BasePostsData) mData).size() == 0 ? 10002 : 10001;
        } else {
            return TYPE_POST_IMAGE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        if (viewHolder == null) {
            switch (viewType) {
                case TYPE_POST_IMAGE:
                    viewHolder = new PostImageViewHolder(new PostImageView(mContext));
                    break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        switch (getItemViewType(position)) {
            case TYPE_POST_IMAGE:
                // A full rebind happens when payloads are null or empty, or when the first payload
                // is PAYLOAD_DATA. Any other first payload leaves the cell as it is.
                if (!(payloads != null && !payloads.isEmpty() && !payloads.get(0).equals(PAYLOAD_DATA))) {
                    final PostImageViewHolder postViewHolder = (PostImageViewHolder) holder;
                    int actualPosition = getDataPosition(position);
                    postViewHolder.mPostImageView.setPost(getPostFromData(((BasePostsData) mData).getData(actualPosition)));
                    postViewHolder.mPostImageView.setSelected(((BasePostsData) mData).getAttributes(actualPosition).isSelected());
                    postViewHolder.mPostImageView.setOnPostImageViewListener(new PostImageView.IOnPostImageViewListener() {
                        @Override
                        public void onClick(View view) {
                            // The position is read when the click happens, not taken from the
                            // bind-time argument, so the callback still gets the current row after
                            // items shift.
                            int position = postViewHolder.getAdapterPosition();
                            if (mOnClickBasePostImagesAdapterItemListener != null) {
                                mOnClickBasePostImagesAdapterItemListener.onPostImageViewClick(position);
                            }
                        }

                        @Override
                        public boolean onLongClick(View v) {
                            int position = postViewHolder.getAdapterPosition();
                            boolean handled = false;
                            if (mOnClickBasePostImagesAdapterItemListener != null) {
                                mOnClickBasePostImagesAdapterItemListener.onPostImageViewLongClick(position);
                                handled = true;
                            }
                            return handled;
                        }
                    });

                    // Sizing runs on every full bind because a recycled view may come from a
                    // different column or row.
                    calculateLayout(position, postViewHolder);
                }
                break;
        }
    }

    protected void calculateLayout(int position, PostImageViewHolder postViewHolder) {
        // Column and row come from the data index, not the list row, so headers above the grid
        // don't shift the columns. For example, data index 7 gives x = 1 and y = 2.
        int x = getDataPosition(position) % 3;
        int y = getDataPosition(position) / 3;
        // On a 1080 px wide screen each cell is 360 px wide. Its height is then adjusted by the
        // cell's row below.
        int width = SystemUtils.getScreenSize()[0] / 3;
        int height = SystemUtils.getScreenSize()[0] / 3;
        boolean isFirstLine = y == 0;
        boolean isLastLine = y == getLastLineForImagePost();
        int marginLeft = 0;
        int marginTop = 16;
        // A single-row grid gets an extra 16 dp of height. The first and last rows each get 4 dp,
        // and middle rows lose 8 dp. The top margin is 16 dp on the first row and 4 dp on the
        // others.
        if (isFirstLine && isLastLine) {
            height += SystemUtils.dp2px(16);
            marginTop = 16;
        } else if (isFirstLine) {
            height += SystemUtils.dp2px(4);
            marginTop = 16;
        } else if (isLastLine) {
            height += SystemUtils.dp2px(4);
            marginTop = 4;
        } else {
            height -= SystemUtils.dp2px(8);
            marginTop = 4;
        }

        // The left margin shrinks across the row (16, 8, then 0 dp), which staggers the inner
        // squares inside equal-width cells.
        switch (x) {
            case 0:
                marginLeft = 16;
                break;
            case 1:
                marginLeft = 8;
                break;
            case 2:
                marginLeft = 0;
                break;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        postViewHolder.mPostImageView.mLlBackground.setLayoutParams(layoutParams);

        // The inner square is one third of the screen width minus 16 dp. The margins above are
        // passed through dp2px because they are held as dp values.
        int size = SystemUtils.getScreenSize()[0] / 3 - SystemUtils.dp2px(16);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(size, size);
        layoutParams1.setMargins(SystemUtils.dp2px(marginLeft), SystemUtils.dp2px(marginTop), 0, 0);
        postViewHolder.mPostImageView.mFlBackground.setLayoutParams(layoutParams1);
    }

    @Override
    int getDataPosition(int listPosition) {
        int dataPosition = -1;
        long startTime = SystemClock.elapsedRealtime();
        int viewType = getItemViewType(listPosition);
        if (viewType == TYPE_POST || viewType == TYPE_POST_IMAGE) {
            // Rows of either post type are counted from the top up to the requested row. The count
            // starts at -1, so the result is a zero-based data index, and any other row type
            // returns -1. The scan is linear in the row number, and its elapsed time is logged.
            for (int i = 0; i <= listPosition; i++) {
                int viewType2 = getItemViewType(i);
                if (viewType2 == TYPE_POST || viewType2 == TYPE_POST_IMAGE) {
                    dataPosition += 1;
                }
            }
            long post = SystemClock.elapsedRealtime();
            sLogger.d("getPost cost time: " + (post - startTime) + " ms");
        }
        return dataPosition;
    }

    @Override
    public int getSpanCount() {
        return 3;
    }

    @Override
    public int getSpanByPosition(int position) {
        // Image cells take one of the three spans. Headers, group rows, footers and full posts
        // take the whole width.
        switch (getItemViewType(position)) {
            case TYPE_POST_IMAGE:
                return 1;
        }
        return 3;
    }

    public void setOnClickBasePostImagesAdapterItemListener(IOnClickBasePostImagesAdapterItemListener onClickBaseCommunityActivityAdapterListener) {
        this.mOnClickBasePostImagesAdapterItemListener = onClickBaseCommunityActivityAdapterListener;
    }

    protected int getLastLineForImagePost() {
        // The row index of the last image is the data size minus one, divided by three. For
        // example, 7 items give row 2. With null data the result is -1, so no row counts as the
        // last one.
        return mData != null ? (((BasePostsData) mData).size() - 1) / getSpanCount() : -1;
    }

    public interface IOnClickBasePostImagesAdapterItemListener {

        void onPostImageViewClick(int position);

        void onPostImageViewLongClick(int position);
    }
}

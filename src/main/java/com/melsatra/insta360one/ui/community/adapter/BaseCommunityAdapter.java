/*
 * Base RecyclerView adapter that supplies the footer row and the empty-state row shared by the
 * community lists. Subclasses define their own row types and item count. They call super to create
 * and bind footer and empty rows, and super returns null for any other type so the subclass builds
 * that view itself. Footer and empty statuses are kept in a BaseCommunityData object. Each setter
 * stores the new status and rebinds all rows with a string payload, so only rows of the matching
 * type redraw.
 */
package com.melsatra.insta360one.ui.community.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360one.ui.community.bean.struct.BaseCommunityData;
import com.melsatra.insta360one.ui.community.view.EmptyView;
import com.melsatra.insta360one.ui.community.view.FooterView;
import com.melsatra.insta360one.ui.community.viewholder.EmptyViewHolder;
import com.melsatra.insta360one.ui.community.viewholder.FooterViewHolder;

import java.util.List;

public abstract class BaseCommunityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Subclasses must give their own rows other type values; the shown subclasses use 10003 and 1.
     */
    protected static final int TYPE_FOOTER = 10001;
    protected static final int TYPE_EMPTY = 10002;

    /**
     * This field is package-private, so ContentPublishedAdapter can compare payloads against it.
     */
    static final String PAYLOAD_EMPTY = "PAYLOAD_EMPTY";
    private static final String PAYLOAD_FOOTER = "PAYLOAD_FOOTER";

    protected BaseCommunityData mData;
    protected Context mContext;
    protected IOnClickBaseCommunityAdapterItemListener mOnClickBaseCommunityAdapterItemListener;
    private int mFooterViewBackgroundColor;
    protected String mAdapterName;

    public BaseCommunityAdapter(Context context) {
        mContext = context;
        mData = new BaseCommunityData();
        mFooterViewBackgroundColor = Color.parseColor("#F2F2F2");
        mAdapterName = "BaseCommunityList";
    }

    public String getAdapterName() {
        return mAdapterName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // vh stays null for any type other than footer or empty, which tells an overriding
        // subclass to create the view.
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case TYPE_FOOTER:
                FooterView mFooterView = new FooterView(parent.getContext());
                vh = new FooterViewHolder(mFooterView);
                break;
            case TYPE_EMPTY:
                EmptyView mEmptyView = new EmptyView(parent.getContext());
                vh = new EmptyViewHolder(mEmptyView);
                break;
        }
        return vh;
    }

    /**
     * RecyclerView calls the payload overload below, which is overridden here, so this overload
     * has nothing to do.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List<Object> payloads) {

        switch (getItemViewType(position)) {
            case TYPE_FOOTER:
                // The footer redraws on a full bind (no payloads) or when PAYLOAD_FOOTER is
                // present. A PAYLOAD_EMPTY-only rebind leaves it untouched.
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_FOOTER)) {
                    FooterViewHolder viewHolder = (FooterViewHolder) holder;
                    FooterView footerView = viewHolder.mFooterView;
                    footerView.setStatus(mData.getFooterViewStatus());
                    footerView.setFooterBackgroundColor(mFooterViewBackgroundColor);
                }
                break;
            case TYPE_EMPTY:
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_EMPTY)) {
                    final EmptyViewHolder viewHolder = (EmptyViewHolder) holder;
                    EmptyView emptyView = viewHolder.mEmptyView;
                    emptyView.setHeight(getDefaultEmptyViewHeight());
                    emptyView.setStatus(mData.getEmptyViewStatus());
                    // A tap does something only when a listener is set. It notifies the listener
                    // and then switches this view to EMPTY directly; the status stored in mData is
                    // not changed.
                    emptyView.setOnErrorClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnClickBaseCommunityAdapterItemListener != null) {
                                mOnClickBaseCommunityAdapterItemListener.onEmptyViewClickListener();
                                viewHolder.mEmptyView.setStatus(EmptyView.Status.EMPTY);
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The base has no rows; subclasses return their real count.
        return 0;
    }

    public void setFooterStatus(FooterView.Status status) {
        mData.setFooterViewStatus(status);
        // Example: a footer status change rebinds every position with PAYLOAD_FOOTER. Empty rows
        // look for PAYLOAD_EMPTY and skip it, and subclass content rows redraw only when their own
        // conditions are met.
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_FOOTER);
    }

    public FooterView.Status getFooterStatus() {
        return mData.getFooterViewStatus();
    }

    public void setFooterBackgroundColor(int color) {
        mFooterViewBackgroundColor = color;
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_FOOTER);
    }

    public void setEmptyViewStatus(EmptyView.Status status) {
        mData.setEmptyViewStatus(status);
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_EMPTY);
    }

    protected int getDefaultEmptyViewHeight() {
        // A height of 0 is the default; the shown subclasses override it to fill the screen below
        // a 56dp bar.
        return 0;
    }

    /**
     * By default the list has one span and every item takes one span; a subclass can override both
     * for a grid.
     */
    public int getSpanCount() {
        return 1;
    }

    public int getSpanByPosition(int position) {
        return 1;
    }

    public void setOnClickCommunityBaseItemListener(IOnClickBaseCommunityAdapterItemListener onClickBaseCommunityAdapterItemListener) {
        this.mOnClickBaseCommunityAdapterItemListener = onClickBaseCommunityAdapterItemListener;
    }

    protected boolean containsPayLoad(List<Object> payloads, String payload) {
        for (Object o : payloads) {
            // Only String payloads are compared, and any other payload objects are skipped.
            if (o instanceof String && o.equals(payload)) {
                return true;
            }
        }
        return false;
    }

    public interface IOnClickBaseCommunityAdapterItemListener {
        void onEmptyViewClickListener();
    }
}

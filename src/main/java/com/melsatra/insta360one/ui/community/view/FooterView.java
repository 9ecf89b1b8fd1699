/*
 * A footer row for a RecyclerView list that shows the loading state below the last item. Callers
 * set a Status, and the view stores it and rewrites the label text. getStatus returns the stored
 * value.
 */
package com.melsatra.insta360one.ui.community.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class FooterView extends LinearLayout {

    @Bind(R.id.community_footer) public TextView mTvFooter;

    private Context mContext;
    /**
     * Starts as LOADING, but the label text is only written on the first setStatus or updateUI
     * call. Until then the label shows whatever the layout contains.
     */
    private Status mStatus = Status.LOADING;
    public FooterView(Context context) {
        super(context);
        initView(context);
    }

    public FooterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_community_footer, this);
        // RecyclerView layout params make the footer span the list's width and stay only as tall
        // as its content.
        setLayoutParams(
                new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ButterKnife.bind(this);
    }


    public void setFooterBackgroundColor(int color) {
        mTvFooter.setBackgroundColor(color);
    }

    public void setStatus(Status status) {
        mStatus = status;
        updateUI();
    }

    public Status getStatus() {
        return mStatus;
    }

    /**
     * Public, so the text can be rewritten from the stored status without a setStatus call. EMPTY
     * blanks the label but leaves the footer in place.
     */
    public void updateUI() {
        switch (mStatus) {
            case LOADING:
                mTvFooter.setText(mContext.getString(R.string.loading));
                break;
            case NO_MORE:
                mTvFooter.setText(mContext.getString(R.string.daily_recommend_nothing_more));
                break;
            case ERROR:
                mTvFooter.setText(mContext.getString(R.string.network_error));
                break;
            case EMPTY:
                mTvFooter.setText("");
                break;
            default:
                break;
        }
    }

    public enum Status {
        LOADING,
        NO_MORE,
        ERROR,
        EMPTY,

    }
}

/*
 * Draws a follow button whose look depends on an integer state. setState stores the state and
 * redraws at once. States 0 and 2 show the follow label in dark text on a yellow background.
 * States 1 and 3 show the following label in light text with no background. Within each pair, only
 * the icon differs.
 */
package com.melsatra.insta360one.ui.community.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class FollowView extends LinearLayout {

    /**
     * Holds the last value passed to setState. Only the values 0 to 3 change the display.
     */
    private int mState;

    @Bind(R.id.follow_state_icon) ImageView mIvIcon;
    @Bind(R.id.follow_state_text) TextView mTvText;
    @Bind(R.id.follow_state_background) LinearLayout mLlBackground;


    public FollowView(Context context) {
        super(context);
        initView();
    }

    public FollowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FollowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Attaching the layout to this view makes its children part of the button. bind must
        // follow, so the fields resolve.
        LayoutInflater.from(getContext()).inflate(R.layout.view_follow, this, true);
        ButterKnife.bind(this);
    }

    public void setState(int state) {
        mState = state;
        updateUI();
    }


    private void updateUI() {
        switch (mState) {
            case 0:
                mLlBackground.setBackground(getResources().getDrawable(
                        R.drawable.btn_community_yellow));
                mIvIcon.setImageResource(R.drawable.community_ic_follow);
                mTvText.setText(R.string.follow);
                mTvText.setTextColor(getResources().getColor(R.color.community_black_dark));
                break;
            case 1:
                // Passing null removes the yellow background, so only the icon and text show.
                mLlBackground.setBackground(null);
                mIvIcon.setImageResource(R.drawable.community_ic_following);
                mTvText.setText(R.string.following);
                mTvText.setTextColor(getResources().getColor(R.color.community_black_light));
                break;
            case 2:
                mLlBackground.setBackground(
                        getResources().getDrawable(R.drawable.btn_community_yellow));
                mIvIcon.setImageResource(R.drawable.community_ic_followed);
                mTvText.setText(R.string.follow);
                mTvText.setTextColor(getResources().getColor(R.color.community_black_dark));
                break;
            case 3:
                mIvIcon.setImageResource(R.drawable.community_ic_followtogether);
                mLlBackground.setBackground(null);
                mTvText.setText(R.string.following);
                mTvText.setTextColor(getResources().getColor(R.color.community_black_light));
                break;
            // Any other state leaves the previous look in place, so an out-of-range value does not
            // clear the button.
            default:
                break;
        }

    }
}

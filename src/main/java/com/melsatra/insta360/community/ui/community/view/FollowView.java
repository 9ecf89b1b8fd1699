/*
 * Custom compound view that draws a follow button in one of four integer states, inflating its
 * layout once and then redrawing the icon, text, text colour, background and minimum width
 * whenever the state or mode changes. Both setState and setMode store their value and then call
 * updateUI, so the final look is the same whichever is called last. Mode.CustomUser turns states 1
 * and 3 into a narrower grey button that shows only the icon; every other combination keeps the
 * text visible at an 80dp minimum width.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.util.SystemUtils;

public class FollowView extends LinearLayout {

    ImageView mIvIcon;
    TextView mTvText;
    LinearLayout mLlBackground;

    /**
     * Follow state code read by updateUI. Only 0 to 3 are handled; any other value still gets the
     * width and text-visibility step but leaves icon, text and background as they were.
     */
    private int mState;
    private Mode mMode;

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

    /**
     * Inflating with attachToRoot true makes the layout's children direct children of this view,
     * so findViewById works right after. Mode defaults to Normal, but nothing is drawn until a
     * setter triggers updateUI.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_follow, this, true);
        mMode = Mode.Normal;
        mIvIcon = findViewById(R.id.follow_state_icon);
        mLlBackground = findViewById(R.id.follow_state_background);
        mTvText = findViewById(R.id.follow_state_text);
    }

    public void setState(int state) {
        mState = state;
        updateUI();
    }

    public void setMode(Mode mode) {
        mMode = mode;
        updateUI();
    }

    private void updateUI() {
        Drawable resoureFollowingDrawable;
        // The grey drawable is chosen only when both conditions hold. For example, CustomUser with
        // state 3 gives a 48dp icon-only button, while Normal with state 3 keeps the 80dp width
        // and text and gets a null background in the switch below.
        if (mMode == Mode.CustomUser && (mState == 1 || mState == 3)) {
            resoureFollowingDrawable = getContext().getResources().getDrawable(R.drawable.btn_community_small_grey);
            mLlBackground.setMinimumWidth(SystemUtils.dp2px(48));
            mTvText.setVisibility(GONE);
        } else {
            resoureFollowingDrawable = null;
            mLlBackground.setMinimumWidth(SystemUtils.dp2px(80));
            mTvText.setVisibility(VISIBLE);
        }

        switch (mState) {
            case 0:
                mLlBackground.setBackground(getResources().getDrawable(R.drawable.btn_community_yellow));
                mIvIcon.setImageResource(R.drawable.community_ic_follow);
                mTvText.setText(FrameworksStringUtils.getInstance().getString(R.string.follow));
                mTvText.setTextColor(getResources().getColor(R.color.community_black_dark));
                break;
            case 1:
                // States 1 and 3 use the drawable picked above, which is null outside CustomUser
                // mode, so the background is removed there.
                mLlBackground.setBackground(resoureFollowingDrawable);
                mIvIcon.setImageResource(R.drawable.community_ic_following);
                mTvText.setText(FrameworksStringUtils.getInstance().getString(R.string.following));
                mTvText.setTextColor(getResources().getColor(R.color.community_black_light));
                break;
            case 2:
                mLlBackground.setBackground(getResources().getDrawable(R.drawable.btn_community_yellow));
                mIvIcon.setImageResource(R.drawable.community_ic_followed);
                mTvText.setText(FrameworksStringUtils.getInstance().getString(R.string.follow));
                mTvText.setTextColor(getResources().getColor(R.color.community_black_dark));
                break;
            case 3:
                mIvIcon.setImageResource(R.drawable.community_ic_followtogether);
                mLlBackground.setBackground(resoureFollowingDrawable);
                mTvText.setText(FrameworksStringUtils.getInstance().getString(R.string.following));
                mTvText.setTextColor(getResources().getColor(R.color.community_black_light));
                break;
        }
    }

    /**
     * Package-private, so only code in this package can name a mode to pass to setMode.
     */
    enum Mode {
        Normal,
        CustomUser
    }
}

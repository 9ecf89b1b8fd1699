/*
 * Compound title bar. The constructor inflates the layout named by the LayoutId annotation into
 * the view, binds the child views and applies styled attributes to the title, colors, back icon
 * and optional extra image and text. Title and back clicks reach onBackClicked, which prefers a
 * registered listener and otherwise performs the host activity's back action. Setters change
 * single child views later.
 */
package com.melsatra.insta360one.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.util.KeyboardUtils;

@LayoutId(R.layout.view_header_bar)
public class HeaderBar extends RelativeLayout {

    @Bind(R.id.headerBar_layout)
    RelativeLayout mLayout;

    /**
     * 标题
     */
    @Bind(R.id.headerBar_title)
    TextView mTitle;

    @Bind(R.id.headerBar_sub_title)
    TextView mSubTitle;

    @Bind(R.id.headerBar_extra_btn)
    ImageView mBtnExtra;

    @Bind(R.id.headerBar_extra_text)
    TextView mTvExtra;

    @Bind(R.id.headerBar_back)
    ImageView mBtnBack;

    /**
     * 底部线
     */
    @Bind(R.id.headerBar_line)
    View mLine;

    private String mTitleText;
    private int mTitleColor;
    private String extraBtnText;
    private int mBackgroundColor;
    private int bottomLineColor;
    private Drawable extraBtnResources;
    private Drawable backBtnResources;

    public static final int DEFAULT_BACKGROUND_COLOR = 0xffffffff;
    public static final int DEFAULT_BOTTOM_LINE_COLOR = 0xffcccccc;

    public HeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // inflate layout
        LayoutId contentView = this.getClass().getAnnotation(LayoutId.class);
        // Without the annotation nothing is inflated, and the required lookups in ButterKnife.bind
        // would then fail.
        if (contentView != null) {
            int contentViewLayoutId = contentView.value();
            LayoutInflater.from(getContext()).inflate(contentViewLayoutId, this);
        }
        // Binding has to come before initView, which writes to the bound views straight away.
        ButterKnife.bind(this);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attributeSet) {
        TypedArray a = context.obtainStyledAttributes(attributeSet,
                R.styleable.HeaderBar);
        // Attributes are read by index in the HeaderBar styleable. Unset colors fall back to the
        // class defaults, and the title color falls back to opaque black.
        mTitleText = a.getString(6);
        mBackgroundColor = a.getColor(1, DEFAULT_BACKGROUND_COLOR);
        bottomLineColor = a.getColor(2, DEFAULT_BOTTOM_LINE_COLOR);
        extraBtnResources = a.getDrawable(3);
        backBtnResources = a.getDrawable(0);
        extraBtnText = a.getString(4);
        mTitleColor = a.getColor(7, 0xff000000);
        // The TypedArray is recycled before the values are applied, so each value is copied into a
        // field first.
        a.recycle();

        setTitle(mTitleText);
        mTitle.setTextColor(mTitleColor);
        mLayout.setBackgroundColor(mBackgroundColor);
        mLine.setBackgroundColor(bottomLineColor);
        // With no back drawable attribute, the built-in header_bar_back image is used, so the back
        // button always gets an image.
        if (backBtnResources != null) {
            mBtnBack.setImageDrawable(backBtnResources);
        } else {
            mBtnBack.setImageResource(R.drawable.header_bar_back);
        }
        // The extra image appears only when a drawable was given; setBtnExtraVisibility can change
        // this later.
        if (extraBtnResources != null) {
            mBtnExtra.setVisibility(View.VISIBLE);
            mBtnExtra.setImageDrawable(extraBtnResources);
        } else {
            mBtnExtra.setVisibility(View.GONE);
        }
        // A null or empty extra text hides the view and clears it; any other string is shown.
        if (TextUtils.isEmpty(extraBtnText)) {
            mTvExtra.setVisibility(View.GONE);
            mTvExtra.setText("");
        } else {
            mTvExtra.setVisibility(VISIBLE);
            mTvExtra.setText(extraBtnText);
        }
    }

    public void setTitle(String title) {
        mTitleText = title;
        mTitle.setText(mTitleText);
    }

    public void setTitleTextColor(int color) {
        mTitle.setTextColor(color);
    }

    private IOnHeaderBarBackClickedListener mOnHeaderBarBackClickedListener;

    public void setOnHeaderBarBackClickedListener(IOnHeaderBarBackClickedListener listener) {
        mOnHeaderBarBackClickedListener = listener;
    }

    @OnClick({R.id.headerBar_title, R.id.headerBar_back})
    public void onBackClicked(View view) {
        // A registered listener replaces the default completely, so the keyboard helper and
        // activity back are then skipped.
        if (mOnHeaderBarBackClickedListener != null) {
            mOnHeaderBarBackClickedListener.onBackPressed();
        } else {
            Context context = getContext();
            // With no listener and a context that is not an Activity, the click does nothing.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                KeyboardUtils.hideKeyboard(activity);
                activity.onBackPressed();
            }
        }
    }


    public void setSubTitle(String subTitle) {
        // Null or empty hides the subtitle but leaves its previous text in place.
        if (TextUtils.isEmpty(subTitle)) {
            mSubTitle.setVisibility(View.GONE);
        } else {
            mSubTitle.setVisibility(View.VISIBLE);
            mSubTitle.setText(subTitle);
        }
    }

    public void setBtnExtraVisibility(boolean visibility) {
        if (visibility) {
            mBtnExtra.setVisibility(View.VISIBLE);
        } else {
            mBtnExtra.setVisibility(View.GONE);
        }
    }

    public void setOnClickBtnExtraListener(OnClickListener onClickListener) {
        mBtnExtra.setOnClickListener(onClickListener);
    }

    public void setOnClickTextExtraListener(OnClickListener onClickListener) {
        mTvExtra.setOnClickListener(onClickListener);
    }

    public interface IOnHeaderBarBackClickedListener {
        void onBackPressed();
    }

}

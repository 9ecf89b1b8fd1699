/*
 * A custom header bar that inflates its own layout and styles itself from XML attributes for
 * colors, the back icon and an optional extra icon. Taps on the back icon and on the title both go
 * to one back handler. That handler calls the registered listener if there is one; otherwise, when
 * the view's context is an Activity, it hides the keyboard and calls the Activity's back
 * behaviour. The extra icon and the extra text label are shown or hidden on their own, through
 * attributes and setters.
 */
package com.melsatra.insta360.ui.view;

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

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;

public class HeaderBar extends RelativeLayout {

	public static final int DEFAULT_BACKGROUND_COLOR = 0xFFFFFFFF;
	public static final int DEFAULT_BOTTOM_LINE_COLOR = 0xFFCCCCCC;

	private int mBackgroundColor;
	private int bottomLineColor;
	private Drawable extraBtnResources;
	private Drawable backBtnResources;
	private int mTitleColor;
	private String mTitleText;
	private String extraBtnText;

	RelativeLayout mLayout;
	TextView mTitle;
	TextView mSubTitle;
	View mLine;
	ImageView mBtnExtra;
	ImageView mBtnBack;
	TextView mTvExtra;
	private IOnHeaderBarBackClickedListener mOnHeaderBarBackClickedListener;

	public HeaderBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_header_bar, this);
		((TextView)findViewById(R.id.headerBar_sub_title)).setText(FrameworksStringUtils.getInstance().getString(R.string.logo));
		mTitle = (TextView) view.findViewById(R.id.headerBar_title);
		mSubTitle = (TextView) view.findViewById(R.id.headerBar_sub_title);
		mLayout = (RelativeLayout) view.findViewById(R.id.headerBar_layout);
		mLine = view.findViewById(R.id.headerBar_line);
		mBtnExtra = (ImageView) view.findViewById(R.id.headerBar_extra_btn);
		mTvExtra = (TextView) view.findViewById(R.id.headerBar_extra_text);
		mBtnBack = (ImageView) view.findViewById(R.id.headerBar_back);
		// The back icon and the title share one handler, so tapping the title behaves exactly like
		// tapping back.
		mBtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HeaderBar.this.onBackClicked();
			}
		});
		mTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HeaderBar.this.onBackClicked();
			}
		});

		// Defaults when an attribute is absent: white background, light grey bottom line, black
		// title text.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HeaderBar);
		mBackgroundColor = typedArray.getColor(R.styleable.HeaderBar_hb_bg_color, DEFAULT_BACKGROUND_COLOR);
		bottomLineColor = typedArray.getColor(R.styleable.HeaderBar_hb_bottom_line_color, DEFAULT_BOTTOM_LINE_COLOR);
		extraBtnResources = typedArray.getDrawable(R.styleable.HeaderBar_hb_extra_btn);
		backBtnResources = typedArray.getDrawable(R.styleable.HeaderBar_hb_back_btn);
		mTitleColor = typedArray.getColor(R.styleable.HeaderBar_hb_title_color, 0xFF000000);
		typedArray.recycle();

		mTitle.setTextColor(mTitleColor);
		mLayout.setBackgroundColor(mBackgroundColor);
		mLine.setBackgroundColor(bottomLineColor);
		// Without hb_back_btn the built-in back drawable is used, so the back icon is never left
		// empty.
		if (backBtnResources != null) {
			mBtnBack.setImageDrawable(backBtnResources);
		} else {
			mBtnBack.setImageResource(R.drawable.header_bar_back);
		}

		// The extra icon is visible only when hb_extra_btn gives a drawable; setBtnExtraVisibility
		// can change this later.
		if (extraBtnResources != null) {
			mBtnExtra.setVisibility(VISIBLE);
			mBtnExtra.setImageDrawable(extraBtnResources);
		} else {
			mBtnExtra.setVisibility(GONE);
		}

		// The extra text stays hidden until setExtraBtnText receives a non-empty string.
		mTvExtra.setVisibility(GONE);
	}

	public void setTitle(final String title) {
		mTitleText = title;
		mTitle.setText(mTitleText);
	}

	public void setExtraBtnText(final String extraBtnText) {
		this.extraBtnText = extraBtnText;
		// Null or empty text hides the label and also clears its old text.
		if (TextUtils.isEmpty(extraBtnText)) {
			mTvExtra.setVisibility(GONE);
			mTvExtra.setText("");
		} else {
			mTvExtra.setVisibility(VISIBLE);
			mTvExtra.setText(extraBtnText);
		}
	}

	public void setTitleTextColor(int color) {
		mTitle.setTextColor(color);
	}

	public void setOnHeaderBarBackClickedListener(IOnHeaderBarBackClickedListener listener) {
		this.mOnHeaderBarBackClickedListener = listener;
	}

	/**
	 * A registered listener takes over completely: the keyboard is not hidden and the Activity is
	 * not told. With no listener and a context that is not an Activity, a tap does nothing.
	 */
	private void onBackClicked() {
		if (mOnHeaderBarBackClickedListener != null) {
			mOnHeaderBarBackClickedListener.onBackPressed();
		} else {
			Context context = getContext();
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				KeyboardUtils.hideKeyboard(activity);
				activity.onBackPressed();
			}
		}
	}

	public void setSubTitle(String str) {
		// Null or empty hides the sub-title but keeps its previous text, which shows again if
		// visibility is restored elsewhere.
		if (TextUtils.isEmpty(str)) {
			mSubTitle.setVisibility(GONE);
		} else {
			mSubTitle.setVisibility(VISIBLE);
			mSubTitle.setText(str);
		}
	}

	public interface IOnHeaderBarBackClickedListener {

		void onBackPressed();
	}

	public void setBtnExtraVisibility(boolean showExtra) {
		if (showExtra) {
			mBtnExtra.setVisibility(VISIBLE);
		} else {
			mBtnExtra.setVisibility(GONE);
		}
	}

	public void setOnClickBtnExtraListener(OnClickListener onClickListener) {
		mBtnExtra.setOnClickListener(onClickListener);
	}

	public void setOnClickTextExtraListener(OnClickListener onClickListener) {
		mTvExtra.setOnClickListener(onClickListener);
	}

}

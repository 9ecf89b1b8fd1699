/*
 * A tab item made of an icon, a label and a red dot badge. The icon comes from the tabImage
 * attribute, and the label starts with the shared home string until setText replaces it.
 */
package com.melsatra.insta360.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class MainTabItem extends RelativeLayout {

	ImageView mImage;
	TextView mText;
	View mRedDot;

	public MainTabItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.view_main_tab_item, this);
		((TextView)findViewById(R.id.main_tab_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.home));
		mImage = (ImageView) findViewById(R.id.main_tab_image);
		mText = (TextView) findViewById(R.id.main_tab_text);
		mRedDot = findViewById(R.id.main_tab_red_dot);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		// Set properties indicated by xml/AttributeSet or default value
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MainTabItem);
		// A missing tabImage attribute gives a null drawable, which leaves the icon empty.
		mImage.setImageDrawable(typedArray.getDrawable(R.styleable.MainTabItem_tabImage));
		typedArray.recycle();
	}

	public void setText(String string) {
		mText.setText(string);
	}

	@Override
	public void setEnabled(boolean enabled) {
		mImage.setEnabled(enabled);
		mText.setEnabled(enabled);
	}

	/**
	 * Takes a View visibility constant such as VISIBLE or GONE.
	 */
	public void setRedDotVisibility(int visibility) {
		mRedDot.setVisibility(visibility);
	}

}

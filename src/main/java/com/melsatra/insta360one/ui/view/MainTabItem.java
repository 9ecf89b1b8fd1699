/*
 * A tab entry view that inflates the layout named by its LayoutId annotation into itself and binds
 * its image, text and red-dot views. It then fills the image and label from its styled attributes.
 * Later calls toggle the enabled state of the image and text and set the red dot's visibility.
 */
package com.melsatra.insta360one.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.base.LayoutId;

@LayoutId(R.layout.view_main_tab_item)
public class MainTabItem extends RelativeLayout {

    @Bind(R.id.main_tab_image)
    ImageView mImage;

    @Bind(R.id.main_tab_text)
    TextView mText;

    @Bind(R.id.main_tab_red_dot)
    View mRedDot;

    public MainTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // inflate layout
        LayoutId contentView = this.getClass().getAnnotation(LayoutId.class);
        if (contentView != null) {
            int contentViewLayoutId = contentView.value();
            LayoutInflater.from(getContext()).inflate(contentViewLayoutId, this);
        }

        // Binding must follow inflation and come before initView, which uses mImage and mText.
        ButterKnife.bind(this);

        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attributeSet) {
        TypedArray a = context.obtainStyledAttributes(attributeSet,
                R.styleable.MainTabItem);
        mImage.setImageDrawable(a.getDrawable(0));
        mText.setText(a.getString(1));
        a.recycle();
    }

    @Override
    public void setEnabled(boolean enable) {
        // Only the image and text receive the flag; super.setEnabled is not called, so the layout
        // itself keeps its enabled state.
        mImage.setEnabled(enable);
        mText.setEnabled(enable);
    }

    public void setRedDotVisibility(int visibility) {
        mRedDot.setVisibility(visibility);
    }

}

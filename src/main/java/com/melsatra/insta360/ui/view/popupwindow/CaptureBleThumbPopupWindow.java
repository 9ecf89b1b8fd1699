/*
 * Shows a thumbnail preview popup with a title, a description and a close button, placed near the
 * top of an activity's content. Callers set a path with setThumbPath and then call show, which
 * loads the image only if the file exists and places the window 112 dp below the top.
 */
package com.melsatra.insta360.ui.view.popupwindow;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.util.SystemUtils;

import java.io.File;

public class CaptureBleThumbPopupWindow extends PopupWindow {

    private FrameLayout mContentView;
    private TextView mMTvTitle;
    private TextView mMTvDescription;
    private ImageView mIvThumb;
    private ImageView mIvClose;
    private final LinearLayout mLlContainer;
    /**
     * Path of the image file to preview; if it is null or the file is missing, no image is loaded.
     */
    private String mThumbPath;

    public CaptureBleThumbPopupWindow() {
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_capture_ble_thumb, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        ((TextView) this.getContentView().findViewById(R.id.popup_tv_thumb_description)).setText(FrameworksStringUtils.getInstance().getString(R.string.capture_ble_thumb_description));
        ((TextView) this.getContentView().findViewById(R.id.popup_thumb_tv_thumb_title)).setText(FrameworksStringUtils.getInstance().getString(R.string.capture_ble_thumb_title));

        // The cast requires the layout's root to be a FrameLayout.
        mContentView = (FrameLayout) this.getContentView();
        mLlContainer = mContentView.findViewById(R.id.popup_thumb_container);
        mIvClose = mContentView.findViewById(R.id.popup_thumb_iv_close);
        mMTvTitle = mContentView.findViewById(R.id.popup_thumb_tv_thumb_title);
        mMTvDescription = mContentView.findViewById(R.id.popup_tv_thumb_description);
        mIvThumb = mContentView.findViewById(R.id.popup_thumb_iv_thumb);

        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CaptureBleThumbPopupWindow.this.dismiss();
            }
        });

        // Passes a radius of 4 to SystemUtils.cropViewByCornerRadius for the container.
        SystemUtils.cropViewByCornerRadius(mLlContainer, 4);
        // Outside taps do not dismiss it and it is not focusable, so only the close button closes
        // it and the screen below keeps key input.
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    public CaptureBleThumbPopupWindow setThumbPath(String path) {
        this.mThumbPath = path;
        return this;
    }

    public CaptureBleThumbPopupWindow show(FrameworksActivity activity) {
        // Sets 720 by 360 on the shared ImageFetcher instance before loading.
        ImageFetcher.getInstance().setImageSize(720, 360);
        if (mThumbPath != null && new File(mThumbPath).exists()) {
            ImageFetcher.getInstance().loadImage(mThumbPath, mIvThumb);
        }
        // The activity's content view is used as the anchor that showAtLocation needs.
        View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Placed at the top with a y offset of 112 dp, converted to pixels by SystemUtils.dp2px.
        showAtLocation(rootView, Gravity.TOP, 0, SystemUtils.dp2px(112.0F));
        return this;
    }
}

/*
 * Shows a popup with a thumbnail image loaded from a file path, closed by its own button. The
 * caller sets the path and then calls show with an activity. show loads the image through the
 * shared ImageFetcher and places the window near the top of that activity's content view.
 */
package com.melsatra.insta360one.ui.view.popupwindow;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.util.SystemUtils;

import java.io.File;

public class CaptureBleThumbPopupWindow extends PopupWindow {
    private FrameLayout mContentView;
    private final LinearLayout mLlContainer;
    private String mThumbPath;
    private ImageView mIvClose;
    private TextView mMTvTitle;
    private TextView mMTvDescription;
    private ImageView mIvThumb;

    public CaptureBleThumbPopupWindow() {
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_capture_ble_thumb, null),
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
        mContentView = (FrameLayout) getContentView();
        mLlContainer = mContentView.findViewById(R.id.popup_thumb_container);
        mIvClose = mContentView.findViewById(R.id.popup_thumb_iv_close);
        mMTvTitle = mContentView.findViewById(R.id.popup_thumb_tv_thumb_title);
        mMTvDescription = mContentView.findViewById(R.id.popup_tv_thumb_description);
        mIvThumb = mContentView.findViewById(R.id.popup_thumb_iv_thumb);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The container's corners are rounded through SystemUtils with a radius of 4.
        SystemUtils.cropViewByCornerRadius(mLlContainer, 4);
        // Touches outside neither dismiss the popup nor are blocked by it, so the close button is
        // what hides it.
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    public CaptureBleThumbPopupWindow setThumbPath(String thumbPath) {
        mThumbPath = thumbPath;
        return this;
    }

    public CaptureBleThumbPopupWindow show(BaseActivity activity) {
        // Sets the size on the shared ImageFetcher instance, so the 720 by 360 size also applies
        // to later loads elsewhere until something else changes it.
        ImageFetcher.getInstance().setImageSize(720, 360);
        // A null path or a missing file skips loading and leaves the image view as it was.
        if (mThumbPath != null && new File(mThumbPath).exists()) {
            ImageFetcher.getInstance().loadImage(mThumbPath, mIvThumb);
        }
        View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Anchored at the top of the activity's content view and pushed down by 112 dp, converted
        // to pixels.
        showAtLocation(rootView, Gravity.TOP, 0, SystemUtils.dp2px(112.0F));
        return this;
    }
}

/*
 * Previews a stitched panorama by always rendering the given path with a SphericalStitchModel,
 * leaving every other behaviour to the base player view.
 */
package com.melsatra.insta360.ui.view.player;

import android.content.Context;
import android.util.AttributeSet;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;

/**
 * 拼接预览
 */

public class StitchPlayerView extends BasePlayerView {
    public StitchPlayerView(Context context) {
        super(context);
    }

    public StitchPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StitchPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StitchPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    @Override
    protected RenderModel getRenderModel(String path) {
        // Bypasses the base model choice, so every path gets the spherical stitch model.
        return new SphericalStitchModel(path);
    }
}

/*
 * A FrameLayout that wraps one rendering child and forwards lifecycle, frame-rate, render-mode,
 * drawing-cache and renderer calls to it through PanoramaViewHost. Each constructor reads the XML
 * attributes first, because initViews uses them to pick the child type and to set its frame rate
 * and render mode. Touch events go to the renderer and to an optional GestureDetector, then a flag
 * decides whether the touch stream is consumed. The renderer must be initialized before
 * setRenderer, which hands it to the child.
 */
package com.melsatra.insta360.sdk.render.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;

public class PanoramaView extends FrameLayout {
    private Insta360PanoRenderer renderer;
    private float frameRate;
    /**
     * Set only during construction and there is no setter, so switching between the two child
     * types needs a new PanoramaView.
     */
    private boolean useTextureView;
    private int renderMode;
    private PanoramaViewHost viewHost;
    private GestureDetector gestureDetector;
    /**
     * Returned from onTouchEvent. It is true by default so that this view keeps receiving the
     * later events of a gesture after its down event.
     */
    private boolean interceptTouchEvent = true;

    public PanoramaView(Context context) {
        super(context);
        initAttributes(context, null);
        initViews(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        initViews(context);
    }

    public PanoramaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        initViews(context);
    }

    @TargetApi(21)
    public PanoramaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
        initViews(context);
    }

    /**
     * Only attributes actually present are visited. With no AttributeSet, or with an attribute
     * left out, the field keeps its Java default: frameRate 0.0, renderMode 0
     * (RENDERMODE_WHEN_DIRTY), useTextureView false.
     */
    private void initAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray tArray = context.obtainStyledAttributes(attributeSet, R.styleable.PanoramaView);
            int indexCount = tArray.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int attrType = tArray.getIndex(i);
                if (attrType == R.styleable.PanoramaView_frameRate) {
                    this.frameRate = tArray.getFloat(i, 60.0f);
                } else if (attrType == R.styleable.PanoramaView_renderMode) {
                    renderMode = tArray.getInt(i, RENDERMODE_WHEN_DIRTY);
                } else if (attrType == R.styleable.PanoramaView_usedTextureView) {
                    useTextureView = tArray.getBoolean(i, false);
                }
            }
            // Returns the array to the shared pool; it must come after the last read.
            tArray.recycle();
        }
    }

    /**
     * Returns the inner rendering child, not this container; it is non-null once construction is
     * done, because initViews always assigns viewHost.
     */
    public View getView() {
        return (View)viewHost;
    }

    public void onResume() {
        if (viewHost != null) {
            viewHost.onResume();
        }
    }

    /**
     * Redirects the drawing cache to the rendering child, since this container does not draw the
     * panorama itself.
     */
    @Override
    public void setDrawingCacheEnabled(boolean enabled) {
        if (viewHost != null) {
            viewHost.setDrawingCacheEnabled(enabled);
        }
    }

    @Override
    public Bitmap getDrawingCache() {
        Bitmap bitmap = null;
        if (viewHost != null) {
            bitmap = viewHost.getDrawingCache();
        }
        return bitmap;
    }

    /**
     * super runs first so the standard View touch handling still happens; its return value is
     * ignored and interceptTouchEvent is returned instead.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if(renderer != null) {
            renderer.onTouchEvent(event);
        }

        if(gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return interceptTouchEvent;
    }

    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        this.interceptTouchEvent = interceptTouchEvent;
    }

    /**
     * Only the first listener takes effect: once the detector exists, later calls are ignored.
     */
    public void setOnGestureListener(GestureDetector.OnGestureListener listener) {
        if(gestureDetector == null){
            gestureDetector = new GestureDetector(getContext(), listener);
        }
    }

    public void onPause() {
        if (viewHost != null) {
            viewHost.onPause();
        }
    }

    /**
     * Must run after initAttributes, because useTextureView, frameRate and renderMode come from
     * there. Only the surface child gets a transparent background.
     */
    private void initViews(Context context) {
        if (useTextureView) {
            viewHost = new PanoramaTextureView(context);
        } else {
            viewHost = new PanoramaSurfaceView(context);
            ((View) viewHost).setBackgroundColor(Color.TRANSPARENT);
        }
        // MATCH_PARENT in both directions makes the child fill this layout.
        addView(((View) viewHost), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setFrameRate(frameRate);
        setRenderMode(renderMode);
    }

    /**
     * 如果Renderer为空，返回null
     */
    public Insta360PanoRenderer getRenderer() {
        return renderer;
    }

    /**
     * 调用setRenderer之前需要先调用{@link Insta360PanoRenderer}的init方法初始化Renderer
     */
    public void setRenderer(Insta360PanoRenderer renderer) {
        if (renderer.getSourceManager() == null) {
            throw new RuntimeException("Insta360PanoRenderer must call 'init' before setRenderer");
        }
        this.renderer = renderer;
        setSurfaceRenderer(renderer);
    }

    /**
     * viewHost is assigned in initViews, which every constructor calls before this can be reached.
     */
    public void setFrameRate(double frameRate) {
        viewHost.setFrameRate(frameRate);
    }

    /**
     * Passed unchanged to the child's setRenderMode; 0 is also the value renderMode holds when no
     * attribute sets it.
     */
    public static final int RENDERMODE_WHEN_DIRTY = 0;
    public static final int RENDERMODE_CONTINUOUSLY = 1;
    public void setRenderMode(int renderMode) {
        viewHost.setRenderMode(renderMode);
    }

    private void setSurfaceRenderer(Insta360PanoRenderer renderer) {
        viewHost.setSurfaceRenderer(renderer);
    }
}

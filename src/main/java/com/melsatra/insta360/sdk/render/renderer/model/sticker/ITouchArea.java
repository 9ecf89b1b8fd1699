/*
 * Contract for a touchable region ordered by z-index: hit-testing a point in a viewport, handling
 * single and multi-touch events, and clearing the selection.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import org.rajawali3d.math.vector.Vector3;

public interface ITouchArea {

    int getZIndex();

    void setZIndex(int zIndex);

    boolean contains(int viewport[], float x, float y, Vector3 cursor);

    int onAreaTouched(MotionEvent event, RenderModel model, int[] viewport);

    boolean onAreaMultiTouched(MotionEvent event);

    void setUnselected();

}

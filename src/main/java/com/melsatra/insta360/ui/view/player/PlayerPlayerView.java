/*
 * Shows video in a double screen with gesture control kept on. Taps are forwarded to an optional
 * listener, and callers can read the current gesture trace matrix. The screen follows the sensor
 * orientation, and the initial render effect is FishEye2LittleStartStrategy.
 */
package com.melsatra.insta360.ui.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.DoubleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

import org.rajawali3d.math.Matrix4;

/**
 * two player view.
 */
public class PlayerPlayerView extends BasePlayerView {

    private IPlayerPlayerViewListener mPlayerPlayerViewListener;

    public PlayerPlayerView(Context context) {
        super(context);
    }

    public PlayerPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlayerPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected GestureController createGestureController() {
        GestureController gestureController = super.createGestureController();
        // Replaces the gesture listener so the only gesture acted on here is a single tap; the
        // other callbacks return false or do nothing.
        gestureController.setOnGestureListener(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mPlayerPlayerViewListener != null) {
                    mPlayerPlayerViewListener.onTapUp();
                }
                // Returns true, marking the tap as consumed, whether or not a listener is set.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        return gestureController;
    }

    @Override
    protected int getSupportScreenOrientation() {
        // Lets the device sensor pick among orientations instead of fixing one.
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    }

    @Override
    protected BaseScreen getRenderScreen(String path) {
        return new DoubleScreen(true);
    }

    public Matrix4 getGestureMatrix() {
        // Returns null if no gesture controller exists; otherwise returns the controller's current
        // trace matrix.
        return mGestureController != null ? mGestureController.getTraceMatrix() : null;
    }

    public void setPlayerPlayerViewListener(IPlayerPlayerViewListener playerPlayerViewListener) {
        this.mPlayerPlayerViewListener = playerPlayerViewListener;
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        return new FishEye2LittleStartStrategy();
    }

    /**
     * Callback for a single tap on the view.
     */
    public interface IPlayerPlayerViewListener {

        public void onTapUp();
    }
}

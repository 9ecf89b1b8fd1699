/*
 * Every MotionEvent reaches onUpdate and is first offered to the registered touch areas. If none
 * takes it, it goes to the pinch detector (when zoom is enabled) and then to the gesture detector,
 * whose scrolls become drags and whose scales become zooms. In normal mode the controller keeps
 * yaw and pitch itself, rebuilds each holder's orientation from them, and re-reads them from the
 * first holder after setHolders and rotate so both stay in step. In trace mode, drags and rotate
 * only add to the trace angles. Every change ends by calling the gesture change listener, and the
 * renderer supplies the zoom limits and the viewport.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.melsatra.extradata.Euler;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ITouchArea;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

/**
 * Touch navigation: a drag turns the holders (yaw about Y, pitch about X, pitch kept within
 * +-90 degrees), a pinch zooms the camera (field of view and distance) within the renderer's
 * strategy limits.
 * In trace mode the drag (and {@link #rotate}) instead turns the trace rotation, read back with
 * {@link #getTraceMatrix()}. Touch areas (stickers) get the touches that land on them first, top
 * z-index first.
 */
public class GestureController extends PanoramaController {
    /** Degrees of turn per pixel of drag at a 90 degree field of view. */
    private static final double DEGREES_PER_PIXEL = 0.2;
    /**
     * Zoom limits in degrees used when the renderer has no effect strategy.
     */
    private static final double DEFAULT_MIN_FOV = 30;
    private static final double DEFAULT_MAX_FOV = 150;

    public interface OnGestureChangeListener {
        void onChange();
    }

    public interface OnTraceChangeListener {
        void onChange(Vector3.Axis axis, double degree);
    }

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Gets the first say on scroll events; when it consumes one, the drag is skipped.
     */
    private GestureDetector.OnGestureListener userGestureListener;
    private OnGestureChangeListener gestureChangeListener;
    private OnTraceChangeListener traceChangeListener;
    private Camera camera;
    private boolean verticalEnabled = true;
    private boolean horizontalEnabled = true;
    private boolean zoomEnabled = true;
    private boolean traceMode;
    /**
     * Degrees; in normal mode they, not the holders, decide the holders' next orientation.
     */
    private double yaw;
    private double pitch;
    /**
     * Trace angles in degrees about X, Y and Z, indexed by Vector3.Axis ordinal; they are never
     * clamped.
     */
    private final double[] trace = new double[3];
    /**
     * Kept in descending z-index order, so the topmost area is tried first.
     */
    private final List<ITouchArea> touchAreas = new ArrayList<>();
    /**
     * The area that took the current gesture's ACTION_DOWN; null between gestures.
     */
    private ITouchArea touchingArea;

    public GestureController(Context context, Camera camera) {
        this.camera = camera;
        updateType = UPDATE_TOUCH;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return userGestureListener == null || !userGestureListener.onDown(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Taps are only reported to the user's listener; the controller itself does
                // nothing with them.
                return userGestureListener != null && userGestureListener.onSingleTapUp(e);
            }

            @Override
            public void onShowPress(MotionEvent e) {
                if (userGestureListener != null) {
                    userGestureListener.onShowPress(e);
                }
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (userGestureListener != null) {
                    userGestureListener.onLongPress(e);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (userGestureListener != null && userGestureListener.onScroll(e1, e2, distanceX, distanceY)) {
                    return true;
                }
                // While a pinch is in progress its scroll is not turned into a drag, so zooming
                // does not also turn the view.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                drag(distanceX, distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return userGestureListener != null && userGestureListener.onFling(e1, e2, velocityX, velocityY);
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A false return from zoom makes the scale detector keep accumulating the factor
                // from the last accepted event.
                return zoom(detector.getScaleFactor());
            }
        });
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void setVerticalEnabled(boolean verticalEnabled) {
        this.verticalEnabled = verticalEnabled;
    }

    public void setHorizontalEnabled(boolean horizontalEnabled) {
        this.horizontalEnabled = horizontalEnabled;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public void setOnGestureListener(GestureDetector.OnGestureListener listener) {
        userGestureListener = listener;
    }

    public void setOnGestureChangeListener(OnGestureChangeListener listener) {
        gestureChangeListener = listener;
    }

    public void setOnTraceChangeListener(OnTraceChangeListener listener) {
        traceChangeListener = listener;
    }

    public void setTraceMode(boolean traceMode) {
        this.traceMode = traceMode;
    }

    public boolean getTraceMode() {
        return traceMode;
    }

    @Override
    public void setHolders(ATransformable3D... holders) {
        super.setHolders(holders);
        // With no holders, or a null first holder, yaw and pitch restart from zero.
        Quaternion orientation = holders != null && holders.length > 0 && holders[0] != null
                ? holders[0].getOrientation() : new Quaternion();
        // Roll is dropped: eulerOf always returns zero for it.
        double[] euler = eulerOf(orientation);
        yaw = euler[1];
        pitch = euler[0];
    }

    @Override
    public void onUpdate(int action, Object... object) {
        // Only calls whose first argument is a MotionEvent are handled; anything else, or a
        // disabled controller, is ignored.
        if (!enabled || object.length == 0 || !(object[0] instanceof MotionEvent)) {
            return;
        }
        MotionEvent event = (MotionEvent) object[0];
        // A touch claimed by an area never reaches either detector, so it neither turns nor zooms
        // the view.
        if (dispatchToTouchAreas(event)) {
            return;
        }
        // The scale detector is fed before the gesture detector, so isInProgress is already up to
        // date when onScroll checks it.
        if (zoomEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
    }

    private boolean dispatchToTouchAreas(MotionEvent event) {
        if (touchAreas.isEmpty()) {
            return false;
        }
        RenderModel model = renderer != null ? renderer.getRenderModel() : null;
        // The viewport spans the renderer's default size from the origin; with no renderer it is
        // all zeros.
        int[] viewport = renderer != null
                ? new int[]{0, 0, renderer.getDefaultViewportWidth(), renderer.getDefaultViewportHeight()}
                : new int[]{0, 0, 0, 0};
        // Only ACTION_DOWN picks an area; later events of the gesture go straight to the area that
        // took it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchingArea = null;
            // the point of the sphere under the finger decides which area, if any, is pressed
            Stack<Vector3> ray = model != null ? model.screenPointTo3D(event.getX(), event.getY(), viewport) : null;
            // A cursor exists only when the lookup returns exactly two points. Without one no area
            // can be hit, but each area is still unselected.
            Vector3 cursor = ray != null && ray.size() == 2 ? ray.get(1) : null;
            for (ITouchArea area : touchAreas) {
                // onAreaTouched runs only for an area that contains the point, and the area wins
                // only on a non-zero result. Areas checked before the winner are unselected; those
                // after it are left as they were.
                if (cursor != null && area.contains(viewport, event.getX(), event.getY(), cursor)
                        && area.onAreaTouched(event, model, viewport) != 0) {
                    touchingArea = area;
                    break;
                }
                area.setUnselected();
            }
        } else if (touchingArea != null) {
            // Events with more than one pointer go to the multi-touch handler instead.
            if (event.getPointerCount() > 1) {
                touchingArea.onAreaMultiTouched(event);
            } else {
                touchingArea.onAreaTouched(event, model, viewport);
            }
        }
        // consumed is taken before the reset below, so the ACTION_UP or ACTION_CANCEL that ends
        // the gesture is still consumed.
        boolean consumed = touchingArea != null;
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            touchingArea = null;
        }
        return consumed;
    }

    private double fov() {
        // Without a camera, 90 degrees is used, which makes the drag factor exactly
        // DEGREES_PER_PIXEL.
        return camera != null ? camera.getFieldOfView() : 90;
    }

    /** Turns the view by a drag of (dx, dy) pixels; the turn scales with the field of view. */
    private void drag(float distanceX, float distanceY) {
        // Example: at a 60 degree field of view the factor is 0.2 * 60 / 90 = 0.133, so a 100
        // pixel drag turns about 13.3 degrees; at 90 degrees it turns 20.
        double factor = DEGREES_PER_PIXEL * fov() / 90;
        double dYaw = horizontalEnabled ? distanceX * factor : 0;
        double dPitch = verticalEnabled ? distanceY * factor : 0;
        // Disabled axes or zero motion end here, with no listener call.
        if (dYaw == 0 && dPitch == 0) {
            return;
        }
        // In trace mode the drag's pitch goes to the X trace angle and its yaw to the Y trace
        // angle, and the holders stay as they are.
        if (traceMode) {
            if (dPitch != 0) {
                trace[0] += dPitch;
                notifyTrace(Vector3.Axis.X, trace[0]);
            }
            if (dYaw != 0) {
                trace[1] += dYaw;
                notifyTrace(Vector3.Axis.Y, trace[1]);
            }
        } else {
            yaw += dYaw;
            // Pitch is clamped and yaw is not: from pitch 85, a 10 degree drag stops at 90, while
            // yaw can grow past 360.
            pitch = Math.max(-90, Math.min(90, pitch + dPitch));
            applyHolders();
        }
        if (gestureChangeListener != null) {
            gestureChangeListener.onChange();
        }
    }

    /**
     * Zooms by the pinch scale: the field of view and the camera distance both shrink as the fingers
     * spread, each kept within the renderer's strategy limits (a strategy with a fixed field of view
     * zooms by distance alone).
     */
    private boolean zoom(float scaleFactor) {
        // A missing camera or a non-positive factor leaves the view unchanged.
        if (camera == null || scaleFactor <= 0) {
            return false;
        }
        double minFov = DEFAULT_MIN_FOV;
        double maxFov = DEFAULT_MAX_FOV;
        // With no strategy both distance bounds equal the current z, so the distance stays fixed
        // and only the field of view changes.
        double minDistance = camera.getZ();
        double maxDistance = camera.getZ();
        IRenderEffectStrategy strategy = renderer != null ? renderer.getRenderEffectStrategy() : null;
        if (strategy != null) {
            // Without a screen the limits are those for BaseScreen.TYPE_NORMAL.
            int screenType = renderer.getRenderScreen() != null ? renderer.getRenderScreen().getScreenType() : BaseScreen.TYPE_NORMAL;
            minFov = strategy.getMinFov(screenType);
            maxFov = strategy.getMaxFov(screenType);
            minDistance = strategy.getMinCameraDistance(screenType);
            maxDistance = strategy.getMaxCameraDistance(screenType);
        }
        // Example with the default limits: field of view 90 and factor 1.5 give 60; field of view
        // 40 and factor 2 give 20, clamped to 30.
        camera.setFieldOfView(Math.max(minFov, Math.min(maxFov, camera.getFieldOfView() / scaleFactor)));
        camera.setZ(Math.max(minDistance, Math.min(maxDistance, camera.getZ() / scaleFactor)));
        if (gestureChangeListener != null) {
            gestureChangeListener.onChange();
        }
        return true;
    }

    private void notifyTrace(Vector3.Axis axis, double degree) {
        if (traceChangeListener != null) {
            traceChangeListener.onChange(axis, degree);
        }
    }

    /** The holders turn by Ry(yaw) * Rx(pitch): their orientation is its inverse, as the engine turns a node. */
    private void applyHolders() {
        // Every non-null holder gets the same orientation, so all holders always point the same
        // way.
        Quaternion q = new Quaternion().fromAngleAxis(Vector3.Y, yaw)
                .multiply(new Quaternion().fromAngleAxis(Vector3.X, pitch)).inverse();
        if (holders != null) {
            for (ATransformable3D holder : holders) {
                if (holder != null) {
                    holder.setOrientation(q);
                }
            }
        }
    }

    /** Turns by the angle about the axis (the trace rotation in trace mode, else the holders). */
    public void rotate(Vector3.Axis axis, double degree) {
        if (traceMode) {
            // Adds to the trace angle of the given axis; the holders stay as they are.
            trace[axis.ordinal()] += degree;
            notifyTrace(axis, trace[axis.ordinal()]);
        } else if (holders != null) {
            for (ATransformable3D holder : holders) {
                if (holder != null) {
                    holder.rotate(axis, degree);
                }
            }
            // yaw and pitch are read back from the first holder so the next drag continues from
            // the turned view. eulerOf has no roll, so the next applyHolders sets roll to zero.
            if (holders.length > 0 && holders[0] != null) {
                double[] euler = eulerOf(holders[0].getOrientation());
                yaw = euler[1];
                pitch = euler[0];
            }
        }
        if (gestureChangeListener != null) {
            gestureChangeListener.onChange();
        }
    }

    public Quaternion getHolderQuaternion() {
        // Gives a copy, so a caller cannot change the holder through it; null without a first
        // holder.
        return getHolder(0) != null ? getHolder(0).getOrientation().clone() : null;
    }

    public Matrix4 getTraceMatrix() {
        // Built as Rx * Ry * Rz of the trace angles.
        return matrixOf(trace);
    }

    /** The trace rotation as angles about X, Y and Z (degrees). */
    public double[] getTraceMatrixValues() {
        return trace.clone();
    }

    /** The holders' orientation as angles about X, Y and Z (degrees). */
    public double[] getOrientationValues() {
        // Without a first holder all three angles are zero.
        return getHolder(0) != null ? eulerOf(getHolder(0).getOrientation()) : new double[3];
    }

    public void resetHolders() {
        yaw = 0;
        pitch = 0;
        // Trace angles are cleared too, and applyHolders with zero yaw and pitch gives every
        // holder the identity orientation.
        trace[0] = trace[1] = trace[2] = 0;
        applyHolders();
    }

    /** Levels the view: keeps the heading, drops pitch and roll. */
    public void resetHoldersPitchAndRoll() {
        // Yaw is kept; roll is already zero after any applyHolders.
        pitch = 0;
        applyHolders();
    }

    @Override
    public void reset() {
        resetHolders();
    }

    public void registerTouchArea(ITouchArea area) {
        // Duplicates are ignored, and each new area is placed by z-index at once.
        if (!touchAreas.contains(area)) {
            touchAreas.add(area);
            sortTouchAreas();
        }
    }

    public void unregisterTouchArea(ITouchArea area) {
        touchAreas.remove(area);
        // Forgets the area if it was mid-gesture, so the rest of that gesture is not sent to it.
        if (touchingArea == area) {
            touchingArea = null;
        }
    }

    /** Orders the touch areas top z-index first. */
    public void sortTouchAreas() {
        Collections.sort(touchAreas, new Comparator<ITouchArea>() {
            @Override
            public int compare(ITouchArea a, ITouchArea b) {
                // Descending order: z-indexes 2 and 5 sort as 5, 2.
                return b.getZIndex() - a.getZIndex();
            }
        });
    }

    /** Rx(values[0]) * Ry(values[1]) * Rz(values[2]), angles in degrees. */
    private static Quaternion quaternionOf(double[] values) {
        return new Quaternion().fromAngleAxis(Vector3.X, values[0])
                .multiply(new Quaternion().fromAngleAxis(Vector3.Y, values[1]))
                .multiply(new Quaternion().fromAngleAxis(Vector3.Z, values[2]));
    }

    private static Matrix4 matrixOf(double[] values) {
        return quaternionOf(values).toRotationMatrix();
    }

    /** Angles {x, y, z} (degrees) of the turn Ry(y) * Rx(x) of a node of orientation q, when there is no roll. */
    private static double[] eulerOf(Quaternion q) {
        // forward is the direction the node's turn Ry(y) * Rx(x) sends +Z to. Example: forward (1,
        // 0, 0) gives y = atan2(1, 0) = 90 and x = asin(0) = 0. At a pitch of +-90, forward.x and
        // forward.z are near zero, so the yaw taken from them is arbitrary.
        Vector3 forward = q.inverse().multiply(new Vector3(0, 0, 1));
        double y = Math.toDegrees(Math.atan2(forward.x, forward.z));
        // Clamped because rounding can push -forward.y just outside [-1, 1], where asin gives NaN.
        double x = Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, -forward.y))));
        return new double[]{x, y, 0};
    }

    /**
     * The Euler's first three values are read as X, Y and Z degrees; a null Euler or fewer than
     * three values gives the identity.
     */
    public static Matrix4 getMatrixFromEuler(Euler euler) {
        return euler != null && euler.getValues() != null && euler.getValues().length >= 3
                ? matrixOf(euler.getValues()) : new Matrix4();
    }

    public static Quaternion getQuaternionFromEuler(Euler euler) {
        return euler != null && euler.getValues() != null && euler.getValues().length >= 3
                ? quaternionOf(euler.getValues()) : new Quaternion();
    }

    @Override
    public void destroy() {
        // Afterwards zoom always returns false and the field of view falls back to 90, since the
        // camera is gone.
        super.destroy();
        touchAreas.clear();
        touchingArea = null;
        camera = null;
    }
}

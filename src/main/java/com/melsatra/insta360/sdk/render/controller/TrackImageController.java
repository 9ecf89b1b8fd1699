/*
 * Follows a screen region through a rendered panorama and turns the view holders to follow it.
 * Each gated update renders the model scene into an offscreen target sized at the view divided by
 * scale, reads its pixels and hands them to a KCFTracker. The first frame initializes the tracker
 * with the downscaled trackRect and records the region's sphere direction. Later frames locate the
 * region, scale it back to view pixels and rotate the holders from the recorded direction to the
 * new one. initTrack must run first, since renderTrack does nothing while either rect is null. The
 * tracker object is the lock that guards the rects, the initialized flag and the retry count
 * between renderTrack and releaseTrack.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.algorithm.KCFTracker;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import java.util.Stack;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.materials.textures.TextureManager;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.renderer.RenderTarget;
import org.rajawali3d.scene.RajawaliScene;
import org.rajawali3d.util.ScreenGrab;

public class TrackImageController extends PanoramaController {

    Insta360PanoRenderer renderer;

    OnTrackImageCallback callback;
    RajawaliScene scene;
    RenderTarget renderTarget = null;
    Vector3 initialVector;
    boolean rollEnabled;
    Rect viewRect;
    Rect trackRect;
    KCFTracker tracker = new KCFTracker();
    /**
     * True once tracker.init has run on the current target; it is cleared whenever the tracker is
     * deinitialized, so the next frame re-initializes from trackRect.
     */
    boolean initialized;
    /**
     * Divisor for the offscreen size and the tracking rectangle; with 6, a 1080x1920 view is
     * tracked at 180x320.
     */
    int scale = 6;
    int retryTime = 1;
    /**
     * Failures left before onFailed is called; only releaseTrack and setRetryTime restore it, and
     * a successful update does not.
     */
    int remainingRetries = retryTime;

    public TrackImageController(Insta360PanoRenderer renderer, OnTrackImageCallback callback) {
        this.renderer = renderer;
        this.callback = callback;
        scene = renderer.getRenderModelScene();
        updateType = 2;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * Stores both rects, in view pixels, without the lock and without touching the tracker. Once
     * tracking has started, a new trackRect is ignored until releaseTrack clears the initialized
     * state. viewRect's size also sets the offscreen target size.
     */
    public void initTrack(Rect viewRect, Rect trackRect) {
        this.viewRect = viewRect;
        this.trackRect = trackRect;
    }

    /**
     * Clearing both rects makes renderTrack a no-op; the render target is kept for reuse.
     */
    public void releaseTrack() {
        synchronized (tracker) {
            viewRect = null;
            trackRect = null;
            remainingRetries = retryTime;
            deinitTracker();
        }
    }

    /**
     * Must be positive, because zero makes getTargetWidth divide by zero. A new value changes the
     * target size, so the next render rebuilds the target and re-initializes the tracker.
     */
    public void setScale(int scale) {
        this.scale = scale;
    }

    /**
     * Also resets the remaining count, so the new limit applies at once.
     */
    public void setRetryTime(int retryTime) {
        this.retryTime = retryTime;
        this.remainingRetries = retryTime;
    }

    public void setRollEnabled(boolean rollEnabled) {
        this.rollEnabled = rollEnabled;
    }

    @Override
    public void onUpdate(int action, Object... object) {
        if (!enabled || getHolders() == null) {
            return;
        }
        if (shouldUpdate(action)) {
            renderTrack();
        }
    }

    private void renderTrack() {
        synchronized (tracker) {
            if (viewRect != null && trackRect != null) {
                try {
                    // The target is built on first use and rebuilt whenever viewRect or scale
                    // changes its size; the old texture is released through the TextureManager
                    // before deinit.
                    if (renderTarget == null || renderTarget.getWidth() != getTargetWidth() || renderTarget.getHeight() != getTargetHeight()) {
                        if (renderTarget != null) {
                            TextureManager.getInstance(renderer.getId()).taskReset(renderTarget.getTexture());
                            renderTarget.getTexture().shouldRecycle(true);
                            TextureManager.getInstance(renderer.getId()).taskRemove(renderTarget.getTexture());
                            renderTarget.deinit();
                        }
                        // Tracker state belongs to the old frame size, so it is dropped and the
                        // next pass re-initializes.
                        deinitTracker();
                        // The timestamp suffix gives each rebuilt target a new name.
                        renderTarget = new RenderTarget(renderer.getId(), "fc_rt_" + System.currentTimeMillis(), getTargetWidth(), getTargetHeight());
                        renderTarget.createAndCatchException();
                    }

                    // The viewport and render screen size are switched to the target size so the
                    // scene fills the small target; the finally block switches them back.
                    GLES20.glViewport(0, 0, getTargetWidth(), getTargetHeight());
                    renderer.getRenderScreen().onSizeChanged(getTargetWidth(), getTargetHeight());
                    scene.render(0, 0, renderTarget, null);
                    // Binding the target's framebuffer makes the pixel read below come from the
                    // rendered frame rather than the screen.
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderTarget.getFrameBufferHandle());

                    KCFTracker.TrackerImage image = new KCFTracker.TrackerImage();
                    image.width = getTargetWidth();
                    image.height = getTargetHeight();
                    image.data = ScreenGrab.getRGBPixelsFromBuffer(0, 0, image.width, image.height);

                    // The first frame only initializes; holders and callback are untouched until
                    // the next frame.
                    if (!initialized) {
                        // Integer division maps the view-pixel rect into target pixels: with scale
                        // 6, (60,120,300,420) becomes (10,20,50,70).
                        Rect roi = new Rect(trackRect.left / scale, trackRect.top / scale,
                                trackRect.right / scale, trackRect.bottom / scale);
                        tracker.init(image, roi);
                        initialized = true;
                        // Uses the full-size center, because screenToSphereVector maps through a
                        // viewport of viewRect's size.
                        initialVector = screenToSphereVector(trackRect.centerX(), trackRect.centerY());
                    } else {
                        Rect found = new Rect();
                        if (tracker.update(image, found)) {
                            // found arrives in target pixels; scaling restores view pixels, e.g.
                            // (10,20,50,70) back to (60,120,300,420) with center (180,270).
                            // Fractions lost in the first division are not recovered.
                            found.left *= scale;
                            found.right *= scale;
                            found.top *= scale;
                            found.bottom *= scale;

                            Vector3 target = screenToSphereVector(found.centerX(), found.centerY());
                            // Rotation taking the initial direction onto the current one; holders
                            // receive it as an absolute orientation, not added to their previous
                            // one.
                            Quaternion diffQuaternion = Quaternion.createFromRotationBetween(initialVector, target);
                            //取消roll轴旋转
                            if (!rollEnabled) {
                                // Rebuilds the rotation from two of its Euler components with the
                                // last argument zero.
                                double[] euler = QuaternionUtils.quaternion2euler(diffQuaternion);
                                diffQuaternion = QuaternionUtils.angleQuaternion(euler[2], euler[0], 0);
                            }
                            applyHolderOrientation(diffQuaternion);
                            Log.i("TrackImageController", "success:" + remainingRetries);
                            if (callback != null) {
                                callback.onTrackResult(found);
                            }
                        } else {
                            // Post-decrement: with retryTime 1, the first failure logs 0 and
                            // renders again at once on the same thread, which is allowed because
                            // the lock is reentrant. A second failure takes the count to -1 and
                            // calls onFailed, and every later failure does the same until the
                            // count is restored.
                            if (remainingRetries-- > 0) {
                                Log.i("TrackImageController", "retry time:" + remainingRetries);
                                renderTrack();
                            } else {
                                Log.i("TrackImageController", "failed:" + remainingRetries);
                                if (callback != null) {
                                    callback.onFailed();
                                }
                            }
                        }
                    }
                } catch (Throwable throwable) {
                    // Any error, including GL or tracker failures, is only printed and the frame
                    // is skipped.
                    throwable.printStackTrace();
                } finally {
                    // Runs even after an exception, so on-screen rendering returns to the default
                    // framebuffer and viewport.
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    GLES20.glViewport(0, 0, renderer.getDefaultViewportWidth(), renderer.getDefaultViewportHeight());
                    renderer.getRenderScreen().onSizeChanged(renderer.getDefaultViewportWidth(), renderer.getDefaultViewportHeight());
                }
            }
        }

    }

    /**
     * Maps a view-pixel point to a unit direction in the sphere child's local space. It returns
     * null when the model's stack is missing or does not hold exactly two vectors. The second
     * vector is cloned so the stack's own entry is not changed.
     */
    private Vector3 screenToSphereVector(int finalX, int finalY) {
        Vector3 result = null;
        int[] viewport1 = {0, 0, viewRect.width(), viewRect.height()};
        Stack<Vector3> vectorStack = renderer.getRenderModel().screenPointTo3D(finalX, finalY, viewport1);
        if (vectorStack != null && vectorStack.size() == 2) {
            result = vectorStack.get(1).clone();
            result.normalize();
            transformVector(result);
        }
        return result;
    }

    /**
     * Rotates the given vector in place by the inverse of the sphere child's parent matrix and
     * returns the same instance; the matrix is cloned first so the child's own matrix is not
     * inverted.
     */
    public Vector3 transformVector(Vector3 vector3) {
        Matrix4 parentMatrix = renderer.getRenderModel().getChildByName("sphere").getParentMatrix().clone().inverse();
        parentMatrix.rotateVector(vector3);
        vector3.normalize();
        return vector3;
    }

    /**
     * Sets the same orientation on every non-null holder.
     */
    private void applyHolderOrientation(Quaternion quaternion) {
        final ATransformable3D[] holders = getHolders();
        if (holders != null) {
            for (ATransformable3D holder : holders) {
                if (holder != null) {
                    holder.setOrientation(quaternion);
                }
            }
        }
    }

    /** Keeps each holder's yaw and levels its pitch and roll. */
    public void resetHoldersPitchAndRoll() {
        final ATransformable3D[] holders = getHolders();
        if (holders != null) {
            for (ATransformable3D holder : holders) {
                if (holder != null) {
                    holder.setOrientation(QuaternionUtils.angleQuaternion(0, QuaternionUtils.quaternion2euler(holder.getOrientation())[0], 0));
                }
            }
        }
    }

    /**
     * Orientation of the first holder, or null when there is none.
     */
    public Quaternion getHolderQuaternion() {
        return getHolder(0) != null ? getHolder(0).getOrientation() : null;
    }

    /**
     * viewRect must be set; integer division by scale, e.g. 1080 / 6 = 180.
     */
    public int getTargetWidth() {
        return viewRect.width() / scale;
    }

    public int getTargetHeight() {
        return viewRect.height() / scale;
    }


    /**
     * Deinitializes only a tracker that was initialized, so repeated calls are harmless; the
     * cleared flag makes the next frame re-initialize.
     */
    private void deinitTracker() {
        if (initialized) {
            tracker.deinit();
        }
        initialized = false;
    }

    @Override
    public void destroy() {
        // Frees the render target the same way a size change does.
        if (renderTarget != null) {
            TextureManager.getInstance(renderer.getId()).taskReset(renderTarget.getTexture());
            renderTarget.getTexture().shouldRecycle(true);
            TextureManager.getInstance(renderer.getId()).taskRemove(renderTarget.getTexture());
            renderTarget.deinit();
            renderTarget = null;
        }
        deinitTracker();
        renderer = null;
        callback = null;
        super.destroy();
    }

    public interface OnTrackImageCallback {
        /**
         * roi is the found rectangle, already scaled back to view pixels.
         */
        void onTrackResult(Rect roi);

        /**
         * Called when a tracking update fails with no retries left.
         */
        void onFailed();
    }


}

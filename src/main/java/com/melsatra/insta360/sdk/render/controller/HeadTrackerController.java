/*
 * Sensor callbacks and render frames meet through one locked field. onSensorChanged turns each
 * rotation-vector reading into an attitude quaternion, adds a turn about Z on landscape screens,
 * and stores it. Once per frame, onUpdate reads the latest attitude, takes the first one after a
 * reset as the reference, and sets every holder's orientation from the turn since then, keeping
 * only its yaw while pitch and roll are locked. setEnabled registers or unregisters the sensor
 * listener. Changing enabled state or screen orientation drops the reference, so tracking restarts
 * from the phone's current attitude.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

/**
 * Head tracking: while enabled, the phone's attitude (rotation vector sensor) turns the holders so
 * that the view follows the phone. The attitude when tracking starts (or after resetHolders) is the
 * reference; landscape screens turn the sensor frame by 90 degrees.
 */
public class HeadTrackerController extends PanoramaController implements SensorEventListener {
    private final SensorManager sensorManager;
    private final Sensor rotationSensor;
    /**
     * An ActivityInfo screen orientation constant; only the landscape ones change the attitude.
     */
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * A reused buffer; its 16 entries make the sensor manager fill a 4x4 matrix.
     */
    private final float[] rotationMatrix = new float[16];
    /**
     * The latest attitude from the sensor, shared with the frame loop under this object's lock.
     */
    private Quaternion attitude;
    /**
     * Null means the next frame's attitude becomes the reference.
     */
    private Quaternion reference;
    private boolean listening;
    /**
     * The last turn a frame computed, read by the pitch and roll getters.
     */
    private Quaternion turn = new Quaternion();
    private boolean pitchRollLocked;
    private double lockedPitch;
    private double lockedRoll;

    public HeadTrackerController(Activity activity) {
        updateType = UPDATE_FRAME;
        // Without an activity there is no sensor, and setEnabled can then never start listening.
        sensorManager = activity != null ? (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE) : null;
        rotationSensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) : null;
        // Tracking starts only after setEnabled(true).
        enabled = false;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        // Because the landscape correction changes, the next frame starts from a fresh reference.
        reference = null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled && !listening && sensorManager != null && rotationSensor != null) {
            // registerListener can fail, and listening records the real outcome, so only a
            // registered listener is ever unregistered.
            listening = sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_GAME);
        } else if (!enabled && listening) {
            sensorManager.unregisterListener(this);
            listening = false;
        }
        // Cleared on every call, even one that repeats the current state, so the view restarts
        // from where the phone now points.
        reference = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) {
            return;
        }
        // Copied into doubles because the Rajawali matrix takes a double array.
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        double[] m = new double[16];
        for (int i = 0; i < 16; i++) {
            m[i] = rotationMatrix[i];
        }
        // the sensor matrix is row-major: its transpose is the column-major device attitude
        Quaternion q = new Quaternion().fromMatrix(new org.rajawali3d.math.Matrix4(m).transpose());
        if (isLandscape()) {
            // Right-multiplied by a turn about Z: +90 degrees for reverse landscape and -90 for
            // the other landscape orientations.
            q.multiply(new Quaternion().fromAngleAxis(Vector3.Z,
                    screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ? 90 : -90));
        }
        // Paired with the lock in onUpdate, so a frame never reads a reading that is only half
        // stored.
        synchronized (this) {
            attitude = q;
        }
    }

    private boolean isLandscape() {
        return screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Per frame: the holders take the phone's turn since the reference attitude as their orientation, so
     * that the engine turns them back by it.
     */
    @Override
    public void onUpdate(int action, Object... object) {
        Quaternion current;
        synchronized (this) {
            current = attitude;
        }
        // With no reading yet, or no holders, the holders stay as they are.
        if (!enabled || current == null || holders == null) {
            return;
        }
        if (reference == null) {
            // The first frame after a reset uses its own attitude as the reference, so its turn is
            // the identity.
            reference = current.clone();
        }
        // Example: a phone that has not moved since the reference gives the identity turn, and the
        // holders keep their identity orientation.
        turn = reference.inverse().multiply(current);
        Quaternion applied = turn;
        if (pitchRollLocked) {
            double[] euler = QuaternionUtils.quaternion2euler(turn);
            // Rebuilds the orientation from the locked pitch and roll, converted to radians, and
            // from component 0 of the turn's Euler angles.
            applied = QuaternionUtils.angleQuaternion(Math.toRadians(lockedPitch), euler[0], Math.toRadians(lockedRoll));
        }
        for (ATransformable3D holder : holders) {
            if (holder != null) {
                holder.setOrientation(applied);
            }
        }
    }

    /** Pitch of the phone's turn the tracker follows, in degrees (whether locked or not). */
    public double getCurrentPitchOfHeadTrackerOrientation() {
        // Reads component 2 of the turn's Euler angles, converted to degrees.
        return Math.toDegrees(QuaternionUtils.quaternion2euler(turn)[2]);
    }

    /** Roll of the phone's turn the tracker follows, in degrees. */
    public double getCurrentRollOfHeadTrackerOrientation() {
        // Reads component 1 of the turn's Euler angles, converted to degrees.
        return Math.toDegrees(QuaternionUtils.quaternion2euler(turn)[1]);
    }

    /** While locked, only the yaw follows the phone; pitch and roll (degrees) stay as given. */
    public void lockPitchRoll(double pitch, double roll) {
        lockedPitch = pitch;
        lockedRoll = roll;
        pitchRollLocked = true;
    }

    public void unlockPitchRoll() {
        pitchRollLocked = false;
    }

    public void resetHolders() {
        reference = null;
        // The getters return zero until the next frame computes a turn.
        turn = new Quaternion();
        if (holders != null) {
            for (ATransformable3D holder : holders) {
                if (holder != null) {
                    holder.setOrientation(new Quaternion());
                }
            }
        }
    }

    @Override
    public void reset() {
        resetHolders();
    }

    @Override
    public void destroy() {
        // The sensor listener is removed before the base class tears down, so no reading arrives
        // after destroy.
        if (listening) {
            sensorManager.unregisterListener(this);
            listening = false;
        }
        super.destroy();
    }
}

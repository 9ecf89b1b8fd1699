/*
 * Tracks device orientation from the accelerometer and gyroscope through a single shared instance.
 * initSensor looks up both sensors and must run before resumeSensor or pauseSensor, which register
 * and unregister one listener for both. The listener stores negated accelerometer readings and
 * integrates gyroscope rates over time into angles in degrees. getGyro copies the latest values
 * into an AirGyro snapshot, adjusted for the face detector's orientation state.
 */
package com.melsatra.insta360one.model.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.melsatra.insta360one.model.application.AirApplication;
import com.megvii.landmark.FaceDetector;

public class AirSensorManager {
    private static AirSensorManager instance;
    private SensorManager mSensorManager;

    /**
     * Latest accelerometer readings with their sign flipped.
     */
    private float tgx = 0.0f;
    private float tgy = 0.0f;
    private float tgz = 0.0f;

    /**
     * Integrated rotation about each axis in degrees, converted from the radian totals held in
     * angle.
     */
    private float tax = 0.0f;
    private float tay = 0.0f;
    private float taz = 0.0f;
    private float[] angle = new float[3];
    // Create a constant to convert nanoseconds to seconds.
    private static final float NS2S = 1.0f / 1000000000.0f;
    /**
     * Nanosecond time of the previous gyroscope event; zero means there has been no event since
     * the last pause.
     */
    private long timestamp;

    private Sensor mSensorAccelerometer = null;
    private Sensor mSensorGyroscope = null;

    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float[] values = event.values;
                tgx = -values[0];
                tgy = -values[1];
                tgz = -values[2];
            } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                // Each step adds rate times elapsed seconds. Two events 20,000,000 ns apart at 0.5
                // rad/s on x give dT of 0.02 s, which adds 0.01 rad and raises tax by about 0.57
                // degrees. The first event after a pause only records its time.
                if (timestamp != 0) {
                    float dT = (event.timestamp - timestamp) * NS2S;
                    angle[0] += event.values[0] * dT;
                    angle[1] += event.values[1] * dT;
                    angle[2] += event.values[2] * dT;
                    tax = (float) Math.toDegrees(angle[0]);
                    tay = (float) Math.toDegrees(angle[1]);
                    taz = (float) Math.toDegrees(angle[2]);
                }
                timestamp = event.timestamp;

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    private AirSensorManager() {

    }

    public static AirSensorManager getInstance() {
        if (instance == null) {
            instance = new AirSensorManager();
        }

        return instance;
    }

    public void initSensor() {
        mSensorManager = (SensorManager) AirApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            mSensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) {
            mSensorGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }
    }

    public void resumeSensor() {
        // The accelerometer is sampled at the faster game rate and the gyroscope at the normal
        // rate, both to the same listener.
        mSensorManager.registerListener(sensorEventListener, mSensorAccelerometer,
                SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(sensorEventListener, mSensorGyroscope,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void pauseSensor() {
        mSensorManager.unregisterListener(sensorEventListener);
        // Clearing the timestamp keeps the paused interval out of the integration, while the
        // accumulated angles are kept.
        timestamp = 0;
    }

    public AirGyro getGyro(FaceDetector.DetectState state) {
        float gx = tgx;
        float gz = tgz;
        // In the reverse state the x and z gravity components are negated; y and the integrated
        // angles pass through unchanged.
        if (state == FaceDetector.DetectState.Reverse) {
            gx = -gx;
            gz = -gz;
        }
        return new AirGyro(tax, tay, taz, gx, tgy, gz);
    }

    /**
     * Holds values fixed at construction, with no setters: the angles in degrees first, then the
     * gravity components.
     */
    public class AirGyro {
        private float ax,ay,az,gx,gy,gz;
        public AirGyro(float ax, float ay, float az, float gx, float gy, float gz) {
            this.ax = ax;
            this.ay = ay;
            this.az = az;
            this.gx = gx;
            this.gy = gy;
            this.gz = gz;
        }

        public float getAx() {
            return ax;
        }

        public float getAy() {
            return ay;
        }

        public float getAz() {
            return az;
        }

        public float getGx() {
            return gx;
        }

        public float getGy() {
            return gy;
        }

        public float getGz() {
            return gz;
        }
    }
}

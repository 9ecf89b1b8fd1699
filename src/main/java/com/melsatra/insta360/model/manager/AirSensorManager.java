/*
 * Keeps one shared motion reading for face detection: a listener stores each accelerometer sample
 * with its axes negated, and adds up gyroscope rates over time into angles. initSensor must run
 * first, because it fetches the SensorManager that resumeSensor and pauseSensor use. getGyro packs
 * the latest angles and accelerations into an AirGyro and flips two acceleration axes in the
 * reverse detect state.
 */
package com.melsatra.insta360.model.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.megvii.landmark.FaceDetector;

public class AirSensorManager {
    private static AirSensorManager instance;
    /**
     * Converts sensor event timestamps, which are in nanoseconds, to seconds.
     */
    private static final float NS2S = 1.0f / 1000000000.0f;
    // 陀螺仪积分得到的角度（度）
    private float angleDegX = 0, angleDegY = 0, angleDegZ = 0;
    // 取反后的加速度
    private float accelX = 0, accelY = 0, accelZ = 0;
    private SensorManager mSensorManager;
    private Sensor mSensorAccelerometer = null, mSensorGyroscope = null;
    /**
     * Timestamp of the last gyroscope event. 0 means there has been none since the last pause, so
     * the next event only sets the starting point.
     */
    private long timestamp;
    /**
     * Running angles in radians, one per axis. pauseSensor does not reset them, so they keep
     * adding up across pauses.
     */
    private float[] angle = new float[3];
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // 各轴加速度取反
                float x = -event.values[0];
                float y = -event.values[1];
                float z = -event.values[2];
                accelX = x;
                accelY = y;
                accelZ = z;
            } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                if (timestamp != 0) {
                    // 角速度对时间积分得到角度
                    final float dt = (event.timestamp - timestamp) * NS2S;
                    angle[0] += event.values[0] * dt;
                    angle[1] += event.values[1] * dt;
                    angle[2] += event.values[2] * dt;
                    angleDegX = (float) Math.toDegrees(angle[0]);
                    angleDegY = (float) Math.toDegrees(angle[1]);
                    angleDegZ = (float) Math.toDegrees(angle[2]);
                }
                timestamp = event.timestamp;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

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

    // 初始化传感器
    public void initSensor() {
        mSensorManager = (SensorManager) FrameworksApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
        // When the device lacks a sensor, its field stays null.
        if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            mSensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) {
            mSensorGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }
    }

    public void resumeSensor() {
        // The accelerometer is sampled at the game rate and the gyroscope at the slower normal
        // rate.
        mSensorManager.registerListener(sensorEventListener, mSensorAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(sensorEventListener, mSensorGyroscope, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void pauseSensor() {
        mSensorManager.unregisterListener(sensorEventListener);
        // Clearing the timestamp keeps the time spent paused out of the first dt after resuming.
        timestamp = 0;
    }

    // 传入当前的算法检测模式，如果是反面模式，则对检测的加速度进行取反
    public AirGyro getGyro(FaceDetector.DetectState mDetectState) {
        // This flips copies of the stored fields, so the stored values keep their sign across
        // calls.
        float x = accelX, z = accelZ;
        if (mDetectState == FaceDetector.DetectState.Reverse) {
            x = -x;
            z = -z;
        }
        // The angles in degrees fill the ax..az slots and the accelerations fill gx..gz. So getAx
        // returns angleDegX, and getGx returns the x acceleration, flipped or not.
        return new AirGyro(angleDegX, angleDegY, angleDegZ, x, accelY, z);
    }

    /**
     * A snapshot of one getGyro call whose values never change after construction.
     */
    public class AirGyro {
        private float ax = 0, ay = 0, az = 0;
        private float gx = 0, gy = 0, gz = 0;

        public AirGyro(float ax, float ay, float az, float gx, float gy, float gz) {
            super();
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

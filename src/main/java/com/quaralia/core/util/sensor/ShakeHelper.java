/*
 * Detects shakes from accelerometer readings and calls one OnShakeListener, at most once per
 * second. The single shared instance needs init with a context before start can register it with
 * the sensor service, and stop unregisters it. The instance holds the sensor manager, the listener
 * and the time of the last shake.
 */
package com.quaralia.core.util.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer and tells its listener when the device is shaken.
 */
public class ShakeHelper implements SensorEventListener {

    /** Acceleration, beyond gravity, that counts as a shake (m/s²). */
    private static final float THRESHOLD = 15f;
    /** Least time between two shakes, in ms. */
    private static final long INTERVAL = 1000;

    /**
     * Created lazily under the class lock; every caller gets the same helper, so setting a
     * listener replaces anyone else's.
     */
    private static ShakeHelper instance;

    private SensorManager sensorManager;
    private OnShakeListener listener;
    private long lastShake;

    public static synchronized ShakeHelper getInstance() {
        if (instance == null) {
            instance = new ShakeHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context keeps the long-lived singleton from holding on to an activity.
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Without init, or on a device with no accelerometer, start does nothing.
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // This is the length of the acceleration vector minus standard gravity, about 0 at rest. A
        // reading of (25, 10, 5) gives sqrt(750) ≈ 27.4 − 9.8 ≈ 17.6, which is above 15. A reading
        // of (20, 10, 5) gives about 13.1 and is ignored.
        double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        // lastShake starts at 0, so the first strong reading always passes, and later ones must
        // come more than 1000 ms after the last reported shake. With no listener set, lastShake
        // stays unchanged.
        if (force > THRESHOLD && now - lastShake > INTERVAL && listener != null) {
            lastShake = now;
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

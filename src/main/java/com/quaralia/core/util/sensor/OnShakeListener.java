package com.quaralia.core.util.sensor;

/**
 * Told when the device is shaken.
 */
public interface OnShakeListener {
    /**
     * Called from ShakeHelper.onSensorChanged, at most once per second.
     */
    void onShake();
}

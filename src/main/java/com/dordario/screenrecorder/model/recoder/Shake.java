/*
 * Feeds each accelerometer event into a 64-slot ring buffer of timestamps and above-threshold
 * flags. The buffer is then trimmed to the newest half second. The listener is called when enough
 * of the remaining samples are strong, and the buffer is then emptied, so the next shake needs
 * fresh samples.
 */
package com.dordario.screenrecorder.model.recoder;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Detects a shake from the accelerometer: within the last half second, at least three quarters
 * of at least four samples lie above the acceleration threshold.
 */
public class Shake implements SensorEventListener {
    public interface ShakeListener {
        void hearShake();
    }

    /**
     * In m/s², compared squared against the summed squares to skip a square root; gravity alone,
     * about 9.8, stays below it.
     */
    private static final float THRESHOLD = 13f;
    /**
     * Sensor timestamps are in nanoseconds, so this is 0.5 s.
     */
    private static final long WINDOW_NS = 500_000_000L;
    private static final int MIN_SAMPLES = 4;

    private final ShakeListener listener;
    private final long[] times = new long[64];
    private final boolean[] accelerating = new boolean[64];
    /**
     * first indexes the oldest sample, and count says how many follow it, wrapping modulo 64.
     */
    private int first, count;

    public Shake(ShakeListener listener) {
        this.listener = listener;
    }

    /**
     * Starts listening; false when the device has no accelerometer.
     */
    public boolean start(SensorManager sensorManager) {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        return sensor != null && sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        boolean above = x * x + y * y + z * z > THRESHOLD * THRESHOLD;
        // A full buffer drops its oldest entry before the write, so the newest sample is always
        // stored.
        if (count == times.length) {
            drop();
        }
        int last = (first + count++) % times.length;
        times[last] = event.timestamp;
        accelerating[last] = above;
        // The window is measured back from the newest sample; count > 0 keeps the loop off an
        // empty buffer.
        while (count > 0 && event.timestamp - times[first] > WINDOW_NS) {
            drop();
        }
        int aboveCount = 0;
        for (int i = 0; i < count; i++) {
            if (accelerating[(first + i) % times.length]) aboveCount++;
        }
        // Integer form of above/count ≥ 3/4: 6 of 8 gives 24 ≥ 24 and fires, while 5 of 8 gives 20
        // < 24 and does not.
        if (count >= MIN_SAMPLES && aboveCount * 4 >= count * 3) {
            // Resetting count alone empties the buffer; first can stay where it is.
            count = 0;
            listener.hearShake();
        }
    }

    private void drop() {
        first = (first + 1) % times.length;
        count--;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

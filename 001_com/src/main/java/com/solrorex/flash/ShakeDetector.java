/*
 * Turns accelerometer readings into shake gestures that alternately ask a flash-control receiver
 * to open or close the flash. After start registers the listener, each reading goes through
 * onSensorChanged to onValues and then to isMotion, which measures the change from the previous
 * reading. Qualifying readings build a hit streak that isStreakExpired can reset, and a full
 * streak past the cooldown fires the toggle. All thresholds are read from RemoteConfig once, in
 * the constructor. Screen callbacks only update the state sent with each shake report, and
 * optional sample recording batches motion magnitudes for a separate report.
 */
package com.solrorex.flash;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.solrorex.LTApplication;
import com.solrorex.receiver.LTScreenStateReceiver;
import com.solrorex.report.EventReporter;
import com.solrorex.util.AppUtils;
import com.solrorex.util.RemoteConfig;

import java.util.ArrayList;
import java.util.List;

public class ShakeDetector implements SensorEventListener, LTScreenStateReceiver.ScreenStateListener {

    /**
     * Motions counted before a toggle can fire; the toggle itself needs one more motion, so with 3
     * the fourth qualifying motion fires.
     */
    private int hitsNeeded = 0;
    private int hitCount = 0;

    private Sensor sensor;
    private SensorManager sensorManager;

    /**
     * screenState is 1 after screen on, 2 after screen off and 3 after unlock. It starts at 3 and
     * is only reported with the shake event.
     */
    private int screenState = 3;

    private int magnitudeThreshold;
    /**
     * Starts false, so the first shake sends the close request.
     */
    private boolean openOnNextShake;
    private long cooldownMillis;
    private long debounceMillis;
    /**
     * Time of start or of the last toggle; cooldownMillis is measured from it.
     */
    private long lastToggleTime;
    /**
     * Start of the current streak window, not of the latest motion: isStreakExpired moves it only
     * when it resets the count.
     */
    private long lastMotionTime;
    /**
     * Previous reading, zero until the first event, so the first delta is the whole first reading.
     */
    private float lastX;
    private float lastY;
    private float lastZ;

    /**
     * When true, motions above minSample are collected into samples and sent in batches of
     * maxSamples.
     */
    private boolean recording;
    private int minSample;
    private int maxSamples;
    private List<Double> samples;

    public ShakeDetector() {
        sensorManager = (SensorManager) LTApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);

        magnitudeThreshold = RemoteConfig.getShakeThreshold();
        cooldownMillis = RemoteConfig.getShakeCheckInterval();
        hitsNeeded = RemoteConfig.getShakeMatchCount();
        debounceMillis = RemoteConfig.getShakeResetThresholdInterval();

        recording = RemoteConfig.isNeedStatsShakeFreq();
        minSample = RemoteConfig.getShakeFreqThreshold();
        maxSamples = RemoteConfig.getShakeFreqUploadSize();
        samples = new ArrayList<Double>();
    }

    public void start() {
        // The accelerometer is the only type onSensorChanged handles. Without one, nothing is
        // registered.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            registerSensor();
            // Both clocks start now, so no toggle can fire until cooldownMillis after
            // registration.
            lastToggleTime = System.currentTimeMillis();
            lastMotionTime = System.currentTimeMillis();
            LTScreenStateReceiver.register(LTApplication.getInstance(), this);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, sensor);
        }
        LTScreenStateReceiver.unregister(LTApplication.getInstance(), this);
    }

    private void registerSensor() {
        if (sensorManager != null) {
            // Removes any earlier registration of this listener for the sensor before registering
            // it again.
            sensorManager.unregisterListener(this, sensor);
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                onValues(event.values);
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void onValues(float[] values) {
        // Readings with fewer than three axis values are ignored.
        if (values != null && values.length >= 3) {
            if (isMotion(values[0], values[1], values[2])) {
                // The window check runs before counting, so a motion arriving after the window has
                // expired starts a new streak at one.
                if (isStreakExpired()) {
                    hitCount = 0;
                }
                if (hitCount < hitsNeeded) {
                    hitCount = hitCount + 1;
                } else if (System.currentTimeMillis() - lastToggleTime >= cooldownMillis) {
                    EventReporter.reportShake(openOnNextShake, screenState);
                    if (openOnNextShake) {
                        // Both branches send the same action limited to one target package; only
                        // the open request also launches that package's app.
                        final Intent intent = new Intent("com.solrorex.receiver.LTFlashControlReceiver");
                        intent.putExtra("key_flash_control", "flash_open");
                        intent.setPackage("com.chestnutwy");
                        LTApplication.getInstance().sendBroadcast(intent);
                        AppUtils.launchApp(LTApplication.getInstance(), "com.chestnutwy");
                    } else {
                        final Intent intent = new Intent("com.solrorex.receiver.LTFlashControlReceiver");
                        intent.putExtra("key_flash_control", "flash_close");
                        intent.setPackage("com.chestnutwy");
                        LTApplication.getInstance().sendBroadcast(intent);
                    }
                    // Each shake inverts openOnNextShake, so consecutive shakes alternate between
                    // open and close.
                    openOnNextShake = !openOnNextShake;
                    // Toggling clears the streak and restarts the cooldown.
                    hitCount = 0;
                    lastToggleTime = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Returns true and opens a new window at now when more than debounceMillis has passed since
     * the window began; otherwise leaves the window untouched.
     */
    private boolean isStreakExpired() {
        long now = System.currentTimeMillis();
        if (now - lastMotionTime > debounceMillis) {
            lastMotionTime = now;
            return true;
        }
        return false;
    }

    /**
     * Motion is the length of the change vector between this reading and the previous one: (0,
     * 9.8, 0) then (3, 9.8, 4) gives a delta of (3, 0, 4) and a motion of 5. The stored reading is
     * updated on every call, whether or not it qualifies.
     */
    private boolean isMotion(float x, float y, float z) {
        float dx = x - lastX;
        float dy = y - lastY;
        float dz = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;

        double motion = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Only values strictly above minSample are kept; when the list already holds maxSamples,
        // the next qualifying value sends the batch and clears the list, and that value itself is
        // not stored.
        if (recording && motion > minSample) {
            if (samples.size() < maxSamples) {
                samples.add(motion);
            } else {
                EventReporter.reportShakeFrequency(samples);
                samples.clear();
            }
        }

        return motion > magnitudeThreshold;
    }

    @Override
    public void onScreenOn() {
        screenState = 1;
    }

    @Override
    public void onScreenOff() {
        screenState = 2;
    }

    @Override
    public void onScreenUnlock() {
        screenState = 3;
    }
}

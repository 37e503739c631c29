/*
 * Turns accelerometer readings into shake callbacks. Each event's x, y and z accelerations are
 * divided by Earth's gravity and combined into one magnitude in g, and onShake is called when that
 * magnitude exceeds the threshold and the minimum gap since the last reported shake has passed.
 */
package cx.makaveli.talkingcurrencyconverter;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Reports a shake when the accelerometer's force passes SHAKE_THRESHOLD_GRAVITY times gravity,
 * at most once every SHAKE_INTERVAL_MS.
 */
public class ShakeDetector implements SensorEventListener {

    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7F;
    private static final long SHAKE_INTERVAL_MS = 500;

    private ShakeListener listener;
    /**
     * Starting one interval below zero lets the first shake pass the gap check even when
     * elapsedRealtime is still under 500 ms.
     */
    private long lastShakeTime = -SHAKE_INTERVAL_MS;

    public interface ShakeListener {
        void onShake();
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // Example: values (30, 30, 9.81) give about 3.06, 3.06 and 1.0 g, a magnitude of about
        // 4.44, which counts as a shake; a device at rest, (0, 0, 9.81), gives about 1.0.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        long now = SystemClock.elapsedRealtime();
        // lastShakeTime changes only when a shake is reported, so strong readings arriving within
        // 500 ms of that shake are dropped.
        if (gForce > SHAKE_THRESHOLD_GRAVITY && now - lastShakeTime >= SHAKE_INTERVAL_MS) {
            lastShakeTime = now;
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

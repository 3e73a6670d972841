/*
 * Tracks the latest accelerometer and magnetometer readings on a private background thread and
 * derives the gravity direction from the accelerometer for callers on other threads. Calls go
 * constructor, register, then the getters, unregister and finally release, which stops the thread.
 * Sensor callbacks and the gravity getters are synchronized on the instance, so a reader never
 * sees a half-copied reading.
 */
package ch.dorvovel.discharge.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

public final class DeviceOrientationSensor implements SensorEventListener {
    /**
     * Stays null when there is no SensorManager. Its looper receives every sensor event, so
     * callbacks don't run on the thread that registered.
     */
    private HandlerThread orientationThread = null;
    private Handler handler = null;
    /**
     * Last raw accelerometer reading in m/s², which includes the device's own acceleration as well
     * as gravity.
     */
    private float[] gravity = {0, 0, 0};
    private float[] geomagnetic = {0, 0, 0};

    private float[] rotationMatrix = new float[9];
    private float[] inclinationMatrix = new float[9];
    private float[] remappedMatrix = new float[9];
    private float[] orientationAngles = {0, 0, 0};

    private boolean hasMagneticReading = false;

    private SensorManager sensorManager;
    private Sensor magnetometer;
    private Sensor accelerometer;

    /**
     * Returns before looking up sensors or starting the thread when the system has no sensor
     * service.
     */
    public DeviceOrientationSensor(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (this.sensorManager == null) {
            return;
        }

        this.magnetometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        this.orientationThread = new HandlerThread("DeviceOrientationThread");
        this.orientationThread.start();
        this.handler = new Handler(this.orientationThread.getLooper());
    }

    public final void register() {
        // Both sensors deliver to the same handler at the game rate, so onSensorChanged runs one
        // event at a time on the background thread.
        this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_GAME, this.handler);
        this.sensorManager.registerListener(this, this.magnetometer, SensorManager.SENSOR_DELAY_GAME, this.handler);
    }

    /**
     * Writes gravity scaled to unit length into the first three slots of vector: (0, 9.81, 0)
     * becomes (0, 1, 0). Before any accelerometer event all components are zero and the division
     * yields NaN.
     */
    public final synchronized void getNormalizedGravity(float[] vector) {
        float mag = (float) Math.sqrt(
                this.gravity[0] * this.gravity[0] +
                        this.gravity[1] * this.gravity[1] +
                        this.gravity[2] * this.gravity[2]
        );

        float x = this.gravity[0] / mag;
        float y = this.gravity[1] / mag;
        float z = this.gravity[2] / mag;

        vector[0] = x;
        vector[1] = y;
        vector[2] = z;
    }

    /**
     * Removes this listener from every sensor it was registered for.
     */
    public final void unregister() {
        this.sensorManager.unregisterListener(this);
    }

    public final void release() {
        // Ends the thread started by the constructor; the owner calls this once, when destroyed.
        this.orientationThread.quit();
    }

    /**
     * Writes the angle in radians between each device axis and the measured gravity vector, as the
     * acos of its normalized component. A phone held upright reading (0, 9.81, 0) gives (π/2, 0,
     * π/2).
     */
    public final synchronized void getTiltAngles(float[] angles) {
        float mag = (float) Math.sqrt(
                this.gravity[0] * this.gravity[0] +
                        this.gravity[1] * this.gravity[1] +
                        this.gravity[2] * this.gravity[2]
        );

        float angleX = (float) Math.acos(this.gravity[0] / mag);
        float angleY = (float) Math.acos(this.gravity[1] / mag);
        float angleZ = (float) Math.acos(this.gravity[2] / mag);

        angles[0] = angleX;
        angles[1] = angleY;
        angles[2] = angleZ;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final synchronized void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD: {
                System.arraycopy(event.values, 0, this.geomagnetic, 0, 3);
                this.hasMagneticReading = true;
                break;
            }
            case Sensor.TYPE_ACCELEROMETER: {
                System.arraycopy(event.values, 0, this.gravity, 0, 3);
                break;
            }
        }
    }
}

/*
 * Reports device orientation from Android sensors. OrientationSensorBase holds the SensorManager,
 * the chosen Sensor, the WindowManager and an optional listener; start registers the object for
 * SENSOR_DELAY_UI updates and stop unregisters it. On each event, a subclass's onSensorChanged
 * updates its own state, remaps axes by display rotation and mode, and then notifies the listener,
 * which reads pitch, roll and azimuth back through the getters. AccelerometerSensor low-pass
 * filters raw acceleration into a gravity vector, while RotationVectorSensor keeps a rotation
 * matrix and derives angles with SensorManager.getOrientation.
 */
package com.velvovik.vtplib.image;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

public final class SensorHelper {

    /**
     * Returns true when the platform reports a default sensor of the given Sensor.TYPE_* constant;
     * when it returns false, the subclass constructors leave sensor null and start does nothing.
     */
    public static boolean hasSensor(SensorManager oSensorManager, int sensorType) {
        return oSensorManager.getDefaultSensor(sensorType) != null;
    }

    /**
     * The result may be null, and the base constructor checks for that before using it.
     */
    public static SensorManager getSensorManager(Context context) {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Called after each accepted sensor event, once the new state is stored; it carries no values,
     * so implementers query the sensor's getters.
     */
    public interface OrientationListener {
        void onOrientationChanged();
    }

    public static abstract class OrientationSensorBase implements SensorEventListener {
        protected SensorManager sensorManager;
        protected Sensor sensor;
        protected WindowManager windowManager;
        protected OrientationListener listener = null;
        /**
         * Chooses the axis-remapping table in the subclasses: 1 and 2 pick different tables, and
         * any other value skips remapping; the constructor sets 1 and subclasses may change it.
         */
        protected int mode;

        /**
         * mode is set before the null check so it always has a value; with no sensor manager,
         * windowManager stays null and subclasses skip rotation-based remapping.
         */
        public OrientationSensorBase(final Context context) {

            mode = 1;
            sensorManager = SensorHelper.getSensorManager(context);
            if (sensorManager == null) return;

            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        /**
         * The next onSensorChanged notifies whichever listener is current at that moment.
         */
        public final void setListener(OrientationListener oListener) {
            listener = oListener;
        }

        public abstract double getPitch();

        public abstract double getRoll();

        public abstract double getAzimuth();

        /**
         * Treats getAzimuth as radians; AccelerometerSensor overrides this method.
         */
        public double getAzimuthDegrees() {
            return Math.toDegrees(getAzimuth());
        }

        /**
         * Does nothing when there is no manager or no matching sensor, so callers can call it
         * without checking first.
         */
        public final void start() {
            if (sensorManager == null || sensor == null) return;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }

        /**
         * Unregisters this object from every sensor it was registered for.
         */
        public final void stop() {
            if (sensorManager == null) return;
            sensorManager.unregisterListener(this);
        }

        /**
         * After this call, events still update the stored state but nobody is notified.
         */
        public final void clearListener() {
            listener = null;
        }

        @Override
        public String toString() {
            return "Pitch: " + getPitch() + "\nRoll: " + getRoll() + "\nAzimuth: " + getAzimuth();
        }
    }

    public static final class AccelerometerSensor extends OrientationSensorBase {
        /**
         * gravity is what the getters read; remapped holds the rotation-adjusted filtered values,
         * and offset is added to them per axis.
         */
        private final float[] gravity = new float[]{0f, 0f, 0f};
        private final float[] remapped = new float[]{0f, 0f, 0f};
        private final float[] offset = new float[]{0f, 0f, 0f};
        /**
         * Holds the low-pass filter state between events; it starts at zero, so a steady 9.81
         * reading becomes 1.96 after one event and 3.53 after two.
         */
        private final float[] filtered = new float[]{0f, 0f, 0f};

        public AccelerometerSensor(final Context context) {
            super(context);
            if (SensorHelper.hasSensor(sensorManager, Sensor.TYPE_ACCELEROMETER)) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
        }

        @Override
        public final double getPitch() {
            // Takes the asin of the y component over the vector length, giving radians in [-pi/2,
            // pi/2]; for example, (0, 9.81, 0) gives pi/2, and before the first event the zero
            // vector gives 0/0, so the result is NaN.
            final double normOfGravity = Math.sqrt(gravity[0] * gravity[0] + gravity[1] * gravity[1] + gravity[2] * gravity[2]);
            return Math.asin(gravity[1] / normOfGravity);
        }

        @Override
        public final double getRoll() {
            // Uses the x component the same way; for example, (4.9, 0, 8.5) has length about 9.81,
            // so the result is asin(0.5), about 0.52 radians.
            final double normOfGravity = Math.sqrt(gravity[0] * gravity[0] + gravity[1] * gravity[1] + gravity[2] * gravity[2]);
            return Math.asin(gravity[0] / normOfGravity);
        }

        @Override
        public final double getAzimuth() {
            // Returns the z component of gravity in sensor units rather than an angle;
            // getAzimuthDegrees below returns the same value.
            return gravity[2];
        }

        @Override
        public final double getAzimuthDegrees() {
            return gravity[2];
        }

        @Override
        public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        }

        @Override
        public final void onSensorChanged(final SensorEvent event) {

            // Ignores events from any sensor type other than the accelerometer this object
            // registers for.
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;

            // Without a WindowManager, the stored state stays unchanged, but the listener below is
            // still notified.
            if (windowManager != null) {
                // alpha weights the previous filtered value, so each event moves the filter 20% of
                // the way toward the new reading.
                final float alpha = 0.8f;
                //LPF = a(i)x + (1-a)LPF(i-1)
                filtered[0] = (1.0f - alpha) * event.values[0] + alpha * filtered[0];
                filtered[1] = (1.0f - alpha) * event.values[1] + alpha * filtered[1];
                filtered[2] = (1.0f - alpha) * event.values[2] + alpha * filtered[2];

                // Mode 1 puts the negated z axis into remapped y and an in-plane axis into
                // remapped z, with signs set by rotation; for example, at ROTATION_0, filtered (0,
                // 9.81, 0) becomes (0, -0, 9.81), so pitch is 0.
                if (windowManager != null && mode == 1) {
                    // An unrecognised rotation falls to default and leaves remapped as it was
                    // after the previous event.
                    switch (windowManager.getDefaultDisplay().getRotation()) {
                        case Surface.ROTATION_0:
                            remapped[0] = filtered[0];
                            remapped[1] = -filtered[2];
                            remapped[2] = filtered[1];
                            break;
                        case Surface.ROTATION_180:
                            remapped[0] = -filtered[0];
                            remapped[1] = -filtered[2];
                            remapped[2] = -filtered[1];
                            break;
                        case Surface.ROTATION_90:
                            remapped[0] = -filtered[1];
                            remapped[1] = -filtered[2];
                            remapped[2] = filtered[0];
                            break;
                        case Surface.ROTATION_270:
                            remapped[0] = filtered[1];
                            remapped[1] = -filtered[2];
                            remapped[2] = -filtered[0];
                            break;
                        default:
                            break;
                    }
                } else if (windowManager != null && mode == 2) {
                    switch (windowManager.getDefaultDisplay().getRotation()) {
                        case Surface.ROTATION_0:
                        case Surface.ROTATION_180:
                            remapped[0] = filtered[0];
                            remapped[1] = filtered[1];
                            remapped[2] = filtered[2];
                            break;
                        case Surface.ROTATION_90:
                        case Surface.ROTATION_270:
                            remapped[0] = -filtered[1];
                            remapped[1] = filtered[0];
                            remapped[2] = filtered[2];
                            break;
                        default:
                            break;
                    }
                }
                gravity[0] = remapped[0] + offset[0];
                gravity[1] = remapped[1] + offset[1];
                gravity[2] = remapped[2] + offset[2];
            }

            // Notifies the listener after every accelerometer event, whether or not the state
            // changed.
            if (listener != null) listener.onOrientationChanged();
        }

    }

    public static final class RotationVectorSensor extends OrientationSensorBase {
        /**
         * A 16-element array is the 4x4 form that getRotationMatrixFromVector,
         * remapCoordinateSystem and getOrientation all accept.
         */
        private final float[] rotationMatrix = new float[16];

        public RotationVectorSensor(final Context context) {
            super(context);
            if (SensorHelper.hasSensor(sensorManager, Sensor.TYPE_ROTATION_VECTOR)) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            }
        }

        @Override
        public final double getPitch() {
            // Each getter allocates a new array and recomputes all three angles from the current
            // matrix, then picks one: index 0 is azimuth, 1 is pitch and 2 is roll, all in
            // radians.
            float[] values = new float[3];
            SensorManager.getOrientation(rotationMatrix, values);
            return values[1];
        }

        @Override
        public final double getRoll() {
            float[] values = new float[3];
            SensorManager.getOrientation(rotationMatrix, values);
            return values[2];
        }

        @Override
        public final double getAzimuth() {
            float[] values = new float[3];
            SensorManager.getOrientation(rotationMatrix, values);
            return values[0];
        }

        @Override
        public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        }

        @Override
        public final void onSensorChanged(final SensorEvent event) {

            if (event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) return;

            // Rebuilds the matrix from this event's rotation vector; the remapping below then
            // transforms it in place.
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);

            if (windowManager != null && mode == 1) {
                // In mode 1, each display rotation passes its own axis pair, so the angles follow
                // the screen as it is currently shown; an unknown rotation leaves the matrix
                // unremapped.
                switch (windowManager.getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0:
                        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, rotationMatrix);
                        break;
                    case Surface.ROTATION_90:
                        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X, rotationMatrix);
                        break;
                    case Surface.ROTATION_180:
                        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Z, rotationMatrix);
                        break;
                    case Surface.ROTATION_270:
                        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Z, SensorManager.AXIS_X, rotationMatrix);
                        break;
                    default:
                        break;
                }
            } else if (windowManager != null && mode == 2) {
                // In mode 2, all four known rotations use the same axis pair, so the display
                // rotation only decides whether remapping happens at all.
                switch (windowManager.getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_90:
                    case Surface.ROTATION_180:
                    case Surface.ROTATION_270:
                        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, rotationMatrix);
                        break;
                    default:
                        break;
                }
            }

            // Notifies the listener after every rotation-vector event.
            if (listener != null) listener.onOrientationChanged();
        }
    }
}

package info.zalritra.lbgooglemap.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.zalritra.lbgooglemap.MainActivity;
import info.zalritra.lbgooglemap.MainActivityTest;
import info.zalritra.lbgooglemap.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** A device with an accelerometer and a compass, held flat, for the compass screens' tests. */
final class CompassSensors {

    final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    private final SensorManager sensorManager;

    CompassSensors() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(accelerometer);
        shadowOf(sensorManager).addSensor(magnetometer);
    }

    /** Taps the start screen's menu item and starts the screen with the intent it sends. */
    static <T extends Activity> T startFromMenu(Class<T> screen, int position) {
        MainActivity main = MainActivityTest.start();
        MainActivityTest.tapRow((RecyclerView) main.findViewById(R.id.recycler_view), position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (!screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("menu item " + position + " opened " + intent.getComponent());
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** One reading of each sensor with the device flat and its top pointing at heading degrees. */
    void face(double heading) {
        send(accelerometer, 0f, 0f, 9.81f);
        double rad = Math.toRadians(heading);
        send(magnetometer, (float) (-20 * Math.sin(rad)), (float) (20 * Math.cos(rad)), -40f);
    }

    private void send(Sensor sensor, float... values) {
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    /** The angle, in degrees, at which the view's last animation leaves it. */
    static float rotation(View view) {
        Animation animation = view.getAnimation();
        animation.initialize(100, 100, 100, 100);
        animation.setStartTime(0);
        Transformation transformation = new Transformation();
        animation.getTransformation(animation.getDuration() + 1, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    /**
     * Turns the device a turn and more, one way and then the other, a degree a reading. Once it has
     * turned past settle degrees, the heading shown must stay within lag degrees of the device's.
     */
    void assertFollowsAFullTurn(TextView shown, int settle, int lag) {
        for (int step : new int[]{1, -1}) {
            for (int heading = 0; Math.abs(heading) <= 420; heading += step) {
                face(heading);
                if (Math.abs(heading) > settle) {
                    int degrees = Integer.parseInt(shown.getText().toString().replace("\u00b0", ""));
                    double apart = Math.abs(degrees - heading) % 360;
                    if (Math.min(apart, 360 - apart) >= lag) {
                        throw new AssertionError("at " + heading + " it shows " + degrees);
                    }
                }
            }
        }
    }
}

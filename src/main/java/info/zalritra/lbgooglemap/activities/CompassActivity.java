/*
 * Shows a live compass by combining accelerometer and magnetometer readings into a heading, easing
 * it toward each new reading, and displaying it as degrees, a compass point and a rotated dial
 * image. Sensor listeners are registered in onResume and removed in onPause, and magnetometer
 * accuracy changes swap the calibrate button icon and show or hide a calibration prompt. A launch
 * counter kept in shared preferences triggers a one-time rating dialog once the screen has been
 * opened more than twice. The dialog's three buttons open the store page, start a feedback email
 * or simply close.
 */
package info.zalritra.lbgooglemap.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import info.zalritra.lbgooglemap.R;

public class CompassActivity extends AppCompatActivity implements SensorEventListener {

    Sensor accelerometer;
    Sensor magnetometer;
    ImageView compassImage;
    TextView degreeText;
    TextView directionText;
    TextView calibratePromptText;
    ImageButton calibrateButton;
    /**
     * Latest raw readings from each sensor; both must be non-null before a heading can be
     * computed.
     */
    float[] accelerometerValues;
    float[] magnetometerValues;
    /**
     * Rotation last applied to the dial, used as the start angle of the next animation.
     */
    private float currentAngle = 0;
    Float azimuthRadians = 0f;
    boolean animate = true;
    /**
     * Smoothed heading in degrees, kept within -180..180 and fed back into smoothAngle on every
     * update.
     */
    float smoothedAzimuth = 0f;
    boolean hasSensors = false;
    private SensorManager sensorManager;
    public static String appPackageName;

    SharedPreferences prefs;
    int launchCounter;

    /**
     * Only magnetometer accuracy matters here. Low, medium and high each get their own icon and
     * hide the prompt; any other status, such as unreliable, shows the info icon and the
     * calibration prompt.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD){
            if (accuracy==SensorManager.SENSOR_STATUS_ACCURACY_LOW){
                calibrateButton.setImageResource(R.drawable.low);
            }
            if (accuracy==SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM){
                calibrateButton.setImageResource(R.drawable.medium);
            }
            if (accuracy==SensorManager.SENSOR_STATUS_ACCURACY_HIGH){
                calibrateButton.setImageResource(R.drawable.high);
            }
            if (accuracy==SensorManager.SENSOR_STATUS_ACCURACY_HIGH||accuracy==SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM||accuracy==SensorManager.SENSOR_STATUS_ACCURACY_LOW)
            {
                calibratePromptText.setVisibility(View.INVISIBLE);
            }else {
                calibrateButton.setImageResource(R.drawable.cpss_infor);
                calibratePromptText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns true only when the counter exceeds 2 and the flag is still unset, clearing the flag
     * so the automatic prompt appears at most once. showRateDialog clears the same flag, so
     * opening it from the menu first also prevents the automatic prompt.
     */
    private boolean shouldShowRateDialog() {
        if ((launchCounter > 2)&&prefs.getBoolean("IS_RATE2", true)) {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("IS_RATE2", false);
            editor.apply();
            return true;
        }
        return false;
    }

    /**
     * Reads, increments and stores the count; the first launch stores 1, so the third launch is
     * the first to pass the check above.
     */
    private void incrementLaunchCounter(){
        int counterSaved=prefs.getInt("counter2", 0);
        launchCounter= counterSaved+1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("counter2", launchCounter);
        editor.apply();
    }

    /**
     * Moves current 5% of the way toward target. Example: target 10, current 0 gives 0.5. For the
     * wrap case, target 170 and current -170 gives -170 - (20 * 0.05) = -171, stepping the short
     * way across -180 instead of swinging through zero.
     */
    protected float smoothAngle ( float target, float current ) {

        float newCurrent;
        float add;
        float cir;

        add = 0.05f;
        cir = 180f;

        // large jump: the angle wrapped around across +/-180 degrees
        if(Math.abs(target-current) > 150f ) {
            if (target > 0) {
                newCurrent = current - (( current + cir + (cir - target) ) * add);
            } else {
                newCurrent = current + (( target + cir + (cir - current) ) * add);
            }
        } else {
            newCurrent =current + ((target - current) * add);
        }
        // back into -180..180, where the next call's wrap test expects it
        if (newCurrent > cir) { newCurrent -= 2 * cir; } else if (newCurrent <= -cir) { newCurrent += 2 * cir; }

        return newCurrent;

    }

    /**
     * Maps a heading in 0..359 to eight 45-degree sectors, each centred on its point; N takes both
     * ends, 338..359 and 0..22.
     */
    void updateDirectionText(int degrees) {


        if(degrees >= 23 && degrees < 68) {
            directionText.setText("NE");
        }
        else if (degrees >= 68 && degrees < 113) {
            directionText.setText("E");
        }
        else if (degrees >= 113 && degrees < 158) {
            directionText.setText("SE");
        }
        else if (degrees >= 158 && degrees < 203) {
            directionText.setText("S");
        }
        else if (degrees >= 203 && degrees < 248) {
            directionText.setText("SW");
        }
        else if (degrees >= 248 && degrees < 293) {
            directionText.setText("W");
        }
        else if (degrees >= 293 && degrees < 338) {
            directionText.setText("NW");
        } else {
            directionText.setText("N");
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.black));
            getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.black));
        }
        appPackageName = getApplicationContext().getPackageName();
        compassImage = (ImageView) findViewById(R.id.imageViewCompass);
        degreeText = (TextView) findViewById(R.id.degreeView);
        directionText = (TextView) findViewById(R.id.directionView);
        calibratePromptText  = (TextView) findViewById(R.id.calibratePromotTextView);
        calibrateButton = (ImageButton) findViewById(R.id.calibrateButton);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are needed; if either is missing, hasSensors stays false, no listener is
        // registered and the display keeps its layout defaults.
        if (accelerometer != null && magnetometer != null) {
            hasSensors = true;
        }

        // Mode 0 is private to this app.
        prefs = this.getSharedPreferences(
                "RATE_AREA_CALCULATOR", 0);
        // Must run before shouldShowRateDialog so the check sees this launch's count.
        incrementLaunchCounter();
      if (shouldShowRateDialog()){
            showRateDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_rate:
                showRateDialog();
                break;
        }

        // Returns true for every item, including ones not handled above.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops sensor updates while the screen is not visible; onResume registers them again.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasSensors) {
            // Game rate delivers updates fast enough for the dial animation to look continuous.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelerometerValues = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magnetometerValues = event.values;
        }
        // Each event carries only one sensor's values, so headings wait until both have reported
        // at least once.
        if (accelerometerValues == null || magnetometerValues == null) {return;}

        float r[] = new float[9];
        float i[] = new float[9];

        boolean success = false;
        // getRotationMatrix returns false when the readings cannot give a usable orientation, such
        // as during free fall; the display is then left unchanged.
        success = SensorManager.getRotationMatrix(r, i, accelerometerValues, magnetometerValues);
        if (success) {

            float orientation[] = new float[3];

            SensorManager.getOrientation(r, orientation);

            // orientation[0] is the azimuth in radians, roughly -pi..pi with 0 at magnetic north.
            azimuthRadians = orientation[0];

            // Store the last smoothed value and pass this value as a second parameter to
            // the smoothAngle function
            // Store the value returned by the function as the new smoothed value

            smoothedAzimuth = smoothAngle( azimuthRadians*360/(2*3.14159f), smoothedAzimuth );

            // Adding 360 before the modulo turns negative headings positive: a smoothed value of
            // -90.4 gives round(269.6) = 270, which shows as W.
            int smoothedDegrees = Math.round( smoothedAzimuth + 360 ) % 360;

            degreeText.setText(Integer.toString(smoothedDegrees) + "\u00B0");
            updateDirectionText(smoothedDegrees);

            // Create a rotation animation (reverse turn by the azimuth)
            Animation ra = new RotateAnimation(
                    currentAngle,
                    -smoothedAzimuth,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);
            // keep the final rotation after the animation ends
            ra.setFillAfter(true);

            // The dial turns opposite to the heading so its north mark keeps pointing north; the
            // next animation starts from the angle stored just below.
            if(animate) {compassImage.startAnimation(ra);} else {compassImage.clearAnimation();}
            // set the compass direction image to reflect the new rotation angle
            currentAngle = -smoothedAzimuth;
        }
    }


    /**
     * Clears the auto-prompt flag so that opening the dialog manually also stops it appearing on a
     * later launch.
     */
    void showRateDialog(){
        if (prefs.getBoolean("IS_RATE2", true)) {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("IS_RATE2", false);
            editor.apply();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.rate_improve));
        builder.setTitle(getResources().getString(R.string._rate_5_stars));
        builder.setCancelable(true);
        builder.setIcon(R.drawable.ratingbar_staron);
        builder.setNeutralButton(getResources().getString(R.string.rate_dialog_cancel), new CancelListener(this));
        // The positive button carries the dislike label and leads to feedback, while the negative
        // button carries the five-star label and leads to the store.
        builder.setPositiveButton(getResources().getString(R.string.rate_dialog_dislike), new FeedbackListener(this));
        builder.setNegativeButton(getResources().getString(R.string.rate_dialog_5stars), new RateStoreListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // When user clicks RATE button
    class RateStoreListener implements DialogInterface.OnClickListener {

        final CompassActivity activity;

        RateStoreListener(CompassActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            activity.startActivity(intent);
            dialog.cancel();
        }
    }

    /**
     * Starts an email to the developer with a preset subject through a chooser; if nothing can
     * handle it, the exception is caught and the dialog still closes.
     */
    class FeedbackListener implements DialogInterface.OnClickListener {

        final CompassActivity activity;

        FeedbackListener(CompassActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            final Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:feedback@mail.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    getString(R.string.feeback_dev));
            intent.putExtra(Intent.EXTRA_TEXT, "");
            try {
                activity.startActivity(Intent.createChooser(intent,  activity.getResources().getString(R.string.rate_dialog_dislike_thanks)));
            } catch (ActivityNotFoundException  ex) {
            }
            dialog.cancel();
        }
    }

    class CancelListener implements DialogInterface.OnClickListener {

        final CompassActivity activity;

        CancelListener(CompassActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }
}

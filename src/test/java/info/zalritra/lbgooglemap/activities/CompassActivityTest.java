/*
 * Robolectric tests for the compass screen, opened from the start menu's row 4. Headings are fed
 * in through a CompassSensors helper, created fresh for each test. The tests check the degree
 * text, the direction letters and the needle rotation, and a full turn in both directions. They
 * also check that only the magnetometer's accuracy changes the calibration indicator, and what the
 * rate dialog's three buttons do. The last test checks that the rate dialog opens by itself only
 * on the third of four openings.
 */
package info.zalritra.lbgooglemap.activities;

import static info.zalritra.lbgooglemap.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import info.zalritra.lbgooglemap.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {

    /**
     * Built anew in setUp before each test, so sensor state does not carry over between tests.
     */
    private CompassSensors sensors;

    @Before
    public void setUp() {
        sensors = new CompassSensors();
    }

    private static CompassActivity start() {
        return CompassSensors.startFromMenu(CompassActivity.class, 4);
    }

    private static String degrees(CompassActivity activity) {
        return text(activity.getWindow().getDecorView(), R.id.degreeView);
    }

    @Test
    public void sensorReadingsShowTheHeadingItsDirectionAndTurnTheNeedle() {
        CompassActivity activity = start();
        // The same heading is fed 200 times before the exact text is checked, so the shown value
        // has settled on it.
        for (int i = 0; i < 200; i++) {
            sensors.face(90);
        }
        assertEquals("90°", degrees(activity));
        assertEquals("E", text(activity.getWindow().getDecorView(), R.id.directionView));
        // The needle turns opposite to the heading: facing 90° rotates it to -90, within half a
        // degree.
        assertEquals(-90, CompassSensors.rotation(activity.findViewById(R.id.imageViewCompass)), 0.5);

        for (int i = 0; i < 200; i++) {
            sensors.face(225);
        }
        assertEquals("225°", degrees(activity));
        assertEquals("SW", text(activity.getWindow().getDecorView(), R.id.directionView));
    }

    @Test
    public void theReadingFollowsTheDeviceRoundAFullTurnEitherWay() {
        CompassActivity activity = start();
        sensors.assertFollowsAFullTurn((TextView) activity.findViewById(R.id.degreeView), 40, 30);
    }

    @Test
    public void theCalibrationIndicatorFollowsTheMagnetometersAccuracy() {
        CompassActivity activity = start();
        ImageButton button = activity.findViewById(R.id.calibrateButton);
        View prompt = activity.findViewById(R.id.calibratePromotTextView);
        // Each row is an accuracy reported for the magnetometer, the indicator drawable expected
        // for it, and whether the calibrate prompt shows. Only UNRELIABLE shows the prompt.
        int[][] cases = {
                {SensorManager.SENSOR_STATUS_UNRELIABLE, R.drawable.cpss_infor, View.VISIBLE},
                {SensorManager.SENSOR_STATUS_ACCURACY_LOW, R.drawable.low, View.INVISIBLE},
                {SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM, R.drawable.medium, View.INVISIBLE},
                {SensorManager.SENSOR_STATUS_ACCURACY_HIGH, R.drawable.high, View.INVISIBLE},
        };
        for (int[] c : cases) {
            activity.onAccuracyChanged(sensors.magnetometer, c[0]);
            assertEquals(c[1], shadowOf(button.getDrawable()).getCreatedFromResId());
            assertEquals(c[2], prompt.getVisibility());
        }
        // the accelerometer's accuracy leaves the indicator alone
        activity.onAccuracyChanged(sensors.accelerometer, SensorManager.SENSOR_STATUS_UNRELIABLE);
        // The drawable checked here is the high-accuracy one left by the last magnetometer case.
        assertEquals(R.drawable.high, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    private static AlertDialog rateFromMenu(CompassActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only if the toolbar menu handled the rate item.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_rate, 0));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void theMenusRateDialogOpensTheStorePageOrTheFeedbackMail() {
        CompassActivity activity = start();
        AlertDialog dialog = rateFromMenu(activity);
        assertEquals(activity.getString(R.string._rate_5_stars), shadowOf(dialog).getTitle().toString());
        // The negative button opens the store page. The positive button, pressed later, opens the
        // feedback mail.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=info.zalritra.lbgooglemap", store.getDataString());
        assertFalse(dialog.isShowing());

        rateFromMenu(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The mail is an ACTION_SENDTO inside a chooser, addressed by a mailto URI and carrying
        // the feeback_dev subject.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertEquals(activity.getString(R.string.feeback_dev), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        dialog = rateFromMenu(activity);
        // The neutral button only closes the dialog and starts nothing.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theRateDialogComesUpByItselfOnTheThirdOpeningOnly() {
        // Each opening builds a new activity, so the opening count must be kept from one instance
        // to the next. The dialog list is reset each time so only this opening's dialog is seen.
        for (int opening = 1; opening <= 4; opening++) {
            ShadowAlertDialog.reset();
            start();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("opening " + opening, opening == 3, dialog != null && dialog.isShowing());
        }
    }
}

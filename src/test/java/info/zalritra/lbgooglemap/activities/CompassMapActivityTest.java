/*
 * Drives the compass map screen under Robolectric, with a GPS last-known fix placed in setUp. Most
 * tests open the screen through the start screen's menu, with location permission granted or
 * withheld. Sensor readings go through a CompassSensors instance, and the checks fall on the
 * heading labels, the needle animation, the map camera, outgoing intents and the clocks. Most
 * tests call start, which idles the main looper so posted work has run before any assertion. The
 * teardown test drives the lifecycle itself, to show that sensors, the polling thread and location
 * updates all stop.
 */
package info.zalritra.lbgooglemap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import info.zalritra.lbgooglemap.MainActivityTest;
import info.zalritra.lbgooglemap.R;
import info.zalritra.lbgooglemap.ultis.SensorListenerMaps;
import info.zalritra.lbgooglemap.ultis.StringMap;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CompassMapActivityTest {

    /**
     * Both location permissions are granted together, so whichever one the screen checks is
     * present.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Created in setUp before any screen starts, so the accelerometer and magnetometer are already
     * registered with the sensor manager when the screen starts.
     */
    private CompassSensors sensors;

    @Before
    public void setUp() {
        sensors = new CompassSensors();
        Context app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Every location check compares against this fix (38.7223, -9.1393); GPS is marked enabled
        // so the screen can read the fix as the last known location.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.7223);
        fix.setLongitude(-9.1393);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Opens the screen from the start screen's menu and lets the map come up. */
    private static CompassMapActivity start(boolean granted) {
        // Permissions must be granted before the screen is built; with granted false the screen
        // starts without them and asks, which aGrantOfLocationPermissionSetsUpTheMap relies on.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        }
        // Menu row 2 must open this screen; startFromMenu throws an AssertionError naming the
        // component if any other screen is opened.
        CompassMapActivity activity = CompassSensors.startFromMenu(CompassMapActivity.class, 2);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String text(CompassMapActivity activity, int id) {
        // Searches from the window's decor view, so any view in the window is found, not only
        // those in the content layout.
        return MainActivityTest.text(activity.getWindow().getDecorView(), id);
    }

    private static void tap(CompassMapActivity activity, int id) {
        // Clicks go through the real click listener, and idling afterwards runs anything the
        // listener posted before the caller asserts.
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void assertCamera(GoogleMap map, double lat, double lng, float zoom) {
        CameraPosition camera = map.getCameraPosition();
        // Coordinates must match to 1e-6 degrees and zoom to 1e-3, close enough to tell a
        // re-centred camera from one that was moved.
        assertEquals(lat, camera.target.latitude, 1e-6);
        assertEquals(lng, camera.target.longitude, 1e-6);
        assertEquals(zoom, camera.zoom, 1e-3);
    }

    @Test
    public void sensorReadingsShowTheHeadingItsSectorAndTurnTheNeedle() {
        CompassMapActivity activity = start(true);
        // The same reading is repeated 250 times so the shown heading has settled on it, rather
        // than still moving from the previous value.
        for (int i = 0; i < 250; i++) {
            sensors.face(90);
        }
        assertEquals("90", text(activity, R.id.tv_number_direction));
        assertEquals("°E", text(activity, R.id.tv_direction_map));
        assertEquals("90°", text(activity, R.id.tv_handing));
        // The needle's rotation is the negative of the heading: facing 90 leaves it at -90
        // degrees, within half a degree.
        assertEquals(-90, CompassSensors.rotation(activity.findViewById(R.id.iv_compass_map)), 0.5);

        for (int i = 0; i < 250; i++) {
            sensors.face(300);
        }
        assertEquals("300", text(activity, R.id.tv_number_direction));
        // 300 degrees falls in the north-west sector, so the label reads °NW.
        assertEquals("°NW", text(activity, R.id.tv_direction_map));
    }

    /** The angle, in degrees, at which the view's last animation has it time ms after its start. */
    private static float angleAt(View view, long time) {
        // Sizes are given so the animation can resolve its pivot, and the start time is set to 0
        // so that time counts elapsed milliseconds.
        Animation animation = view.getAnimation();
        animation.initialize(100, 100, 100, 100);
        animation.setStartTime(0);
        Transformation transformation = new Transformation();
        animation.getTransformation(time, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        // For a rotation by t, the matrix holds sin t in MSKEW_Y and cos t in MSCALE_X, so atan2
        // recovers t in degrees within -180 to 180; a turn of -90 gives atan2(-1, 0) = -90.
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    @Test
    public void theAzimuthLabelTurnsWithTheArrowAndStaysThere() {
        CompassMapActivity activity = start(true);
        // The listener gets bare views of its own, so the arrow and label animations it sets can
        // be read without the screen's layout.
        SensorListenerMaps listener = new SensorListenerMaps(activity, activity);
        listener.arrowView = new ImageView(activity);
        listener.ivNeedle = new ImageView(activity);
        listener.loTvAzumi = new TextView(activity);
        listener.start();
        for (int i = 0; i < 250; i++) {
            sensors.face(0);
        }
        // A few readings at 90, after settling at 0, start a turn; the checks below sample it at
        // the start, the middle and just past the end of its 500 ms.
        for (int i = 0; i < 3; i++) {
            sensors.face(90);
        }
        Animation label = listener.loTvAzumi.getAnimation();
        assertEquals(500, label.getDuration());
        assertTrue(label.getFillAfter());
        // 501 ms is just past the 500 ms duration, so that sample is the angle the fill-after
        // setting keeps.
        for (long time : new long[]{0, 250, 501}) {
            assertEquals(angleAt(listener.arrowView, time), angleAt(listener.loTvAzumi, time), 0.01);
        }
        // The turn goes towards a smaller angle, in line with the needle's rotation being the
        // negative of the heading.
        assertTrue(angleAt(listener.loTvAzumi, 0) > angleAt(listener.loTvAzumi, 501));
    }

    @Test
    public void theHeadingFollowsTheDeviceRoundAFullTurnEitherWay() {
        CompassMapActivity activity = start(true);
        // Once the device has turned past 100 degrees in either direction, the shown heading must
        // stay less than 90 degrees from the device's heading, across the 0/360 wrap.
        sensors.assertFollowsAFullTurn((TextView) activity.findViewById(R.id.tv_number_direction), 100, 90);
    }

    @Test
    public void aCameraMoveShowsTheCentresCoordinatesInThreeFormats() {
        CompassMapActivity activity = start(true);
        View panel = activity.findViewById(R.id.ll_my_location);
        ImageView icon = activity.findViewById(R.id.iv_show_title);
        // The coordinate panel starts hidden; the title row toggles it and swaps the icon between
        // collapse and expand.
        assertFalse(panel.isShown());
        tap(activity, R.id.rl_show_title);
        assertTrue(panel.isShown());
        assertEquals(R.drawable.ic_collasse, shadowOf(icon.getDrawable()).getCreatedFromResId());

        activity.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.8584, -2.2945), 10));
        // Worked formats for 48.8584, -2.2945: 0.8584 x 60 = 51.504 minutes and 0.504 x 60 = 30.24
        // seconds, giving 48°51'30 N; 0.2945 x 60 = 17.67 minutes and 0.67 x 60 = 40.2 seconds,
        // giving 2°17'40 W, with the minus sign turned into W. Decimal degrees keep six places and
        // the sign.
        assertEquals("48°51'30 N", text(activity, R.id.tv_lat3));
        assertEquals("2°17'40 W", text(activity, R.id.tv_lon3));
        assertEquals("48.858400°", text(activity, R.id.tv_lat2));
        assertEquals("-2.294500°", text(activity, R.id.tv_lon2));
        // The minutes format is compared with StringMap's own result rather than a literal, so
        // this only proves that the panel uses it.
        String[] minutes = StringMap.getFormattedLocationInDegree1(48.8584, -2.2945);
        assertEquals(minutes[0], text(activity, R.id.tv_lat1));
        assertEquals(minutes[1], text(activity, R.id.tv_lon1));

        tap(activity, R.id.rl_show_title);
        assertFalse(panel.isShown());
        assertEquals(R.drawable.ic_expand, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theMapTypeButtonCyclesNormalHybridSatelliteTerrain() {
        CompassMapActivity activity = start(true);
        // Each tap advances one step, and the fourth tap returns to normal, so the cycle wraps.
        int[] expected = {GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_NORMAL};
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, activity.mMap.getMapType());
        for (int type : expected) {
            tap(activity, R.id.iv_type_map);
            assertEquals(type, activity.mMap.getMapType());
        }
    }

    @Test
    public void theZoomButtonsStepTheZoom() {
        CompassMapActivity activity = start(true);
        float zoom = activity.mMap.getCameraPosition().zoom;
        tap(activity, R.id.iv_zoom_in_maps);
        // One zoom-in step followed by two zoom-out steps leaves the camera one level below where
        // it started.
        assertEquals(zoom + 1, activity.mMap.getCameraPosition().zoom, 1e-3);
        tap(activity, R.id.iv_zoom_out_maps);
        tap(activity, R.id.iv_zoom_out_maps);
        assertEquals(zoom - 1, activity.mMap.getCameraPosition().zoom, 1e-3);
    }

    @Test
    public void shareAndSmsCarryTheLinkToTheMapCentre() {
        CompassMapActivity activity = start(true);
        activity.mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(38.7071, -9.13549)));
        // The link carries the camera target with six decimals for each coordinate: 38.7071
        // becomes 38.707100 and -9.13549 becomes -9.135490.
        String link = "http://www.google.com/maps/place/38.707100,-9.135490";

        tap(activity, R.id.iv_share_map);
        // Sharing goes through a chooser titled with send_location, which wraps a plain-text
        // ACTION_SEND.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.send_location), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));

        tap(activity, R.id.img_sms);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS intent has an empty smsto: address, and the link travels in the sms_body extra.
        assertEquals("smsto:", sms.getDataString());
        assertEquals(link, sms.getStringExtra("sms_body"));
    }

    @Test
    public void theFirstFixCentresTheMapHidesTheFailedBannerAndTheButtonReturnsThere() {
        CompassMapActivity activity = start(true);
        assertTrue(activity.mMap.isMyLocationEnabled());
        // The first fix, which is the setUp location, centres the camera at zoom 14.
        assertCamera(activity.mMap, 38.7223, -9.1393, 14);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bottom).getVisibility());

        // The camera is moved away first, so the check proves the location button re-centres it
        // rather than the camera never having left.
        activity.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40, -8), 6));
        tap(activity, R.id.iv_location_map);
        assertCamera(activity.mMap, 38.7223, -9.1393, 14);
    }

    @Test
    public void aGrantOfLocationPermissionSetsUpTheMap() {
        CompassMapActivity activity = start(false);
        // Without permission the my-location layer stays off and the screen records a permission
        // request, whose code and permissions are replayed below.
        assertFalse(activity.mMap.isMyLocationEnabled());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // Delivering the granted result makes the screen do the setup it skipped at start: the
        // my-location layer turns on and the camera moves to the fix.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertTrue(activity.mMap.isMyLocationEnabled());
        assertCamera(activity.mMap, 38.7223, -9.1393, 14);
    }

    @Test
    public void leavingTheScreenStopsItsSensorsClockLocationUpdatesAndPolling() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // The screen is built directly rather than through the menu, so the controller is at hand
        // to drive pause, stop and destroy.
        ActivityController<CompassMapActivity> screen = Robolectric.buildActivity(CompassMapActivity.class).setup();
        ShadowLooper.idleMainLooper();
        CompassMapActivity activity = screen.get();
        screen.pause().stop().destroy();

        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
        // The polling thread gets up to 3 s to end after destroy; if it is still alive, the next
        // check fails.
        activity.mThread.join(3000);
        assertFalse(activity.mThread.isAlive());
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(41.1579);
        moved.setLongitude(-8.6291);
        // A new fix and a camera move come after destroy, followed by 10 s of looper time; the
        // stored latitude must stay at the setUp fix and the camera where it was put, so neither
        // location updates nor any timed re-centring still run.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
        activity.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40, -8), 6));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(38.7223, activity.mLastLatitude, 1e-6);
        assertCamera(activity.mMap, 40, -8, 6);
    }

    private static int seconds(String clock) {
        // Drops the label up to the first space and splits the rest on colons: "Local 12:34:56"
        // gives 12 x 3600 + 34 x 60 + 56 = 45296.
        String[] parts = clock.substring(clock.indexOf(' ') + 1).split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    @Test
    public void theClocksShowLocalAndGmtTimeAndTheDay() {
        DateTimeZone zone = DateTimeZone.getDefault();
        // A fixed +05:30 zone puts local time 19800 s ahead of GMT whatever the machine's zone is;
        // the finally block restores the default for later tests.
        DateTimeZone.setDefault(DateTimeZone.forOffsetHoursMinutes(5, 30));
        try {
            CompassMapActivity activity = start(true);
            // Dispatching one message runs the clock update once, without waiting for the
            // handler's own schedule.
            activity.mHandler.dispatchMessage(Message.obtain());
            String local = text(activity, R.id.tv_local_time);
            String gmt = text(activity, R.id.tv_gmt_time);
            assertTrue(local, local.matches("Local \\d\\d:\\d\\d:\\d\\d"));
            assertTrue(gmt, gmt.matches("GMT \\d\\d:\\d\\d:\\d\\d"));
            // floorMod keeps the difference right across midnight: local 00:10:00 and GMT 18:40:00
            // give 600 - 67200 = -66600, which becomes 19800. One second of slack covers a tick
            // between the two reads.
            int ahead = Math.floorMod(seconds(local) - seconds(gmt), 86400);
            assertTrue(local + " / " + gmt, Math.abs(ahead - 19800) <= 1);
            // The day label must be three capital letters and a space, then two digits, two digits
            // and four digits separated by dots.
            assertTrue(text(activity, R.id.tv_day).matches("[A-Z]{3} \\d\\d\\.\\d\\d\\.\\d{4}"));
        } finally {
            DateTimeZone.setDefault(zone);
        }
    }
}

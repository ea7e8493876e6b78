/*
 * Robolectric tests of StreetViewActivity with fine location granted. The first test checks a
 * hybrid map with my-location enabled. It then checks that a GPS fix and a later map tap each
 * update the latitude and longitude views and add a marker. Finally it checks that the Go button
 * sends the tapped point in a google.streetview intent. The second test checks that GPS location
 * requests exist after setup and are gone once the activity is destroyed. Each idleMainLooper call
 * runs posted work before the next assertion reads its result.
 */
package info.zalritra.lbgooglemap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import info.zalritra.lbgooglemap.MainActivityTest;
import info.zalritra.lbgooglemap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StreetViewActivityTest {

    /**
     * Casts the view to TextView, so an id that is missing or not a TextView fails with an
     * exception instead of an assertion.
     */
    private static String text(StreetViewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theFirstFixAndATappedPointAreShownAndGoHandsTheTappedOneToMaps() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StreetViewActivity activity = Robolectric.buildActivity(StreetViewActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        // A one-element array lets the lambda store the map, since a lambda may only capture
        // effectively final locals.
        final GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        // Lets a callback posted to the main looper run before map[0] is read.
        ShadowLooper.idleMainLooper();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map[0].getMapType());
        assertTrue(map[0].isMyLocationEnabled());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.7101);
        fix.setLongitude(-9.1366);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Delivers the fix to the listeners registered on the shadowed LocationManager.
        shadowOf(manager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals("38.7101", text(activity, R.id.tv_latitude));
        assertEquals("-9.1366", text(activity, R.id.tv_longitude));
        // The fix is expected to add marker 0, and the tap later adds marker 1, so this test
        // depends on marker order.
        Marker mine = map[0].getMarkers().get(0);
        assertEquals("38.7101,-9.1366", mine.getTitle());
        assertEquals(activity.getString(R.string.my_location), mine.getSnippet());

        View surface = fragment.getView();
        // DOWN and UP at the same point, 10 ms apart and sharing one down time, form a tap rather
        // than a drag.
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        // The tapped position is read back from the second marker, not computed from the touch
        // point, and is compared as Double string concatenation.
        LatLng tapped = map[0].getMarkers().get(1).getPosition();
        assertEquals(tapped.latitude + "", text(activity, R.id.tv_latitude));
        assertEquals(tapped.longitude + "", text(activity, R.id.tv_longitude));

        MainActivityTest.installMapsApp("google.streetview");
        activity.findViewById(R.id.btn_go).performClick();
        // Returns the intent recorded by startActivity rather than launching anything.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // Carries cbll for the tapped point, not for the earlier GPS fix.
        assertEquals("google.streetview:cbll=" + tapped.latitude + "," + tapped.longitude, sent.getDataString());
        assertEquals(MainActivityTest.MAPS, sent.getPackage());
    }

    @Test
    public void leavingTheScreenStopsItsLocationUpdates() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<StreetViewActivity> controller = Robolectric.buildActivity(StreetViewActivity.class).setup();
        ShadowLooper.idleMainLooper();
        LocationManager manager = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // After pause, stop and destroy, no GPS request is left, so updates are removed somewhere
        // in these steps.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }
}

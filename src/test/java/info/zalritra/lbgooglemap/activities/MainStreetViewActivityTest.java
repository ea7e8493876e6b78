/*
 * Exercises the street view screen, which pairs a map with a panorama and a coordinate label,
 * under a shadow geocoder whose next answer each test sets. A position change can come from the
 * starting extras, a map tap or a place picked in search. Each one must move the single marker,
 * its geocoded title, the panorama, the camera and the coordinate text together. Other tests cover
 * the full-view hand-off to the maps app, and the default position and rating prompt when the
 * screen opens with no extras.
 */
package info.zalritra.lbgooglemap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import info.zalritra.lbgooglemap.MainActivityTest;
import info.zalritra.lbgooglemap.HostGeocoder;
import info.zalritra.lbgooglemap.MainActivityTest;
import info.zalritra.lbgooglemap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class MainStreetViewActivityTest {

    /** Started as the place search starts it. */
    private static MainStreetViewActivity start(double latitude, double longitude) {
        // The extras are keyed LATITUDE and LONGITUDE, as the place search sends them; idling lets
        // the map and panorama take the position before any checks run.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainStreetViewActivity.class)
                .putExtra("LATITUDE", latitude).putExtra("LONGITUDE", longitude);
        MainStreetViewActivity activity = Robolectric.buildActivity(MainStreetViewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void geocoderAnswers(String line) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        // Every reverse lookup now returns this one address, so its first line becomes the marker
        // title.
        HostGeocoder.atLocation = Collections.singletonList(address);
    }

    private static String coordinate(MainStreetViewActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_coordinate)).getText().toString();
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up 10 ms apart at the same point, so the map receives a tap at that spot.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theStartPositionIsShownOnTheMapAndThePanoramaAndATapMovesBoth() {
        geocoderAnswers("Rua Augusta 1, Lisboa");
        MainStreetViewActivity activity = start(38.7101, -9.1366);
        GoogleMap map = MainActivityTest.map(activity);

        // The label is the latitude and longitude joined by a comma, written as Java's default
        // text for a double.
        assertEquals("38.7101,-9.1366", coordinate(activity));
        assertEquals(new LatLng(38.7101, -9.1366), activity.mStreetViewPanorama.getLocation().position);
        assertEquals(new LatLng(38.7101, -9.1366), map.getCameraPosition().target);
        assertEquals("Rua Augusta 1, Lisboa", map.getMarkers().get(0).getTitle());

        geocoderAnswers("Praça do Comércio, Lisboa");
        View surface = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
        // A point a quarter of the way in from the top left lies north-west of the centre, so the
        // new marker has a larger latitude and a more negative longitude.
        tap(surface, surface.getWidth() / 4f, surface.getHeight() / 4f);

        List<Marker> markers = map.getMarkers();
        // The tap replaces the marker rather than adding a second one.
        assertEquals(1, markers.size());
        LatLng tapped = markers.get(0).getPosition();
        assertTrue(tapped.latitude > 38.7101 && tapped.longitude < -9.1366);
        assertEquals("Praça do Comércio, Lisboa", markers.get(0).getTitle());
        assertEquals(tapped, activity.mStreetViewPanorama.getLocation().position);
        assertEquals(tapped, map.getCameraPosition().target);
        assertEquals(tapped.latitude + "," + tapped.longitude, coordinate(activity));
    }

    @Test
    public void aPlacePickedInTheSearchMovesTheMarkerThePanoramaAndTheCoordinates() {
        MainStreetViewActivity activity = start(38.7101, -9.1366);
        activity.findViewById(R.id.ivSearch).performClick();
        // Search opens the place picker for a result; the result sent back carries latitude and
        // longitude extras.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.location.places.ui.PICK_PLACE", picker.getAction());

        geocoderAnswers("Torre de Belém, Lisboa");
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().putExtra("latitude", 38.6916).putExtra("longitude", -9.2160));
        ShadowLooper.idleMainLooper();

        LatLng picked = new LatLng(38.6916, -9.2160);
        Marker marker = MainActivityTest.map(activity).getMarkers().get(0);
        assertEquals(picked, marker.getPosition());
        assertEquals("Torre de Belém, Lisboa", marker.getTitle());
        assertEquals(picked, activity.mStreetViewPanorama.getLocation().position);
        // Default double text drops the trailing zero, so -9.2160 prints as -9.216.
        assertEquals("38.6916,-9.216", coordinate(activity));
    }

    @Test
    public void fullViewHandsThePositionToTheMapsAppOnlyWhenItIsInstalled() {
        MainStreetViewActivity activity = start(38.7101, -9.1366);
        activity.findViewById(R.id.ivFullView).performClick();
        // Without the maps app installed, the tap starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        MainActivityTest.installMapsApp("google.streetview");
        activity.findViewById(R.id.ivFullView).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        // The position goes in the cbll parameter, latitude first and then longitude.
        assertEquals("google.streetview:cbll=38.7101,-9.1366", sent.getDataString());
        assertEquals(MainActivityTest.MAPS, sent.getPackage());
    }

    @Test
    public void withoutExtrasItOpensOnTheDefaultAndAsksForARatingOnTheFourthOpening() {
        for (int opening = 1; opening <= 5; opening++) {
            // Each opening is built with no extras, so every one falls back to the same default
            // position.
            MainStreetViewActivity activity = Robolectric.buildActivity(MainStreetViewActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals("25.212003,55.25782", coordinate(activity));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // An earlier opening's dialog may still be the latest one, so for every opening except
            // the fourth it is enough that no dialog is showing.
            if (opening != 4) {
                assertTrue("opening " + opening, dialog == null || !dialog.isShowing());
                continue;
            }
            // The fourth opening shows the rating dialog, and its positive button opens the app's
            // store page; dismissing the dialog keeps it from counting as showing during the fifth
            // opening's check.
            assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("market://details?id=info.zalritra.lbgooglemap",
                    shadowOf(activity).getNextStartedActivity().getDataString());
            dialog.dismiss();
        }
    }
}

/*
 * Drives the current-location screen and its two step screens under Robolectric, with a GPS fix at
 * LAT/LNG planted in the shadow LocationManager before each test. The main test runs the whole
 * flow. Row 0 of the start menu opens the screen for result 200, the map marks the device and its
 * address, and a destination search draws one polyline. The steps button then opens the step list,
 * and going back to the start screen shows the new history entry. Other tests build the step
 * screens straight from a hand-written route JSON, search a place with no result, or grant the
 * location permission late.
 */
package info.zalritra.lbgooglemap;

import static info.zalritra.lbgooglemap.MainActivityTest.start;
import static info.zalritra.lbgooglemap.MainActivityTest.tapRow;
import static info.zalritra.lbgooglemap.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static info.zalritra.lbgooglemap.MainActivityTest.map;
import static info.zalritra.lbgooglemap.MainActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import info.zalritra.lbgooglemap.adapter.DatabaseAdapter;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import webservices.MapsWebServices;

@RunWith(RobolectricTestRunner.class)
public class CurrentLocationActivityTest {

    /** The device stands at Rossio; the destination is Tasca do Largo in places.txt. */
    private static final double LAT = 38.71402, LNG = -9.13961;
    /**
     * The title the device marker must get once the reverse look-up of the fix answers; route()
     * also uses it as the leg's start address.
     */
    private static final String ROSSIO = "Praça Dom Pedro IV 15, 1100-200 Lisboa, Portugal";
    /**
     * End address of both the searched route and route(), and the name the newest history row must
     * show after a search.
     */
    private static final String DEST = "Rua dos Correeiros 58, 1100-167 Lisboa, Portugal";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Called before every test, since each screen here may reach it.
        MapsWebServices.start();
        // Enabling the GPS provider and setting its last-known location gives the screens a fix
        // without any location update being sent; markers and route points are checked against LAT
        // and LNG.
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * Fires the IME search action on the destination field, the same path as the keyboard's search
     * key, so the screen's editor-action handling starts the look-up.
     */
    private static void search(CurrentLocationActivity screen, String text) {
        EditText field = screen.findViewById(R.id.etDestAddress);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchedDestinationGetsARouteItsStepsAndAHistoryEntry() throws Exception {
        // Granted before the screen is built, so it can mark the device at once instead of asking
        // first.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = start();
        tapRow((RecyclerView) main.findViewById(R.id.recycler_view), 0);
        // The intent must carry request code 200; it is reused below to build the screen and later
        // to hand a result back to the start screen.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(200, opened.requestCode);
        CurrentLocationActivity screen = Robolectric.buildActivity(CurrentLocationActivity.class, opened.intent).setup().get();
        GoogleMap map = map(screen);

        // The device marker is the first marker; its title arrives later than its position, hence
        // the waitFor on ROSSIO.
        Marker me = map.getMarkers().get(0);
        assertEquals(LAT, me.getPosition().latitude, 1e-9);
        waitFor(() -> ROSSIO.equals(me.getTitle()));
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-9);

        search(screen, "Tasca do Largo");
        // The route is drawn asynchronously; its first point must sit at the device's longitude
        // and its last at the destination latitude 38.71031, within 1e-5 degrees.
        waitFor(() -> !map.getPolylines().isEmpty());
        List<LatLng> points = map.getPolylines().get(0).getPoints();
        assertEquals(LNG, points.get(0).longitude, 1e-5);
        assertEquals(38.71031, points.get(points.size() - 1).latitude, 1e-5);

        // A second search replaces the route.
        Polyline first = map.getPolylines().get(0);
        search(screen, "Tasca do Largo");
        // Waits until the last polyline is a new object, then demands exactly one, so the old
        // route must be removed rather than kept beside the new one.
        waitFor(() -> map.getPolylines().get(map.getPolylines().size() - 1) != first);
        assertEquals(1, map.getPolylines().size());

        // The steps button starts DetailCurrentLocationActivity; its intent is built into a real
        // activity to read the addresses and the DRIVING travel mode.
        screen.findViewById(R.id.btn_detail_step).performClick();
        Intent stepsIntent = shadowOf(screen).getNextStartedActivity();
        DetailCurrentLocationActivity steps = Robolectric.buildActivity(DetailCurrentLocationActivity.class, stepsIntent).setup().get();
        View page = steps.getWindow().getDecorView();
        assertEquals(ROSSIO, text(page, R.id.tv_start_address));
        assertEquals(DEST, text(page, R.id.tv_end_address));
        assertEquals("DRIVING", text(page, R.id.tv_travel_mode));
        RecyclerView stepList = steps.findViewById(R.id.recycler_view);
        // Idling lets the RecyclerView lay out its rows before the count of 2 and the first row's
        // "Head " instruction are read.
        ShadowLooper.idleMainLooper();
        assertEquals(2, stepList.getAdapter().getItemCount());
        assertTrue(text(stepList.getLayoutManager().findViewByPosition(0), R.id.tv_address).startsWith("Head "));

        // Even a RESULT_CANCELED answer must refresh the panel: both searches were recorded,
        // giving "(2)", with DEST as the newest row.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        RecyclerView history = main.findViewById(R.id.recycler_history);
        ShadowLooper.idleMainLooper();
        assertEquals("(2)", text(main.getWindow().getDecorView(), R.id.tv_item));
        assertEquals(DEST, text(history.getLayoutManager().findViewByPosition(0), R.id.tv_name));
    }

    /** A route of one leg from Rossio to DEST, with the given steps ("" for none). */
    private static Intent route(Class<?> screen, String steps) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // The steps argument is spliced right after the leg's duration, so a non-empty one must
        // begin with a comma, as the callers' do; the whole JSON travels as a string in
        // KEY_OBJECT.
        intent.putExtra("KEY_OBJECT", "{\"routes\":[{\"legs\":[{\"start_address\":\"" + ROSSIO
                + "\",\"end_address\":\"" + DEST + "\",\"distance\":{\"text\":\"0.6 km\"},"
                + "\"duration\":{\"text\":\"2 mins\"}" + steps + "}]}]}");
        return intent;
    }

    @Test
    public void withoutAnEndAddressExtraTheStepsShowTheRoutesEndAddress() {
        // No END_ADDRESS extra is set, so the screen must fall back to the leg's end_address; the
        // travel mode comes from the single step, WALKING.
        Intent intent = route(DetailCurrentLocationActivity.class,
                ",\"steps\":[{\"html_instructions\":\"Head south\",\"travel_mode\":\"WALKING\"}]");
        View page = Robolectric.buildActivity(DetailCurrentLocationActivity.class, intent).setup().get()
                .getWindow().getDecorView();
        assertEquals(DEST, text(page, R.id.tv_end_address));
        assertEquals("WALKING", text(page, R.id.tv_travel_mode));
    }

    @Test
    public void aRouteWithoutStepsShowsItsLegOnBothStepScreens() {
        Intent intent = route(DetailCurrentLocationActivity.class, "");
        // When present, END_ADDRESS must win over the leg's end_address; with no steps key, the
        // leg's distance still shows.
        intent.putExtra("END_ADDRESS", "Tasca do Largo");
        View page = Robolectric.buildActivity(DetailCurrentLocationActivity.class, intent).setup().get()
                .getWindow().getDecorView();
        assertEquals("Tasca do Largo", text(page, R.id.tv_end_address));
        assertEquals("0.6 km", text(page, R.id.tv_distance));

        // The second step screen gets the same step-less route and must still show the leg's start
        // address and duration.
        page = Robolectric.buildActivity(DetailCurrentLocation2Activity.class,
                route(DetailCurrentLocation2Activity.class, "")).setup().get().getWindow().getDecorView();
        assertEquals(ROSSIO, text(page, R.id.tv_start_address));
        assertEquals("2 mins", text(page, R.id.tv_duration));
    }

    @Test
    public void aSearchWithoutResultDrawsAndRecordsNothing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Built without the start screen; after the failed search it must show the not-found
        // toast, draw nothing, keep the steps button GONE and write no history row.
        CurrentLocationActivity screen = Robolectric.buildActivity(CurrentLocationActivity.class).setup().get();
        GoogleMap map = map(screen);
        search(screen, "Nowhere at all");
        waitFor(() -> app.getString(R.string.my_location_not_found).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(map.getPolylines().isEmpty());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_detail_step).getVisibility());
        assertTrue(new DatabaseAdapter(app).getListHistory().isEmpty());
    }

    @Test
    public void withoutPermissionItAsksAndMarksThePositionOnceGranted() {
        // No permission yet, so the map starts with no markers and the screen must request it with
        // MY_PERMISSIONS_REQUEST_LOCATION.
        CurrentLocationActivity screen = Robolectric.buildActivity(CurrentLocationActivity.class).setup().get();
        GoogleMap map = map(screen);
        assertTrue(map.getMarkers().isEmpty());
        assertEquals(CurrentLocationActivity.MY_PERMISSIONS_REQUEST_LOCATION,
                shadowOf(screen).getLastRequestedPermission().requestCode);

        // Granting in the shadow before calling onRequestPermissionsResult mirrors the system
        // dialog; the marker must then appear at LAT.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.onRequestPermissionsResult(CurrentLocationActivity.MY_PERMISSIONS_REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(LAT, map.getMarkers().get(0).getPosition().latitude, 1e-9);
    }
}

/*
 * Opens SearchPlaceActivity under Robolectric with the device fixed in Lisbon and MapsWebServices
 * answering its web requests. It then drives the radius search, marker taps and buttons, and
 * checks markers, the route polyline, toasts, dialogs and started intents. The static helpers are
 * package-private, so other classes in the package can call them. start comes first in most tests:
 * it starts the services, grants location and waits for the device's marker. answerWith points the
 * service base at its own server through a system property, so a test using it must stop that
 * server and call MapsWebServices.start() before any later request.
 */
package info.zalritra.lbgooglemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static info.zalritra.lbgooglemap.MainActivityTest.map;
import static info.zalritra.lbgooglemap.MainActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.sun.net.httpserver.HttpServer;

import info.zalritra.lbgooglemap.activities.MainStreetViewActivity;
import info.zalritra.lbgooglemap.entity.Place;
import info.zalritra.lbgooglemap.entity.TypeMap;
import info.zalritra.lbgooglemap.ultis.Containts;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import webservices.MapsWebServices;

@RunWith(RobolectricTestRunner.class)
public class SearchPlaceActivityTest {

    /** The device, at Rossio in Lisbon. */
    static final double LAT = 38.7139, LNG = -9.1394;

    private static Location location() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LNG);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Opens the search for one type as NearPlacesFragment does, with the web services running and
     * the device's position known, and waits for the current-location marker.
     */
    static SearchPlaceActivity start(String sign, String name) throws Exception {
        // The services run before the screen is built, so its first requests, such as the address
        // for the device's marker, find them.
        MapsWebServices.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The provider is enabled and a last known position is set before the activity exists, so
        // any lookup made during setup finds Lisbon.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location());
        TypeMap typeMap = new TypeMap();
        typeMap.setSign(sign);
        typeMap.setName(name);
        Bundle bundle = new Bundle();
        // The type goes in serialized under "TYPE_MAP"; its name becomes the toolbar title, as the
        // first test checks.
        bundle.putSerializable("TYPE_MAP", typeMap);
        Intent intent = new Intent(app, SearchPlaceActivity.class);
        intent.putExtras(bundle);
        final SearchPlaceActivity activity = Robolectric.buildActivity(SearchPlaceActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // After setup has been idled, a live fix arrives as a location update would.
        shadowOf(locationManager).simulateLocation(location());
        // Waits until the map exists and holds just the one marker, the device's.
        waitFor(() -> map(activity) != null && map(activity).getMarkers().size() == 1);
        return activity;
    }

    /** Types the radius, presses the search button and waits for the answer. */
    static void search(SearchPlaceActivity activity, String radius) {
        ((EditText) activity.findViewById(R.id.etRadius)).setText(radius);
        activity.findViewById(R.id.btnSearch).performClick();
        // The loading view going away marks the search answer as handled.
        waitFor(() -> activity.findViewById(R.id.ll_progress_loading).getVisibility() == View.GONE);
    }

    /**
     * Returns the first marker whose title equals the one given, or null if none does; title is
     * the receiver, so a marker with no title is simply skipped.
     */
    static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    /**
     * Answers every request with this body, as a Wi-Fi sign-in page would, in place of the web
     * services; stop it and call MapsWebServices.start() to get them back.
     */
    static HttpServer answerWith(String body) throws IOException {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The length sent is the count of UTF-8 bytes, which can differ from the string's
            // length in characters.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Every later service request goes to this server on the port it was given, until the
        // property is set again.
        System.setProperty(Containts.API_BASE_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /** A finger tap on the map where the marker is drawn. */
    static void tap(SearchPlaceActivity activity, Marker marker) {
        // The projection turns the marker's position into the pixel on the map fragment's view;
        // down and up 10 ms apart at one spot make a tap, not a drag.
        Point point = map(activity).getProjection().toScreenLocation(marker.getPosition());
        View surface = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, point.x, point.y, 0));
    }

    @Test
    public void theDevicesPositionIsMarkedWithItsAddress() throws Exception {
        SearchPlaceActivity activity = start("pharmacy", "Pharmacy");
        assertEquals("Pharmacy", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // Right after start the device's marker is the only one, so index 0 is it.
        Marker current = map(activity).getMarkers().get(0);
        assertEquals(new LatLng(LAT, LNG), current.getPosition());
        assertEquals("Current location", current.getTitle());
        // the nearest place's address, as the reverse geocoding gives it
        assertEquals("Praça Dom Pedro IV 15, 1100-200 Lisboa, Portugal", current.getSnippet());
    }

    @Test
    public void aRadiusSearchMarksEachPlaceOfTheTypeWithinTheRadius() throws Exception {
        SearchPlaceActivity activity = start("pharmacy", "Pharmacy");
        search(activity, "700");
        Set<String> titles = new HashSet<>();
        for (Marker marker : map(activity).getMarkers()) {
            titles.add(marker.getTitle());
        }
        // Farmácia Alfama Nova is about 970 m away; no other type is marked
        Set<String> expected = new HashSet<>();
        // After a search the device's marker is titled with its coordinates, "38.7139,-9.1394", no
        // longer "Current location".
        expected.add(LAT + "," + LNG);
        expected.add("Farmácia Central da Baixa");
        expected.add("Farmácia Avenida");
        // Comparing sets makes the test ignore the order in which markers were added.
        assertEquals(expected, titles);

        search(activity, "400");
        // At 400 m only the device's marker and one place remain.
        assertEquals(2, map(activity).getMarkers().size());
        assertNotNull(marker(map(activity), "Farmácia Central da Baixa"));
    }

    @Test
    public void tappingAMarkerDrawsTheRouteToItAndOffersNavigationAndStreetView() throws Exception {
        SearchPlaceActivity activity = start("pharmacy", "Pharmacy");
        search(activity, "700");
        // The navigation button stays hidden until a place has been tapped.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_voice).getVisibility());
        Marker avenida = marker(map(activity), "Farmácia Avenida");
        tap(activity, avenida);
        waitFor(() -> map(activity).getPolylines().size() == 1);
        List<LatLng> points = map(activity).getPolylines().get(0).getPoints();
        // A tolerance of 1e-4 degrees, about 11 m, lets the route start at a road point near the
        // device.
        assertEquals(LAT, points.get(0).latitude, 1e-4);
        assertEquals(LNG, points.get(0).longitude, 1e-4);
        assertEquals(avenida.getPosition().latitude, points.get(points.size() - 1).latitude, 1e-4);
        assertEquals(avenida.getPosition().longitude, points.get(points.size() - 1).longitude, 1e-4);
        assertEquals("Avenida da Liberdade 96, Lisboa", MainActivityTest.text(activity.getWindow().getDecorView(), R.id.tv_show_address));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_show_address).getVisibility());

        MainActivityTest.installMapsApp("google.navigation");
        activity.findViewById(R.id.btn_voice).performClick();
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        // Navigation goes to the tapped place's coordinates.
        assertEquals("google.navigation:q=38.71852,-9.14307", navigation.getDataString());
        assertEquals(MainActivityTest.MAPS, navigation.getPackage());

        activity.findViewById(R.id.img_street_view).performClick();
        Intent streetView = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainStreetViewActivity.class.getName(), streetView.getComponent().getClassName());
        assertEquals(38.71852, streetView.getDoubleExtra("LATITUDE", 0), 0);
        assertEquals(-9.14307, streetView.getDoubleExtra("LONGITUDE", 0), 0);

        // a second tap replaces the route
        Polyline first = map(activity).getPolylines().get(0);
        tap(activity, marker(map(activity), "Farmácia Central da Baixa"));
        // Asking for a different polyline object keeps the old route, still drawn, from satisfying
        // the wait.
        waitFor(() -> map(activity).getPolylines().size() == 1 && map(activity).getPolylines().get(0) != first);
        List<LatLng> second = map(activity).getPolylines().get(0).getPoints();
        assertEquals(38.71183, second.get(second.size() - 1).latitude, 1e-4);

        activity.findViewById(R.id.img_close).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_show_address).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_voice).getVisibility());
    }

    @Test
    public void aRouteAnswerThatIsNotJsonDrawsNothingAndTheNextTapStillDraws() throws Exception {
        SearchPlaceActivity activity = start("pharmacy", "Pharmacy");
        search(activity, "700");
        HttpServer signIn = answerWith("<html><body>Sign in to use this Wi-Fi</body></html>");
        try {
            tap(activity, marker(map(activity), "Farmácia Avenida"));
            // The screen finishes loading even though the answer was not JSON.
            waitFor(() -> activity.findViewById(R.id.ll_progress_loading).getVisibility() == View.GONE);
        } finally {
            // stop(0) closes at once, and the services start again before the next tap so its
            // request reaches them.
            signIn.stop(0);
            MapsWebServices.start();
        }
        tap(activity, marker(map(activity), "Farmácia Central da Baixa"));
        waitFor(() -> map(activity).getPolylines().size() == 1);
        List<LatLng> route = map(activity).getPolylines().get(0).getPoints();
        // The route ends at the second place, so the failed answer left the screen able to draw.
        assertEquals(38.71183, route.get(route.size() - 1).latitude, 1e-4);
    }

    @Test
    public void streetViewAndTheListWaitForAPlace() throws Exception {
        SearchPlaceActivity activity = start("pharmacy", "Pharmacy");
        activity.findViewById(R.id.img_street_view).performClick();
        assertEquals("Enter or pick a destination first", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btnNearPlace).performClick();
        assertEquals("Search for places first", ShadowToast.getTextOfLatestToast());
        // Neither button starts an activity before a search.
        assertNull(shadowOf(activity).getNextStartedActivity());

        search(activity, "700");
        activity.findViewById(R.id.btnNearPlace).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListNearPlacesActivity.class.getName(), list.getComponent().getClassName());
        Bundle bundle = list.getBundleExtra("EXTRA_PLACES");
        // The list gets the device's position as "lat,lng" and the two places found within 700 m.
        assertEquals(LAT + "," + LNG, bundle.getString("LOCATION"));
        assertEquals(2, ((ArrayList<Place>) bundle.getSerializable("PLACE")).size());
    }

    @Test
    public void aSearchNeedsARadiusAndANetwork() throws Exception {
        SearchPlaceActivity activity = start("atm", "ATM");
        activity.findViewById(R.id.btnSearch).performClick();
        // Searching with the radius field empty shows this dialog instead.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Enter a radius in metres to search.", ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        search(activity, "2000");
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        // Only the device's marker is left, so no places were added.
        assertEquals(1, map(activity).getMarkers().size());
    }

    @Test
    public void withoutPermissionTheScreenAsksAndSetsUpTheMapOnceGranted() throws Exception {
        MapsWebServices.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchPlaceActivity.class);
        // An empty TypeMap is enough here, and no location permission is granted before setup.
        intent.putExtra("TYPE_MAP", new TypeMap());
        SearchPlaceActivity activity = Robolectric.buildActivity(SearchPlaceActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(SearchPlaceActivity.MY_PERMISSIONS_REQUEST_LOCATION, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Without permission the map's my-location layer stays off.
        assertFalse(map(activity).isMyLocationEnabled());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(SearchPlaceActivity.MY_PERMISSIONS_REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Idling the looper runs the setup that the granted result posts.
        ShadowLooper.idleMainLooper();
        assertTrue(map(activity).isMyLocationEnabled());
    }

    @Test
    public void mapTypeDialogAndTrafficSwitch() throws Exception {
        SearchPlaceActivity activity = start("cafe", "Cafe");
        GoogleMap map = map(activity);
        activity.findViewById(R.id.btnTypeMap).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_satelite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // Picking a type also dismisses the dialog.
        assertFalse(dialog.isShowing());

        shadowOf(activity).clickMenuItem(R.id.action_traffic);
        assertTrue(map.isTrafficEnabled());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // While traffic is on, the menu item shows the undo icon.
        assertEquals(R.drawable.ic_undo_variant_white_24dp,
                shadowOf(toolbar.getMenu().findItem(R.id.action_traffic).getIcon()).getCreatedFromResId());
        shadowOf(activity).clickMenuItem(R.id.action_traffic);
        // A second click turns traffic off again.
        assertFalse(map.isTrafficEnabled());
    }
}

/*
 * Robolectric tests for the screen that shows, copies and shares the address of the current GPS
 * fix. The tests open it from the start screen's menu or build it directly. A stub last-known
 * location is set through the shadow LocationManager, and the reverse-geocoded result comes from
 * the static HostGeocoder.atLocation list. Because that list is static, it is reset to empty
 * before each test. The tests cover formatting of the coordinates, copying and sharing, the
 * first-launch permission flow, the map type that persists between openings, stopping location
 * updates, and what happens when there is no address, a null geocoder answer, or no fix.
 */
package info.zalritra.lbgooglemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;

import info.zalritra.lbgooglemap.activities.CurrentAddressActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

/** The "Send location" menu item: the address screen, opened as the start screen opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class SendLocationTest {

    /**
     * The test application whose permissions, location manager and clipboard every test works
     * with.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // HostGeocoder.atLocation is static and outlives each test, so it is reset here to "no
        // address found" before each test.
        HostGeocoder.atLocation = Collections.emptyList();
    }

    private void giveFix(double latitude, double longitude) {
        // Enabling the GPS provider and setting its last known fix gives the screen a location
        // without any live update arriving.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Taps menu item 6 on the start screen and opens the screen it starts. */
    private CurrentAddressActivity openSendLocation() {
        MainActivity main = MainActivityTest.start();
        // Row index 5 is the sixth menu item.
        MainActivityTest.tapRow((RecyclerView) main.findViewById(R.id.recycler_view), 5);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CurrentAddressActivity.class.getName(), started.getComponent().getClassName());
        CurrentAddressActivity screen = Robolectric.buildActivity(CurrentAddressActivity.class, started).setup().get();
        // Lets posted work run after setup, so the address and coordinates are on screen before
        // the caller reads them.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void showsCopiesAndSharesTheAddressOfTheFix() {
        giveFix(51.5074, -0.1278);
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, "10 Downing Street, London");
        HostGeocoder.atLocation = Collections.singletonList(address);
        CurrentAddressActivity screen = openSendLocation();
        View root = screen.getWindow().getDecorView();

        assertEquals("10 Downing Street, London", MainActivityTest.text(root, R.id.tv_address_location));
        // Degrees, minutes and seconds, with the seconds rounded. For example, 51.5074 gives 51°,
        // then 0.5074×60 = 30.444 gives 30′, then 0.444×60 ≈ 26.6 gives 27″ N. For the longitude,
        // -0.1278 gives 0°, then 7.668 gives 7′, then about 40.1 gives 40″. The sign chooses W.
        assertEquals("51\u00b030'27 N", MainActivityTest.text(root, R.id.txt_address_lat));
        assertEquals("0\u00b07'40 W", MainActivityTest.text(root, R.id.txt_address_long));

        screen.findViewById(R.id.img_cpy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the shown address on the clipboard and confirms it with a toast.
        assertEquals("10 Downing Street, London", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("You copied the address to the clipboard", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing wraps an ACTION_SEND in a chooser. The shared text is a maps place link with the
        // fix written to six decimals.
        assertEquals("Send location", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://www.google.com/maps/place/51.507400,-0.127800", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aGrantOnTheFirstLaunchShowsTheAddressEvenBeforeTheMapComes() {
        // Permissions start denied so the screen has to ask for them when it starts.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        giveFix(51.5074, -0.1278);
        // the map is still on its way
        ActivityController<CurrentAddressActivity> controller = Robolectric.buildActivity(CurrentAddressActivity.class)
                .create().start().postCreate(null).resume();
        CurrentAddressActivity screen = controller.get();
        // The screen asks for location with request code 123. The grant below is delivered under
        // that same code.
        assertEquals(123, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertNull(screen.mMap);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.onRequestPermissionsResult(123, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant, the coordinates are shown even though the map is still null.
        assertEquals("51\u00b030'27 N", MainActivityTest.text(screen.getWindow().getDecorView(), R.id.txt_address_lat));
        controller.visible();
        // Once the activity is visible and the map arrives, the my-location layer is on.
        assertTrue(screen.mMap.isMyLocationEnabled());
    }

    @Test
    public void leavingTheScreenStopsItsLocationUpdates() {
        giveFix(51.5074, -0.1278);
        ActivityController<CurrentAddressActivity> controller = Robolectric.buildActivity(CurrentAddressActivity.class).setup();
        ShadowLooper.idleMainLooper();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // the screen asks every 2 s; GPSTracker's own 60 s request is not the screen's
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).stream()
                .anyMatch(request -> request.getIntervalMillis() == 2000));

        controller.pause().stop().destroy();
        assertFalse(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).stream()
                .anyMatch(request -> request.getIntervalMillis() == 2000));
    }

    @Test
    public void reopenedItShowsTheMapTypeChosenLastTime() {
        giveFix(51.5074, -0.1278);
        CurrentAddressActivity screen = openSendLocation();
        // The first opening shows hybrid. After satellite is picked, a newly opened screen also
        // shows satellite, so the choice is stored outside the activity.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, screen.mMap.getMapType());
        screen.findViewById(R.id.tv_satallite).performClick();

        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, openSendLocation().mMap.getMapType());
    }

    @Test
    public void anUnknownAddressShowsWaitingAndNoFixLeavesTheScreenBlank() {
        // With the geocoder's empty list, the address field shows "Waiting" while the coordinates
        // are still formatted. For example, -33.8688 gives 33°, then 0.8688×60 = 52.128 gives 52′,
        // then 0.128×60 ≈ 7.7 gives 8″ S.
        giveFix(-33.8688, 151.2093);
        CurrentAddressActivity screen = openSendLocation();
        assertEquals("Waiting", MainActivityTest.text(screen.getWindow().getDecorView(), R.id.tv_address_location));
        assertEquals("33\u00b052'8 S", MainActivityTest.text(screen.getWindow().getDecorView(), R.id.txt_address_lat));

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With no last known fix, the address stays empty, copying leaves the clipboard untouched,
        // and no toast has been shown at any point in this test.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        screen = openSendLocation();
        assertEquals("", MainActivityTest.text(screen.getWindow().getDecorView(), R.id.tv_address_location));
        screen.findViewById(R.id.img_cpy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertFalse(clipboard.hasPrimaryClip());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aGeocoderWithNoAnswerShowsWaiting() {
        giveFix(51.5074, -0.1278);
        // A null answer from the geocoder is treated like an empty one. The finally block puts the
        // empty list back even if the assertion fails.
        HostGeocoder.atLocation = null;
        try {
            CurrentAddressActivity screen = openSendLocation();
            assertEquals("Waiting", MainActivityTest.text(screen.getWindow().getDecorView(), R.id.tv_address_location));
        } finally {
            HostGeocoder.atLocation = Collections.emptyList();
        }
    }
}

/*
 * Exercises the distance-measuring map screen through MapEditorDriver, which opens the screen and
 * offers taps given in pixels, clicks and text lookups. Taps add points to an editable line, and
 * its polyline also holds a midpoint between neighbouring points. The tests check the length label
 * in metres, feet and kilometres, undo and delete, dragging a midpoint, loading saved points,
 * state surviving a rotation, permission requests, location updates stopping on teardown, address
 * search and geo links. Most tests call start first so that pixel offsets convert to known metres.
 */
package info.zalritra.lbgooglemap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import info.zalritra.lbgooglemap.HostGeocoder;
import info.zalritra.lbgooglemap.MapEditorDriver;
import info.zalritra.lbgooglemap.R;
import info.zalritra.lbgooglemap.entity.GPoint;
import info.zalritra.lbgooglemap.ultis.EditPolyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class Map4DistanceMapActivityTest extends MapEditorDriver<Map4DistanceMapActivity> {

    /** Starts the screen with an explicit intent, the camera on the equator at half a metre a pixel. */
    private void start() {
        start(new Intent(RuntimeEnvironment.getApplication(), Map4DistanceMapActivity.class));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), HALF_METRE_ZOOM));
    }

    private void start(Intent intent) {
        open(Map4DistanceMapActivity.class, intent);
    }

    /** 200 px east (100.11 m on the ellipsoid), then 200 px south (99.44 m): 199.55 m. */
    private void tapCorner() {
        tap(-100, -100);
        tap(100, -100);
        tap(100, 100);
    }

    private List<LatLng> line() {
        // Returns the points of the first polyline, including the midpoints the editor places
        // between tapped points.
        return map.getPolylines().get(0).getPoints();
    }

    @Test
    public void tapsDrawALineWhoseLengthShowsInTheUnitChosen() {
        start();
        assertEquals("Distance: 0m", text(R.id.distance));
        tap(-100, 0);
        tap(100, 0);
        // Two tapped points give three polyline points, the extra one being the midpoint between
        // them.
        assertEquals(2, screen.editableView.getCount());
        assertEquals(3, line().size());
        // 200 px at half a metre a pixel is 100 m.
        assertEquals("Distance: 100m", text(R.id.distance));

        shadowOf(screen).clickMenuItem(R.id.action_units);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rad_ft2).performClick();
        // 100 m is 100 / 0.3048 = 328.08 ft, shown as 328ft.
        assertEquals("Distance: 328ft", text(R.id.distance));
        shadowOf(screen).clickMenuItem(R.id.action_units);
        ShadowDialog.getLatestDialog().findViewById(R.id.rad_km2).performClick();
        assertEquals("Distance: 0.100km", text(R.id.distance));
        // Kilometres are stored as unit 1 in the RATE_AREA_DISTANCE preferences, which is why a
        // fresh start below shows 0.000km.
        assertEquals(1, screen.getSharedPreferences("RATE_AREA_DISTANCE", Context.MODE_PRIVATE).getInt("TYPE_DISTANCE_UNIT", 0));

        // the unit stays for the next visit
        start();
        assertEquals("Distance: 0.000km", text(R.id.distance));
        click(R.id.img_back);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void undoAndDeleteChangeTheLength() {
        start();
        tapCorner();
        // 199.55 m is shown rounded as 200m.
        assertEquals("Distance: 200m", text(R.id.distance));
        click(R.id.ll_undo);
        assertEquals(2, screen.editableView.getCount());
        // Undo removes the last point, leaving only the first 100 m leg.
        assertEquals("Distance: 100m", text(R.id.distance));

        tap(100, 100);
        // Deleting with no point selected only shows the no_selected toast, and the point count
        // stays at 3.
        click(R.id.ll_delete);
        assertEquals(screen.getString(R.string.no_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(3, screen.editableView.getCount());

        List<LatLng> corner = line();
        // Select picks the line's first point, and its coordinates show in tv_choose as
        // latitude,longitude.
        click(R.id.ll_select);
        LatLng first = screen.editableView.getLatLongiSelected();
        assertEquals(corner.get(0), first);
        assertEquals(first.latitude + "," + first.longitude, text(R.id.tv_choose));
        click(R.id.ll_delete);
        assertEquals(2, screen.editableView.getCount());
        // With the first point gone only the southward leg of 99.44 m remains, shown as 99m.
        assertEquals("Distance: 99m", text(R.id.distance));

        // undoing the first point's deletion puts it and the midpoint after it back
        click(R.id.ll_undo);
        assertEquals(corner, line());
        assertEquals("Distance: 200m", text(R.id.distance));
    }

    @Test
    public void draggingAMidpointMakesAPointThatUndoRemoves() {
        start();
        tap(-100, 0);
        tap(100, 0);
        // the first point selected and let go where it was
        tapAt(line().get(0));
        tap(0, 100);
        LatLng middle = line().get(1);
        tapAt(middle);
        // This is the editor's drag handle; the events below are dispatched to it directly.
        View finger = ((EditPolyline) screen.editableView).finger;
        int[] editor = new int[2];
        // The editor's screen position is added to the projected point so that the move event is
        // in screen coordinates.
        screen.editableView.getLocationOnScreen(editor);
        long now = SystemClock.uptimeMillis();
        finger.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // the finger's top centre to 150 px above the middle: two sides of 90 m
        Point p = map.getProjection().toScreenLocation(middle);
        // Half the finger's width is subtracted so that its centre, not its left edge, sits over
        // the midpoint.
        float x = editor[0] + p.x - finger.getLayoutParams().width / 2;
        // 150 px is 75 m, and with a half-base of 50 m each new side measures sqrt(50² + 75²) =
        // 90.1 m, so the line becomes about 180 m.
        float y = editor[1] + p.y - 150;
        finger.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        tap(0, 100);
        assertEquals(3, screen.editableView.getCount());
        assertEquals("Distance: 180m", text(R.id.distance));

        click(R.id.ll_undo);
        // Undo removes the dragged-in point and restores the straight 100 m line.
        assertEquals(2, screen.editableView.getCount());
        assertEquals("Distance: 100m", text(R.id.distance));
    }

    @Test
    public void aLoadedPointIsDrawnOnByTheNextTap() {
        start();
        tapCorner();
        List<GPoint> points = new ArrayList<>();
        points.add(new GPoint(0, 0));
        // Loading replaces the traced corner with a single point at the origin, and the next tap
        // extends that point, not the old line.
        screen.editableView.loadPoints(points);
        tap(100, 0);
        assertEquals(2, screen.editableView.getCount());
        assertEquals(1, map.getPolylines().size());
        assertEquals(3, line().size());
        assertEquals(new LatLng(0, 0), line().get(0));
    }

    @Test
    public void loadedPointsAllFitInTheCamera() {
        start();
        List<GPoint> points = new ArrayList<>();
        points.add(new GPoint(0, 0));
        points.add(new GPoint(0.001, 0.001));
        points.add(new GPoint(0.5, 1));
        // (0.5, 1) lies far outside the starting view, so the camera must move out to bound all
        // the loaded points.
        screen.editableView.loadPoints(points);
        LatLngBounds shown = map.getProjection().getVisibleRegion().latLngBounds;
        for (GPoint point : points) {
            assertTrue(point.getLat() + "," + point.getLng(), shown.contains(new LatLng(point.getLat(), point.getLng())));
        }
    }

    @Test
    public void unitPanelConvertsTheLineDrawn() {
        start();
        tapCorner();
        click(R.id.ll_distance);
        click(R.id.ll_unit);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_detail_unit).getVisibility());
        String[] lengths = text(R.id.distance_unit).split("\n");
        assertEquals("199.55 m", lengths[0]);
        assertEquals("0.2 km", lengths[1]);
        assertEquals("0.12 mi", lengths[5]);
        // the distance tab is no longer the one highlighted
        assertEquals(screen.getColor(R.color.black), ((TextView) screen.findViewById(R.id.tv_distance)).getCurrentTextColor());
    }

    private static info.zalritra.lbgooglemap.entity.Point saved(String latitude, String longitude) {
        // Saved points carry latitude and longitude as strings, the form the load result uses.
        info.zalritra.lbgooglemap.entity.Point point = new info.zalritra.lbgooglemap.entity.Point();
        point.setLatitude(latitude);
        point.setLongitude(longitude);
        return point;
    }

    @Test
    public void aRotationKeepsTheLoadedTraceAndTheCamera() {
        start();
        ArrayList<info.zalritra.lbgooglemap.entity.Point> loaded = new ArrayList<>(Arrays.asList(
                saved("38.7223", "-9.1393"), saved("38.7369", "-9.1427")));
        // The points are delivered as the load screen's result, under the POINT extra.
        screen.onActivityResult(Map4DistanceMapActivity.LOAD_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("POINT", loaded));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.73, -9.14), 14));
        Bundle state = new Bundle();
        screen.onSaveInstanceState(state);
        // the system keeps the saved state as a parcel
        Parcel parcel = Parcel.obtain();
        // Writing the state to a parcel and reading it back proves that the saved trace and camera
        // survive being parcelled, not just being held in memory.
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        state = parcel.readBundle(getClass().getClassLoader());

        // A new instance created with the saved state, as after a rotation, must redraw the trace
        // and restore the camera.
        Map4DistanceMapActivity rotated = Robolectric.buildActivity(Map4DistanceMapActivity.class).setup(state).get();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(new LatLng(38.7223, -9.1393), new LatLng(38.7369, -9.1427)),
                rotated.getMap().getPolylines().get(0).getPoints());
        assertEquals(new LatLng(38.73, -9.14), rotated.getMap().getCameraPosition().target);
    }

    @Test
    public void approximateLocationAloneIsAskedForOnce() {
        start();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Fine location is the second entry of the request.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[1]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Coarse granted with fine denied must not cause a second request: the last request is
        // still the same object.
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());
    }

    @Test
    public void leavingTheScreenStopsItsLocationUpdates() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<Map4DistanceMapActivity> controller = Robolectric.buildActivity(Map4DistanceMapActivity.class).setup();
        ShadowLooper.idleMainLooper();
        LocationManager manager = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
        // the screen asks every 2 s; GPSTracker's own 60 s request is not the screen's
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).stream()
                .anyMatch(request -> request.getIntervalMillis() == 2000));

        // After teardown no 2 s request remains on the GPS provider.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).stream()
                .anyMatch(request -> request.getIntervalMillis() == 2000));
    }

    @Test
    @Config(shadows = HostGeocoder.class)
    public void searchMovesTheMapToTheAddressFound() {
        // AsyncTasks run inline, so the geocoding search has finished by the time the looper is
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start();
        TextView search = screen.findViewById(R.id.et_search);
        shadowOf(screen).setCurrentFocus(search);
        Address lisbon = new Address(Locale.US);
        lisbon.setLatitude(38.7223);
        lisbon.setLongitude(-9.1393);
        // The shadow geocoder's name lookup is cleared first, so this is the only address it can
        // return.
        HostGeocoder.byName.clear();
        HostGeocoder.byName.add(lisbon);
        search.setText("Lisbon");
        // Sends the keyboard's search action to the field, as pressing search would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        assertEquals(new LatLng(38.7223, -9.1393), map.getCameraPosition().target);
    }

    @Test
    public void geoLinkOpensTheMapThereWithoutAnEditor() {
        // A geo: view intent opens the map at its coordinates and creates no editor, so
        // editableView stays null.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:38.7223,-9.1393")));
        assertEquals(new LatLng(38.7223, -9.1393), map.getCameraPosition().target);
        assertNull(screen.editableView);
    }
}

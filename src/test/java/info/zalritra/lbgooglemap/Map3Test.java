/*
 * Drives the Map3 area editor under Robolectric through MapEditorDriver's taps and clicks. It then
 * reads back the polygon, the editor's point count and the area or distance text to check drawing,
 * undo, selection, dragging and the unit panels. Most tests call start first, which opens a new
 * screen and fixes the camera at the equator at HALF_METRE_ZOOM, so pixel offsets become known
 * metres. A second start in one test opens a new screen to check what the next visit keeps. Other
 * tests feed in location fixes, permission results, activity results, geocoder answers or a geo
 * link, and check where the camera goes.
 */
package info.zalritra.lbgooglemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import info.zalritra.lbgooglemap.ultis.EditPolygon;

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
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class Map3Test extends MapEditorDriver<Map3> {

    /** The middle of the square tapSquare draws, away from its points. */
    private static final LatLng MIDDLE = new LatLng(0, 0);

    /**
     * Set by each start, so after a second start in one test it points at the newest screen.
     */
    private Map3 map3;

    /** Starts Map3 as the start screen does, with the camera on the equator, half a metre a pixel. */
    private void start() {
        start(new Intent(RuntimeEnvironment.getApplication(), Map3.class));
        // The camera moves once open has set map; at HALF_METRE_ZOOM the metres a pixel,
        // CIRCUMFERENCE / (256 × 2^zoom), come to 0.5, so a 200 px offset is 100 m.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), HALF_METRE_ZOOM));
    }

    private void start(Intent intent) {
        map3 = open(Map3.class, intent);
    }

    /** Taps the corners of a 200 px square, which is 100 m a side: 10,000 m². */
    private void tapSquare() {
        tap(-100, -100);
        tap(100, -100);
        tap(100, 100);
        tap(-100, 100);
    }

    /** Returns a point list to the screen, as its request 201 gets it. */
    private void loadPoints(LatLng... positions) {
        // Coordinates go in as strings because the Point entity's setters take strings; the list
        // travels under the "POINT" extra.
        ArrayList<info.zalritra.lbgooglemap.entity.Point> list = new ArrayList<>();
        for (LatLng position : positions) {
            info.zalritra.lbgooglemap.entity.Point point = new info.zalritra.lbgooglemap.entity.Point();
            point.setLatitude(String.valueOf(position.latitude));
            point.setLongitude(String.valueOf(position.longitude));
            list.add(point);
        }
        map3.onActivityResult(201, Map3.RESULT_OK, new Intent().putExtra("POINT", list));
    }

    private void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The location listeners registered besides GPSTracker's. */
    private long screenListeners(LocationManager locationManager) {
        // Filtering out GPSTracker leaves only listeners the screen itself registered.
        return shadowOf(locationManager).getLocationUpdateListeners().stream()
                .filter(listener -> !(listener instanceof GPSTracker)).count();
    }

    private List<LatLng> outline() {
        // Only the first polygon is read; after tapSquare it holds 8 points, corners at even
        // indices and edge midpoints at odd ones, starting from the first corner tapped.
        return map.getPolygons().get(0).getPoints();
    }

    @Test
    public void tapsDrawAPolygonWhoseAreaShowsInTheUnitChosen() {
        start();
        tapSquare();
        assertEquals(4, map3.editView.getCount());
        assertEquals(1, map.getPolygons().size());
        // 100 m × 100 m at half a metre a pixel gives 10,000 m².
        assertEquals("Area: 10,000m²", text(R.id.distance));

        shadowOf(map3).clickMenuItem(R.id.action_units);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rad_ha).performClick();
        assertFalse(dialog.isShowing());
        // 10,000 m² divided by 10,000 m² a hectare is 1 ha, shown with three decimals.
        assertEquals("Area: 1.000ha", text(R.id.distance));
        assertEquals(1, map3.getSharedPreferences("RATE_LOCATION_MAP", Context.MODE_PRIVATE).getInt("TYPE_AREA_UNIT", 0));

        // the unit stays for the next visit
        start();
        // The new screen has no points, so the area is zero, but it is already in the hectares
        // kept in preferences.
        assertEquals("Area: 0.000ha", text(R.id.distance));
    }

    @Test
    public void aFiveKilometreSquareIsNotCapped() {
        start();
        // 25 m a pixel: tapSquare's 200 px square is 5 km a side
        map.moveCamera(CameraUpdateFactory.zoomTo((float) (Math.log(CIRCUMFERENCE / 25 / 256) / Math.log(2))));
        tapSquare();
        assertEquals("Area: 25,000,000m²", text(R.id.distance));
    }

    @Test
    public void undoTakesBackTheLastChange() {
        start();
        tapSquare();
        click(R.id.ll_undo);
        assertEquals(3, map3.editView.getCount());
        // One undo drops the last corner; the three left make half the square, 5,000 m².
        assertEquals("Area: 5,000m²", text(R.id.distance));
        click(R.id.ll_undo);
        assertEquals(2, map3.editView.getCount());
        assertEquals(0, map.getPolygons().size());
        // With two points there is no polygon, so the area falls to 0 m².
        assertEquals("Area: 0m²", text(R.id.distance));
    }

    @Test
    public void selectShowsThePointAndDeleteRemovesItUntilUndone() {
        start();
        tapSquare();
        click(R.id.ll_delete);
        // With nothing selected, delete only toasts and keeps all four points.
        assertEquals(map3.getString(R.string.no_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(4, map3.editView.getCount());

        List<LatLng> square = outline();
        click(R.id.ll_select);
        // Select with nothing selected picks the point at index 0 of the outline.
        LatLng first = map3.editView.getLatLongiSelected();
        assertEquals(square.get(0), first);
        assertEquals(View.VISIBLE, map3.findViewById(R.id.tv_choose).getVisibility());
        // The chosen point shows as latitude and longitude joined by a comma.
        assertEquals(first.latitude + "," + first.longitude, text(R.id.tv_choose));

        click(R.id.ll_delete);
        assertEquals(3, map3.editView.getCount());
        // Removing one corner of the square leaves a triangle of 5,000 m².
        assertEquals("Area: 5,000m²", text(R.id.distance));

        // undoing the first point's deletion puts it and the midpoints of its edges back
        click(R.id.ll_undo);
        // List equality means the same 8 positions in the same order, midpoints included.
        assertEquals(square, outline());
        assertEquals("Area: 10,000m²", text(R.id.distance));
    }

    @Test
    public void selectAfterTheLastMidpointGoesToTheFirstPoint() {
        start();
        tapSquare();
        List<LatLng> square = outline();
        // Index 7 is the midpoint between the last corner and the first, so select has to wrap
        // round to index 0.
        tapAt(square.get(7));
        click(R.id.ll_select);
        assertEquals(square.get(0), map3.editView.getLatLongiSelected());
        // a tap away from the points deselects, the next one adds a point
        tapAt(MIDDLE);
        tapAt(MIDDLE);
        // The first tap at MIDDLE only clears the selection; the second adds the fifth point.
        assertEquals(5, map3.editView.getCount());
    }

    @Test
    public void draggingAMidpointMakesAPointThatUndoRemoves() {
        start();
        tapSquare();
        // the first point selected and let go where it was
        tapAt(outline().get(0));
        tapAt(MIDDLE);
        // Index 1 is the midpoint of the edge between the first two corners, both 100 px above the
        // centre.
        LatLng topMiddle = outline().get(1);
        tapAt(topMiddle);
        // The cast reaches finger, the handle view that EditPolygon moves the selected point with.
        View finger = ((EditPolygon) map3.editView).finger;
        int[] editor = new int[2];
        map3.editView.getLocationOnScreen(editor);
        long now = SystemClock.uptimeMillis();
        finger.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // the finger's top centre to 60 px above the top edge's middle: 30 m further out
        Point p = map.getProjection().toScreenLocation(topMiddle);
        float x = editor[0] + p.x - finger.getLayoutParams().width / 2;
        float y = editor[1] + p.y - 60;
        finger.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        // A tap away from the points lets the dragged point go.
        tapAt(MIDDLE);
        assertEquals(5, map3.editView.getCount());
        // 60 px is 30 m, so the new point adds a triangle of ½ × 100 m × 30 m = 1,500 m² to the
        // 10,000 m² square.
        assertEquals("Area: 11,500m²", text(R.id.distance));

        click(R.id.ll_undo);
        assertEquals(4, map3.editView.getCount());
        assertEquals("Area: 10,000m²", text(R.id.distance));
    }

    @Test
    public void unitPanelConvertsTheShapeDrawn() {
        start();
        tapSquare();
        click(R.id.ll_unit);
        assertEquals(View.VISIBLE, map3.findViewById(R.id.ll_detail_unit).getVisibility());
        String[] areas = text(R.id.area).split("\n");
        assertEquals("1 ha", areas[1]);
        assertEquals("0.01 km²", areas[2]);
        assertEquals("2.47 ac (U.S. Survey)", areas[5]);
        // four sides of about 100 m on the ellipsoid
        String perimeter = text(R.id.distance_unit).split("\n")[0];
        // The unit is stripped before parsing, and 0.1 m of slack allows for rounding; 399.1 m
        // falls short of the flat 400 m.
        assertEquals(399.1, Double.parseDouble(perimeter.replace(" m", "")), 0.1);
        click(R.id.img_close);
        assertEquals(View.GONE, map3.findViewById(R.id.ll_detail_unit).getVisibility());
    }

    @Test
    public void distanceTabShowsTheLengthOfTheLoadedPoints() {
        start();
        // a thousandth of a degree of latitude
        loadPoints(new LatLng(0, 0), new LatLng(0.001, 0));
        click(R.id.ll_distance);
        assertEquals("111.2 m", text(R.id.distance));
        // a tap on the map in this mode keeps the distance
        tap(100, 100);
        assertEquals("111.2 m", text(R.id.distance));
        click(R.id.ll_area);
        // Two points enclose no area, so the area tab shows 0 m².
        assertEquals("Area: 0m²", text(R.id.distance));
    }

    @Test
    public void mapTypePanelSetsAndKeepsTheType() {
        start();
        click(R.id.ll_map);
        assertEquals(View.VISIBLE, map3.findViewById(R.id.ll_type_maps).getVisibility());
        click(R.id.tv_satallite);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // A second click on the same button closes the panel.
        click(R.id.ll_map);
        assertEquals(View.GONE, map3.findViewById(R.id.ll_type_maps).getVisibility());

        start();
        // The new screen opens with the type chosen before.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    @Test
    public void savePointStoresTheLocationFix() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        start(new Intent(RuntimeEnvironment.getApplication(), Map3.class));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.7223);
        fix.setLongitude(-9.1393);
        // The fix goes to the screen's registered listeners, and idling the main looper runs the
        // work they post.
        shadowOf((LocationManager) map3.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // the first fix brings the camera there
        assertEquals(new LatLng(38.7223, -9.1393), map.getCameraPosition().target);

        click(R.id.btn_save_point);
        assertEquals("Add 38.7223,-9.1393", ShadowToast.getTextOfLatestToast());
        // The point is read back from the database, where latitude is kept as a string.
        assertEquals("38.7223", new DBAdapter(map3).getListPoints().get(0).getLatitude());
    }

    @Test
    public void locationSettingsResultTakesTheCameraToTheFix() {
        grantLocation();
        start(new Intent(RuntimeEnvironment.getApplication(), Map3.class));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.7223);
        fix.setLongitude(-9.1393);
        shadowOf((LocationManager) map3.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // the whole world in view again when the settings dialog's result comes
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 2));
        // The result carries no data, so the camera must come from the last fix.
        map3.onActivityResult(214, Map3.RESULT_OK, null);
        assertEquals(new LatLng(38.7223, -9.1393), map.getCameraPosition().target);
        assertEquals(16, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void approximateLocationAloneIsNotAskedForAgain() {
        start();
        // The screen asked for location while starting; only approximate location is then granted.
        ShadowActivity.PermissionsRequest request = shadowOf(map3).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        map3.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The same request object means the screen made no new request after this result.
        assertSame(request, shadowOf(map3).getLastRequestedPermission());
    }

    @Test
    public void leavingTheScreenStopsItsLocationUpdates() {
        grantLocation();
        // The activity is built directly rather than through open, so the controller stays at hand
        // to run its lifecycle.
        ActivityController<Map3> controller = Robolectric.buildActivity(Map3.class,
                new Intent(RuntimeEnvironment.getApplication(), Map3.class)).setup();
        ShadowLooper.idleMainLooper();
        LocationManager locationManager = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
        assertTrue(screenListeners(locationManager) > 0);
        // Pause, stop and destroy run in the order a user leaving the screen would cause.
        controller.pause().stop().destroy();
        assertEquals(0, screenListeners(locationManager));
    }

    @Test
    @Config(shadows = HostGeocoder.class)
    public void searchMovesTheMapToTheAddressFound() {
        // AsyncTask work runs on the calling thread, so each search finishes inside
        // onEditorAction.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start();
        TextView search = map3.findViewById(R.id.et_search);
        shadowOf(map3).setCurrentFocus(search);
        search.setText("Nowhere");
        // An empty list makes the geocoder find nothing for the query.
        HostGeocoder.byName.clear();
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        assertEquals(map3.getString(R.string.no_location_found), ShadowToast.getTextOfLatestToast());

        Address lisbon = new Address(Locale.US);
        lisbon.setLatitude(38.7223);
        lisbon.setLongitude(-9.1393);
        HostGeocoder.byName.add(lisbon);
        search.setText("Lisbon");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        CameraPosition camera = map.getCameraPosition();
        assertEquals(new LatLng(38.7223, -9.1393), camera.target);
        // The camera goes to the address but keeps the zoom that start set.
        assertEquals(HALF_METRE_ZOOM, camera.zoom, 0);
    }

    @Test
    public void geoLinkOpensTheMapThere() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:38.7223,-9.1393?z=11")));
        assertEquals(new LatLng(38.7223, -9.1393), map.getCameraPosition().target);
        // The link asks for zoom 11, yet the screen shows zoom 16.
        assertEquals(16, map.getCameraPosition().zoom, 0);
        // Opened from a link, the screen creates no editor.
        assertNull(map3.editView);
    }
}

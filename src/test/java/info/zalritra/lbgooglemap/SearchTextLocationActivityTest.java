/*
 * Robolectric tests for the directions screen, with fine location granted and the local
 * replacement web services started before each test. Addresses are entered by tapping a field's
 * search icon, by the keyboard's search action, by picking from the autocomplete screen, or by
 * returning a saved route from the history screen. The tests then check the map's markers and
 * route line, the saved history rows, and the steps screen. Other tests cover the first-run hint,
 * the location updates the screen requests, and the traffic and map-type menu. Each test gets a
 * fresh activity and map from setUp.
 */
package info.zalritra.lbgooglemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static info.zalritra.lbgooglemap.MainActivityTest.map;
import static info.zalritra.lbgooglemap.MainActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import info.zalritra.lbgooglemap.activities.HistoryMyLocationActivity;
import info.zalritra.lbgooglemap.adapter.DatabaseAdapter;
import info.zalritra.lbgooglemap.autocomplete.CompleteAddressActivity;
import info.zalritra.lbgooglemap.entity.History;
import info.zalritra.lbgooglemap.ultis.Containts;
import info.zalritra.lbgooglemap.ultis.CustomEditText;
import info.zalritra.lbgooglemap.ultis.PrefSession;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import webservices.MapsWebServices;

@RunWith(RobolectricTestRunner.class)
public class SearchTextLocationActivityTest {

    /**
     * Expected marker titles. Each is the full formatted address the local web services return for
     * a search, not the text typed into the field.
     */
    private static final String TASCA = "Rua dos Correeiros 58, 1100-167 Lisboa, Portugal";
    private static final String FARMACIA_CENTRAL = "Rua da Prata 201, 1100-420 Lisboa, Portugal";
    private static final String HOTEL_JARDIM = "Avenida da Liberdade 180, 1250-146 Lisboa, Portugal";

    /**
     * Kept as a field so a test can drive the rest of the lifecycle. The location-updates test
     * pauses, stops and destroys through it.
     */
    private ActivityController<SearchTextLocationActivity> controller;
    private SearchTextLocationActivity activity;
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        // Started before the activity is built, because every search in these tests waits on
        // answers from these services.
        MapsWebServices.start();
        // Granted before setup so the screen starts with fine location already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(SearchTextLocationActivity.class).setup();
        activity = controller.get();
        // The map is taken from the activity only after setup, because it is read from the built
        // screen.
        map = map(activity);
    }

    /**
     * Both address fields are CustomEditText, so callers can use setText and onEditorAction
     * without a cast.
     */
    private CustomEditText field(int id) {
        return activity.findViewById(id);
    }

    /** A finger tap on the field's right-hand search icon. */
    private static void tapSearchIcon(View field) {
        // Aims four pixels inside the right padding edge, at half the field's height. This is
        // where the compound icon sits, so the field handles the touch as an icon tap rather than
        // a text tap.
        float x = field.getWidth() - field.getPaddingRight() - 4;
        float y = field.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events use the same coordinates and the up comes 10 ms after the down, so the pair
        // reads as one short tap.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Checks both the marker count and the title of each marker in the order the map holds them. A
     * route must therefore list its start marker before its end marker.
     */
    private void assertMarkers(String... titles) {
        List<Marker> markers = map.getMarkers();
        assertEquals(titles.length, markers.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], markers.get(i).getTitle());
        }
    }

    @Test
    public void originAndDestinationSearchedDrawTheRouteSaveItAndShowItsSteps() throws Exception {
        // "Farmácia" finds three places: the first, most relevant one is taken.
        field(R.id.etOrigin).setText("Farmácia");
        tapSearchIcon(field(R.id.etOrigin));
        waitFor(() -> map.getMarkers().size() == 1);
        assertMarkers(FARMACIA_CENTRAL);
        assertEquals(activity.getString(R.string.enter_dest_address), ShadowToast.getTextOfLatestToast());

        // The second search uses the keyboard's search action instead of the icon. Both paths must
        // trigger a lookup.
        field(R.id.etDestAddress).setText("Hotel Avenida Jardim");
        field(R.id.etDestAddress).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait is for the route line, not the markers, because the polyline is drawn only once
        // both ends and the route are known.
        waitFor(() -> map.getPolylines().size() == 1);
        assertMarkers(FARMACIA_CENTRAL, HOTEL_JARDIM);
        // Snippets mark the ends: "A" for the origin and "B" for the destination.
        assertEquals("A", map.getMarkers().get(0).getSnippet());
        assertEquals("B", map.getMarkers().get(1).getSnippet());

        // Drawing a route saves exactly one history row, with the formatted start and end names.
        List<History> saved = new DatabaseAdapter(activity).getHistory();
        assertEquals(1, saved.size());
        assertEquals(FARMACIA_CENTRAL, saved.get(0).getStartName());
        assertEquals(HOTEL_JARDIM, saved.get(0).getEndName());

        activity.findViewById(R.id.btn_detail_step).performClick();
        // Takes the intent the detail-steps button started and builds that screen from it. This
        // shows the route's ends and two steps travel through the intent extras.
        Intent steps = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailCurrentLocation2Activity.class.getName(), steps.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(DetailCurrentLocation2Activity.class, steps).setup().get();
        assertEquals(FARMACIA_CENTRAL, ((TextView) detail.findViewById(R.id.tv_start_address)).getText().toString());
        assertEquals(HOTEL_JARDIM, ((TextView) detail.findViewById(R.id.tv_end_address)).getText().toString());
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void emptyOrUnknownAddressesDrawNothing() throws Exception {
        // With both fields still empty, the search action toasts at once. No wait is needed
        // because no lookup is made.
        field(R.id.etDestAddress).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(activity.getString(R.string.enter_address), ShadowToast.getTextOfLatestToast());

        field(R.id.etOrigin).setText("Nowhere Street");
        field(R.id.etOrigin).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An address the services cannot find ends in the error toast. The map stays empty and the
        // steps button stays hidden.
        waitFor(() -> activity.getString(R.string.error_search_address).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(map.getMarkers().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_detail_step).getVisibility());
    }

    @Test
    public void routeHistoryListsDeletesAndDrawsARouteAgain() throws Exception {
        DatabaseAdapter db = new DatabaseAdapter(activity);
        // Two rows are inserted straight into the database, in this order, so the list can be
        // checked for newest-first ordering.
        db.insertHistory("Tasca do Largo", "Hotel Avenida Jardim", "38.7104", "-9.1365", "38.7205", "-9.1455");
        db.insertHistory("Posto Ribeira", "Farmácia Avenida", "38.7060", "-9.1470", "38.7180", "-9.1430");

        shadowOf(activity).clickMenuItem(R.id.action_history);
        // History is opened for a result. The same request intent is later handed back to
        // receiveResult.
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(HistoryMyLocationActivity.class.getName(), open.getComponent().getClassName());
        HistoryMyLocationActivity history = Robolectric.buildActivity(HistoryMyLocationActivity.class, open).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // Lets pending main-thread work run so the list has rows to return from
        // findViewByPosition.
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getItemCount());
        // The row inserted last comes first.
        assertEquals("Posto Ribeira", MainActivityTest.text(list.getLayoutManager().findViewByPosition(0), R.id.tv_start));

        // Deleting a row removes it from the adapter and the database at the same moment.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.img_delete).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, db.getHistory().size());

        ShadowLooper.idleMainLooper();
        // Tapping the remaining row (the older route) closes history with RESULT_OK. The route
        // travels back only through the result intent delivered below.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.ll_item).performClick();
        assertTrue(history.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, shadowOf(history).getResultIntent());
        waitFor(() -> map.getPolylines().size() == 1);
        assertMarkers("Tasca do Largo", "Hotel Avenida Jardim");
        // Redrawing a route from history does not add another history row.
        assertEquals(1, db.getHistory().size());
    }

    @Test
    public void autocompleteReturnsThePickedAddressIntoTheField() throws Exception {
        field(R.id.etDestAddress).setText("hot");
        // A click on a field that already holds text opens the autocomplete screen. The typed text
        // and the autocomplete API key are passed as extras.
        field(R.id.etDestAddress).performClick();
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CompleteAddressActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("hot", open.getStringExtra("ADDRESS"));
        assertEquals(Containts.getApiKeyAutoTextSearch(), open.getStringExtra("EXTRA_API_KEY"));

        CompleteAddressActivity complete = Robolectric.buildActivity(CompleteAddressActivity.class, open).setup().get();
        RecyclerView suggestions = complete.findViewById(R.id.recycler_view);
        // The query "hot" gives two suggestions. Typing "Hotel Av" narrows them to one, and the
        // test waits for each count because suggestions arrive asynchronously.
        waitFor(() -> suggestions.getAdapter().getItemCount() == 2);
        ((TextView) complete.findViewById(R.id.et_address)).setText("Hotel Av");
        waitFor(() -> suggestions.getAdapter().getItemCount() == 1);
        MainActivityTest.tapRow(suggestions, 0);
        assertTrue(complete.isFinishing());
        Intent picked = shadowOf(complete).getResultIntent();
        // The returned string is the place name, a comma and a space, then the formatted address.
        assertEquals("Hotel Avenida Jardim, " + HOTEL_JARDIM, picked.getStringExtra("EXTRA_ADDRESS"));

        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, picked);
        // The picked text is written into the field and searched at once. The single marker
        // carries only the formatted address, without the name prefix.
        assertEquals("Hotel Avenida Jardim, " + HOTEL_JARDIM, field(R.id.etDestAddress).getText().toString());
        waitFor(() -> map.getMarkers().size() == 1);
        assertMarkers(HOTEL_JARDIM);
    }

    @Test
    public void hintShowsOnceUntilOk() {
        // The hint is the first dialog shown when setUp builds the screen.
        Dialog hint = ShadowDialog.getShownDialogs().get(0);
        assertTrue(hint.isShowing());
        assertEquals(activity.getString(R.string.enter_editext),
                ((TextView) hint.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) hint).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Pressing OK records in PrefSession that the hint has been seen.
        assertTrue(new PrefSession(activity).getTextSession());

        // The dialog list is cleared so the emptiness check below sees only what the second screen
        // shows.
        ShadowDialog.reset();
        Robolectric.buildActivity(SearchTextLocationActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void closingTheScreenStopsItsLocationUpdates() {
        ShadowLocationManager locations = shadowOf((LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // the screen asks for a fix every second; GPSTracker's own updates are not counted
        assertEquals(1, locations.getLocationRequests(LocationManager.GPS_PROVIDER).stream()
                .filter(request -> request.getIntervalMillis() == 1000).count());
        // Tearing the screen down must remove its one-second GPS request. Its request count drops
        // from exactly one to zero.
        controller.pause().stop().destroy();
        assertEquals(0, locations.getLocationRequests(LocationManager.GPS_PROVIDER).stream()
                .filter(request -> request.getIntervalMillis() == 1000).count());
    }

    @Test
    public void mapTypeAndTrafficFollowTheMenu() {
        // Each traffic menu tap flips the traffic layer, so two taps bring it back to off.
        shadowOf(activity).clickMenuItem(R.id.action_traffic);
        assertTrue(map.isTrafficEnabled());
        shadowOf(activity).clickMenuItem(R.id.action_traffic);
        assertFalse(map.isTrafficEnabled());

        shadowOf(activity).clickMenuItem(R.id.action_type_map);
        Dialog types = ShadowDialog.getLatestDialog();
        // Choosing satellite in the type dialog sets the map type and closes the dialog without
        // starting any screen.
        types.findViewById(R.id.tv_satelite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertFalse(types.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

/*
 * Tests the list of places near the device, reached the way a user gets there.
 * SearchPlaceActivityTest's helpers search hospitals within 2000 m and press the near-places
 * button, and the started intent builds ListNearPlacesActivity. Rows fill asynchronously, so each
 * test waits for two children before reading name, vicinity, distance and time. One test swaps in
 * a one-off HTTP server whose distance matrix gives ZERO_RESULTS for the second place, and one
 * takes the network away.
 */
package info.zalritra.lbgooglemap;

import static info.zalritra.lbgooglemap.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import webservices.MapsWebServices;

@RunWith(RobolectricTestRunner.class)
public class ListNearPlacesActivityTest {

    /** Searches hospitals within 2 km of the device and opens the list as its button does. */
    private static Intent listIntent() throws Exception {
        // The search screen itself is dropped; only the intent its button starts is kept.
        SearchPlaceActivity search = SearchPlaceActivityTest.start("hospital", "Hospital");
        SearchPlaceActivityTest.search(search, "2000");
        search.findViewById(R.id.btnNearPlace).performClick();
        return shadowOf(search).getNextStartedActivity();
    }

    @Test
    public void theListShowsEachPlacesDistanceAndTimeAndARowOpensItsDetails() throws Exception {
        ListNearPlacesActivity activity = Robolectric.buildActivity(ListNearPlacesActivity.class, listIntent()).setup().get();
        final ListView list = activity.findViewById(R.id.lvNearPlaces);
        // Both hospitals from the search must be listed in order, each with the distance and
        // duration texts of its own matrix element.
        MainActivityTest.waitFor(() -> list.getChildCount() == 2);
        String[][] expected = {
                {"Hospital São Lázaro Central", "Rua José António Serrano 1, Lisboa", "603 m", "1 min"},
                {"Clínica Hospitalar do Rato", "Largo do Rato 9, Lisboa", "1.5 km", "2 mins"}};
        for (int i = 0; i < expected.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(expected[i][0], text(row, R.id.tv_name));
            assertEquals(expected[i][1], text(row, R.id.tv_vicinity));
            assertEquals(expected[i][2], text(row, R.id.tv_distance));
            assertEquals(expected[i][3], text(row, R.id.tv_time));
        }

        // Clicking row 1 must start DetailsPlacesActivity with that place's id in the PlaceID
        // extra.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsPlacesActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("lx_hospital_clinica_rato", details.getStringExtra("PlaceID"));
    }

    @Test
    public void aPlaceThatCannotBeReachedIsListedWithoutDistanceAndTime() throws Exception {
        Intent intent = listIntent();
        // Started after listIntent(), so the search used the usual answers and only the list
        // screen sees this matrix, whose second element has status ZERO_RESULTS and no distance or
        // duration.
        HttpServer matrix = SearchPlaceActivityTest.answerWith("{\"rows\":[{\"elements\":["
                + "{\"distance\":{\"text\":\"603 m\",\"value\":603},\"duration\":{\"text\":\"1 min\",\"value\":54},\"status\":\"OK\"},"
                + "{\"status\":\"ZERO_RESULTS\"}]}],\"status\":\"OK\"}");
        try {
            ListNearPlacesActivity activity = Robolectric.buildActivity(ListNearPlacesActivity.class, intent).setup().get();
            final ListView list = activity.findViewById(R.id.lvNearPlaces);
            MainActivityTest.waitFor(() -> list.getChildCount() == 2);
            assertEquals("603 m", text(list.getChildAt(0), R.id.tv_distance));
            assertEquals("Clínica Hospitalar do Rato", text(list.getChildAt(1), R.id.tv_name));
            // The unreachable place is still listed by name, but with empty distance and time
            // texts.
            assertEquals("", text(list.getChildAt(1), R.id.tv_distance));
            assertEquals("", text(list.getChildAt(1), R.id.tv_time));
        } finally {
            // In finally so the one-off server stops and MapsWebServices starts again even when an
            // assertion fails, leaving later tests the usual setup.
            matrix.stop(0);
            MapsWebServices.start();
        }
    }

    @Test
    public void offlineTheListSaysSoAndBackStillCloses() throws Exception {
        Intent intent = listIntent();
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Set after listIntent(), so the search itself ran online and only the list screen sees no
        // active network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ListNearPlacesActivity activity = Robolectric.buildActivity(ListNearPlacesActivity.class, intent).setup().get();
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        // The adapter must hold no rows, and Back must still finish the screen.
        assertEquals(0, ((ListView) activity.findViewById(R.id.lvNearPlaces)).getAdapter().getCount());
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }
}

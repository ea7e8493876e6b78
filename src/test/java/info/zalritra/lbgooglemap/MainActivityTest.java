/*
 * Tests the start screen and holds the helpers the other screen tests import: start, tapRow,
 * waitFor, map, text and installMapsApp. The start screen shows a fixed menu of six items and a
 * history panel fed by DatabaseAdapter, whose rows addHistory writes before the screen starts. The
 * rating-prompt tests launch the screen again and again within one test. State carries over
 * between launches in the RATE_LOCATION_MAP shared preferences, and the tests check on which
 * launches the dialog comes up and which buttons stop it for good.
 */
package info.zalritra.lbgooglemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import info.zalritra.lbgooglemap.activities.AboutUsActivity;
import info.zalritra.lbgooglemap.activities.HistoryActivity;
import info.zalritra.lbgooglemap.adapter.DatabaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Creates, starts and resumes a new MainActivity through setup(); the rating tests count every
     * call as one launch.
     */
    public static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A single tap on the row at position, as a finger would give it. */
    public static void tapRow(RecyclerView recyclerView, int position) {
        // Idling first lets the RecyclerView lay out its rows; findViewByPosition gives null for a
        // row not laid out.
        ShadowLooper.idleMainLooper();
        View row = recyclerView.getLayoutManager().findViewByPosition(position);
        // The row's centre in RecyclerView coordinates, with a down and an up 10 ms apart, sends
        // the tap through the list's own touch handling rather than calling a click method on the
        // row.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Idles the main looper, where Volley and AsyncTask answer, until the condition holds (~5 s at most). */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        // The 20 ms sleep gives background threads time to post their answers, which the next idle
        // then runs on the main looper.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so a condition that became true in the last round
        // passes and one that never did fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The GoogleMap of the screen's map fragment (R.id.map), once it is ready. */
    public static com.google.android.gms.maps.GoogleMap map(androidx.fragment.app.FragmentActivity screen) {
        // A one-element array, since the lambda cannot assign a local; idling the main looper once
        // is expected to deliver the callback, and null comes back if it has not run.
        final com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(ready -> map[0] = ready);
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The package that installMapsApp registers and that navigation intents are checked to target.
     */
    public static final String MAPS = "com.google.android.apps.maps";

    /** Puts a Maps app that takes VIEW intents of the scheme into the host's package manager. */
    public static void installMapsApp(String scheme) {
        // The activity is added first and then given a filter with ACTION_VIEW, the DEFAULT
        // category and the scheme, so an implicit VIEW intent of that scheme resolves to it.
        android.content.ComponentName maps = new android.content.ComponentName(MAPS, MAPS + ".MapsActivity");
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, filter);
        } catch (Exception e) {
            // The checked exception of addIntentFilterForActivity is rethrown as an assertion
            // failure.
            throw new AssertionError(e);
        }
    }

    private static void addHistory(int count) {
        DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= count; i++) {
            // Row i gets name "Place i" and time "10:0i", for example "Place 3" at "10:03"; rows
            // go in in order, so the last one added is the newest.
            db.addItem("Place " + i, "10:0" + i);
        }
    }

    @Test
    public void startScreenShowsTheSixMenuItemsInOrder() {
        MainActivity activity = start();
        RecyclerView menu = activity.findViewById(R.id.recycler_view);
        ShadowLooper.idleMainLooper();
        // The order the menu must show; the count is checked first, so an extra or missing item
        // fails.
        String[] expected = {"Location", "Near places", "Compass map", "Area calculator", "Digital compass", "Send location"};
        assertEquals(expected.length, menu.getAdapter().getItemCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(menu.getLayoutManager().findViewByPosition(i), R.id.tv_item));
        }
    }

    @Test
    public void emptyHistoryShowsTheEmptyMessage() {
        MainActivity activity = start();
        assertEquals("(0)", text(activity.getWindow().getDecorView(), R.id.tv_item));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_history).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_more_view).getVisibility());
    }

    @Test
    public void historyPanelListsNewestFirstAndOffersMorePastSix() {
        // With eight rows the panel must hold 7 items with "Place 8" first, hide the empty message
        // and show the more link, which opens HistoryActivity.
        addHistory(8);
        MainActivity activity = start();
        RecyclerView history = activity.findViewById(R.id.recycler_history);
        ShadowLooper.idleMainLooper();
        assertEquals(7, history.getAdapter().getItemCount());
        assertEquals("Place 8", text(history.getLayoutManager().findViewByPosition(0), R.id.tv_name));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_history).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_more_view).getVisibility());

        activity.findViewById(R.id.tv_more_view).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void moreIsHiddenWithSixOrFewer() {
        // With exactly six rows the more link stays GONE and clicking it starts nothing.
        addHistory(6);
        MainActivity activity = start();
        assertEquals("(6)", text(activity.getWindow().getDecorView(), R.id.tv_item));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_more_view).getVisibility());
        activity.findViewById(R.id.tv_more_view).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deleteAllClearsThePanelAndTheTable() {
        addHistory(3);
        MainActivity activity = start();
        // Delete-all must reset the count and the empty message and also empty the table itself.
        activity.findViewById(R.id.img_delete).performClick();
        assertEquals("(0)", text(activity.getWindow().getDecorView(), R.id.tv_item));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_history).getVisibility());
        assertEquals(0, new DatabaseAdapter(activity).getListHistory().size());
    }

    @Test
    public void tappingAMenuItemOpensItsScreen() {
        MainActivity activity = start();
        RecyclerView menu = activity.findViewById(R.id.recycler_view);
        tapRow(menu, 0);
        // Each getNextStartedActivity takes the latest started intent off the queue, so the next
        // check sees only its own tap: rows 0, 1 and 3 and the about link.
        assertEquals(CurrentLocationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tapRow(menu, 1);
        assertEquals(NearPlacesFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tapRow(menu, 3);
        assertEquals(Map3.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_about_us).performClick();
        assertEquals(AboutUsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingAHistoryEntryNavigatesThereWithTheMapsApp() {
        addHistory(1);
        MainActivity activity = start();
        // The Maps app must be installed for the scheme first; the tap must then send a
        // google.navigation intent with the entry's name as q, aimed at the Maps package.
        installMapsApp("google.navigation");
        tapRow((RecyclerView) activity.findViewById(R.id.recycler_history), 0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("google.navigation:q=Place 1", sent.getDataString());
        assertEquals(MAPS, sent.getPackage());
    }

    private static SharedPreferences ratePrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("RATE_LOCATION_MAP", Context.MODE_PRIVATE);
    }

    /** Launches the start screen and tells whether the rating prompt came up. */
    private static Dialog launch() {
        // Reset so that an earlier launch's dialog is not taken for this one's; a dialog counts
        // only while it is showing.
        ShadowDialog.reset();
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void ratingPromptShowsOnTheSecondFifthAndNinthLaunch() {
        // Each prompt is closed with the remind button, which must not set IS_RATE; over twelve
        // launches it may come up only on the 2nd, 5th and 9th.
        boolean[] shown = new boolean[12];
        for (int i = 1; i <= 12; i++) {
            Dialog dialog = launch();
            shown[i - 1] = dialog != null;
            if (dialog != null) {
                dialog.findViewById(R.id.btn_remid).performClick();
                assertFalse(dialog.isShowing());
            }
        }
        for (int i = 1; i <= 12; i++) {
            assertEquals("launch " + i, i == 2 || i == 5 || i == 9, shown[i - 1]);
        }
        assertFalse(ratePrefs().getBoolean("IS_RATE", false));
        assertNull("the 13th launch starts a new cycle", launch());
    }

    @Test
    public void pickingAFaceOrNoStopsThePrompt() {
        // The second launch brings the prompt; picking face 4 closes it and sets IS_RATE, after
        // which launches 3 to 12 never show it.
        launch();
        Dialog dialog = launch();
        ViewGroup faces = dialog.findViewById(R.id.smile_rating);
        faces.getChildAt(4).performClick(); // GREAT: the store page
        assertFalse(dialog.isShowing());
        assertTrue(ratePrefs().getBoolean("IS_RATE", false));
        for (int i = 3; i <= 12; i++) {
            assertNull("launch " + i, launch());
        }

        // Clearing the preferences starts over; the prompt on the second launch is then ended with
        // btn_ask, which must also set IS_RATE.
        ratePrefs().edit().clear().commit();
        launch();
        dialog = launch();
        dialog.findViewById(R.id.btn_ask).performClick();
        assertTrue(ratePrefs().getBoolean("IS_RATE", false));
    }
}

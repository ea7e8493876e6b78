/*
 * Checks the history list reached from the start screen's more link. Eight saved places are
 * written to the database, and the start screen must open HistoryActivity for a result with
 * request code 200. The screen built from that intent must list the places newest first. Tapping a
 * row hands the place's name to the maps app's navigation scheme, and the home button finishes the
 * screen.
 */
package info.zalritra.lbgooglemap.activities;

import static info.zalritra.lbgooglemap.MainActivityTest.MAPS;
import static info.zalritra.lbgooglemap.MainActivityTest.installMapsApp;
import static info.zalritra.lbgooglemap.MainActivityTest.start;
import static info.zalritra.lbgooglemap.MainActivityTest.tapRow;
import static info.zalritra.lbgooglemap.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import info.zalritra.lbgooglemap.MainActivity;
import info.zalritra.lbgooglemap.R;
import info.zalritra.lbgooglemap.adapter.DatabaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Test
    public void moreOpensTheWholeHistoryWhoseEntriesNavigate() {
        DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 8; i++) {
            // Times run from 10:01 to 10:08, so with the newest first, row 0 is Place 8 and row 1
            // carries 10:07.
            db.addItem("Place " + i, "10:0" + i);
        }
        MainActivity main = start();
        main.findViewById(R.id.tv_more_view).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(200, opened.requestCode);

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, opened.intent).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // Idling lets the list load and lay out its rows before they are looked up by position.
        ShadowLooper.idleMainLooper();
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("Place 8", text(list.getLayoutManager().findViewByPosition(0), R.id.tv_name));
        assertEquals("10:07", text(list.getLayoutManager().findViewByPosition(1), R.id.tv_time));

        // The maps app must be installed before the tap for the navigation intent to go out; row 1
        // is Place 7, so the URI's query is that name.
        installMapsApp("google.navigation");
        tapRow(list, 1);
        Intent sent = shadowOf(history).getNextStartedActivity();
        assertEquals("google.navigation:q=Place 7", sent.getDataString());
        assertEquals(MAPS, sent.getPackage());

        shadowOf(history).clickMenuItem(android.R.id.home);
        assertTrue(history.isFinishing());
    }
}

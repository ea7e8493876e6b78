/*
 * Checks that history is capped at sixty entries, listed newest first. After 61 addItem calls,
 * "Place 61" through "Place 2" remain and "Place 1" is dropped.
 */
package info.zalritra.lbgooglemap.adapter;

import static org.junit.Assert.assertEquals;

import info.zalritra.lbgooglemap.entity.History2;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAdapterTest {

    @Test
    public void historyKeepsTheSixtyNewestEntriesAndLeavesRoutesAlone() {
        DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication());
        // This route is inserted first, so its survival shows the trimming affects only the item
        // list.
        db.insertHistory("A", "B", "38.71", "-9.13", "38.72", "-9.14");
        for (int i = 1; i <= 61; i++) {
            db.addItem("Place " + i, "t" + i);
        }
        ArrayList<History2> entries = db.getListHistory();
        assertEquals(60, entries.size());
        assertEquals("Place 61", entries.get(0).getName());
        assertEquals("Place 2", entries.get(59).getName());
        assertEquals(1, db.getHistory().size());
    }
}

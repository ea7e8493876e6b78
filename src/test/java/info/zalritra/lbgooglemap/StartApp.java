/*
 * Runs the app inside Robolectric against the local web services and prints the start screen as
 * text: the service address, the app name, the numbered menu entries, and each history entry with
 * its time. A "no history" line is printed when that message is visible. It makes no assertions.
 * The main looper is idled once after setup so the rows exist before they are read.
 */
package info.zalritra.lbgooglemap;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import webservices.MapsWebServices;

/**
 * Starts the app in its host, Robolectric, with the replacement web services running on this
 * machine, and prints what the start screen shows. Not a test: run it with the README's start
 * command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Web services replacement at " + MapsWebServices.start());
        // Built after the services start, so anything the start screen asks of them at startup is
        // answered.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("== " + activity.getString(R.string.app_name));
        System.out.println("Menu:");
        RecyclerView menu = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            View row = menu.getLayoutManager().findViewByPosition(i);
            // Menu entries are numbered from one, while positions start at zero.
            System.out.println("  " + (i + 1) + ". " + ((TextView) row.findViewById(R.id.tv_item)).getText());
        }
        // findViewById returns the first view in the tree with that id, so this label is read from
        // outside the menu rows.
        System.out.println("History " + ((TextView) activity.findViewById(R.id.tv_item)).getText() + ":");
        if (activity.findViewById(R.id.tv_no_history).getVisibility() == View.VISIBLE) {
            System.out.println("  " + activity.getString(R.string.no_history));
        }
        RecyclerView history = activity.findViewById(R.id.recycler_history);
        for (int i = 0; i < history.getAdapter().getItemCount(); i++) {
            View row = history.getLayoutManager().findViewByPosition(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.tv_name)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.tv_time)).getText());
        }
    }
}

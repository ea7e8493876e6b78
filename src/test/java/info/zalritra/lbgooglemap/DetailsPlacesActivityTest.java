/*
 * Tests the place-details screen and its reviews list against the answers given for fixed place
 * ids. Each test opens the screen with a PlaceID extra, as a list row would, and waits until the
 * progress panel is GONE before reading any view. The default time zone is forced to UTC around
 * each test, so the review times shown as date strings do not depend on the host. The reviews test
 * goes from the details menu into ReviewsActivity and the dialog its row opens.
 */
package info.zalritra.lbgooglemap;

import static info.zalritra.lbgooglemap.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import info.zalritra.lbgooglemap.activities.ReviewsActivity;
import info.zalritra.lbgooglemap.entity.Review;

import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import webservices.MapsWebServices;

@RunWith(RobolectricTestRunner.class)
public class DetailsPlacesActivityTest {

    /**
     * The host's default zone, saved by utc() and put back by restoreZone() so later tests in the
     * same JVM see it unchanged.
     */
    private TimeZone zone;

    @Before
    public void utc() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Opens the details of a place as a list row does, and waits for the answer. */
    private static DetailsPlacesActivity open(String placeID) throws Exception {
        // Runs before every screen is built, including a second open within one test.
        MapsWebServices.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsPlacesActivity.class);
        intent.putExtra("PlaceID", placeID);
        final DetailsPlacesActivity activity = Robolectric.buildActivity(DetailsPlacesActivity.class, intent).setup().get();
        // The details arrive asynchronously; ll_progress turning GONE marks that they have been
        // shown, so the assertions run only after that.
        MainActivityTest.waitFor(() -> activity.findViewById(R.id.ll_progress).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void theDetailsShowAddressPhoneWebsiteRatingOpenNowAndHours() throws Exception {
        // A place with every field: phone, website, map link, a rating of 4.5 on both the text and
        // the stars, open now in the open colour, and weekly hours with one line per day, Monday
        // first and Sunday last, each ending in a full stop and newline.
        DetailsPlacesActivity activity = open("lx_restaurant_tasca_largo");
        View root = activity.getWindow().getDecorView();
        assertEquals("Tasca do Largo", text(root, R.id.tvName));
        assertEquals("Rua dos Correeiros 58, 1100-167 Lisboa, Portugal", text(root, R.id.tvAddress));
        assertEquals("+351 21 342 1587", text(root, R.id.tvPhoneNumber));
        assertEquals("https://tascadolargo.example/", text(root, R.id.tvWebsite));
        assertEquals("https://maps.google.com/?cid=4815162342000101", text(root, R.id.tvMap));
        assertEquals("Rating: 4.5", text(root, R.id.tvRating));
        assertEquals(4.5f, ((RatingBar) activity.findViewById(R.id.rating_star)).getRating(), 0.01f);
        TextView status = activity.findViewById(R.id.tvStatusOpen);
        assertEquals("Open now", status.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.open), status.getCurrentTextColor());
        assertTrue(text(root, R.id.tvWeekDay).startsWith("Monday: 12:00 – 15:00, 19:00 – 23:00.\nTuesday:"));
        assertTrue(text(root, R.id.tvWeekDay).endsWith("Sunday: Closed.\n"));
        // The review item is visible because this place has reviews; the ATM below has none and
        // must hide it.
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_review).isVisible());
    }

    @Test
    public void missingFieldsAreHiddenAndClosedShowsClosed() throws Exception {
        // The cafe has a phone but no website and is closed, so the status switches to "Closed" in
        // R.color.close.
        DetailsPlacesActivity activity = open("lx_cafe_portas_do_sol");
        assertEquals(View.GONE, activity.findViewById(R.id.linear_website).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_numberphone).getVisibility());
        TextView status = activity.findViewById(R.id.tvStatusOpen);
        assertEquals("Closed", status.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.close), status.getCurrentTextColor());

        // an ATM with hours but no reviews, phone, website or rating
        activity = open("lx_atm_rua_augusta");
        assertEquals(View.GONE, activity.findViewById(R.id.linear_numberphone).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linear_website).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvRating).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rating_star).getVisibility());
        assertFalse(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_review).isVisible());
    }

    @Test
    public void theReviewsInTheMenuShowTheirDates() throws Exception {
        DetailsPlacesActivity details = open("lx_restaurant_tasca_largo");
        // The menu item must start ReviewsActivity with the place's three reviews in the
        // serializable EXTRA_REVIEWS list; that same intent then builds the reviews screen.
        shadowOf(details).clickMenuItem(R.id.action_review);
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(ReviewsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, ((ArrayList<Review>) intent.getSerializableExtra("EXTRA_REVIEWS")).size());

        ReviewsActivity activity = Robolectric.buildActivity(ReviewsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Tapping the first row opens a dialog; under UTC the row shows "May 01 ,2024 10:00:00"
        // while the dialog shows "05/01/2024 10:00:00", two formats of the same time.
        MainActivityTest.tapRow(list, 0);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Marta Antunes", text(row, R.id.tv_author_name));
        assertEquals("May 01 ,2024 10:00:00", text(row, R.id.tv_at_time));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Marta Antunes", text(dialog.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("05/01/2024 10:00:00", text(dialog.getWindow().getDecorView(), R.id.tv_at_time));
        // The close image must dismiss the dialog.
        dialog.findViewById(R.id.img_close).performClick();
        assertFalse(dialog.isShowing());
    }
}

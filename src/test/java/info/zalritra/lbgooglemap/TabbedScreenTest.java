/*
 * Robolectric tests that follow the start screen into the near-places list and the about screen,
 * and test the five-tab screen with its bottom bar. The follow and nextStarted helpers take the
 * intent an activity started last. follow also builds that activity from the intent, so the tests
 * walk screen to screen the way the host would. Each helper call consumes one started intent, so
 * the order of taps and checks matters.
 */
package info.zalritra.lbgooglemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import info.zalritra.lbgooglemap.activities.AboutUsActivity;
import info.zalritra.lbgooglemap.activities.MainStreetViewActivity;
import info.zalritra.lbgooglemap.activities.PrivacyPolicyActivity;
import info.zalritra.lbgooglemap.entity.TypeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TabbedScreenTest {

    /** Starts the activity that the given activity asked for last, as the host would. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Consumes the next started intent and fails if it is not for the expected class before
        // building that activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static String nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void nearPlacesFromTheStartScreenListsSortedTypesAndSearchesThePick() {
        MainActivity main = MainActivityTest.start();
        MainActivityTest.tapRow((RecyclerView) main.findViewById(R.id.recycler_view), 1);
        NearPlacesFragmentActivity near = follow(main, NearPlacesFragmentActivity.class);
        ListView list = near.findViewById(R.id.lv_near_places);
        String[] names = near.getResources().getStringArray(R.array.types_name);
        // The list shows one entry for each name in the types_name array.
        assertEquals(names.length, list.getCount());
        // Adjacent pairs are compared, so any entry sorting after the one below it fails the test.
        // Equal names are allowed.
        for (int i = 1; i < list.getCount(); i++) {
            String before = ((TypeMap) list.getItemAtPosition(i - 1)).getName();
            assertTrue(before.compareTo(((TypeMap) list.getItemAtPosition(i)).getName()) <= 0);
        }
        TypeMap picked = (TypeMap) list.getItemAtPosition(2);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent search = shadowOf(near).getNextStartedActivity();
        assertEquals(SearchPlaceActivity.class.getName(), search.getComponent().getClassName());
        // The picked type travels as a Serializable extra, so it is compared field by field rather
        // than by identity.
        TypeMap sent = (TypeMap) search.getSerializableExtra("TYPE_MAP");
        assertEquals(picked.getName(), sent.getName());
        assertEquals(picked.getSign(), sent.getSign());
    }

    @Test
    public void aboutFromTheStartScreenShowsTheVersionAndOpensEachLink() {
        MainActivity main = MainActivityTest.start();
        main.findViewById(R.id.tv_about_us).performClick();
        AboutUsActivity about = follow(main, AboutUsActivity.class);
        assertEquals("Version: 2.5.8", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        about.findViewById(R.id.tv_privacy).performClick();
        // Each link is tapped and checked at once, because nextStarted takes only the latest
        // started intent.
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStarted(about));
        about.findViewById(R.id.ll_directions).performClick();
        assertEquals(SearchTextLocationActivity.class.getName(), nextStarted(about));
        about.findViewById(R.id.ll_near_me).performClick();
        assertEquals(NearGLActivity.class.getName(), nextStarted(about));
        about.findViewById(R.id.ll_my_streeview).performClick();
        assertEquals(MainStreetViewActivity.class.getName(), nextStarted(about));

        // Sharing goes through a chooser. The store link is in the inner intent's text.
        about.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=info.zalritra.lbgooglemap",
                share.getStringExtra(Intent.EXTRA_TEXT));

        about.findViewById(R.id.tv_contact).performClick();
        FeedBackActivity feedback = follow(about, FeedBackActivity.class);
        ((TextView) feedback.findViewById(R.id.et_message)).setText("Great maps");
        feedback.findViewById(R.id.btn_send).performClick();
        // The send button starts a chooser. Its inner email intent has the feedback address as the
        // first recipient and the typed message as the text.
        Intent email = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Great maps", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tabbedScreenPagesWithTheBottomBarAndEachTabOpensItsScreen() {
        MainFragment host = Robolectric.buildActivity(MainFragment.class).setup().get();
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        // The welcome dialog shown on launch is closed before the tabs are tested.
        welcome.findViewById(R.id.btn_close).performClick();

        ViewPager pager = host.findViewById(R.id.viewpager);
        BottomNavigationView bar = host.findViewById(R.id.bottom_navigation);
        assertEquals(5, pager.getAdapter().getCount());
        int[] tabs = {R.id.action_tab1, R.id.action_tab2, R.id.action_tab3, R.id.action_tab4, R.id.action_tab5};
        // Tabs are selected from last to first, so each selection moves the pager away from its
        // current page. The page index must equal the tab's index.
        for (int i = tabs.length - 1; i >= 0; i--) {
            bar.setSelectedItemId(tabs[i]);
            ShadowLooper.idleMainLooper();
            assertEquals(i, pager.getCurrentItem());
        }

        host.fragmentTab1.getView().findViewById(R.id.btn_my_location).performClick();
        assertEquals(CurrentLocationActivity.class.getName(), nextStarted(host));
        bar.setSelectedItemId(R.id.action_tab3);
        ShadowLooper.idleMainLooper();
        // Tab 3 is selected before its button is pressed. Tab 4's button is then pressed while tab
        // 3 is still the current page.
        host.fragmentTab3.getView().findViewById(R.id.btn_my_location).performClick();
        assertEquals(SearchTextLocationActivity.class.getName(), nextStarted(host));
        host.fragmentTab4.getView().findViewById(R.id.btn_my_location).performClick();
        assertEquals(SearchTextLocationActivity.class.getName(), nextStarted(host));
        ListView types = host.fragmentTab2.getView().findViewById(R.id.lv_near_places);
        // An item click with no view, at position 0, is enough to start the place search.
        types.performItemClick(null, 0, 0);
        assertEquals(SearchPlaceActivity.class.getName(), nextStarted(host));

        // Back shows an exit dialog instead of finishing, and the negative button keeps the
        // activity open.
        host.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(exit);
        assertTrue(exit.isShowing());
        assertEquals(false, host.isFinishing());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(false, host.isFinishing());
    }
}

/*
 * Hosts five tab fragments in a ViewPager controlled by a BottomNavigationView. onCreate creates
 * the static interstitial that CurrentLocationFragment and NearPlacesFragment show, loads the
 * bottom banner, shows a welcome dialog, and then links the bar and the pager both ways. A bar tap
 * moves the pager, and a page change checks the matching menu item; both set the bar color for
 * that position. The lifecycle methods pass pause, resume and destroy on to the banner, and the
 * back button asks for confirmation before the app exits.
 */
package info.zalritra.lbgooglemap;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import info.zalritra.lbgooglemap.adapter.ViewPagerAdapter;

public class MainFragment extends AppCompatActivity {
    CurrentLocationFragment fragmentTab1;
    NearPlacesFragment fragmentTab2;
    FindRouteFragment fragmentTab3;
    SearchTextLocationFragment fragmentTab4;
    AboutFragment fragmentTab5;
    BottomNavigationView bottomNavigationView;
    private ViewPager viewPager;
    /**
     * This is the item onPageSelected checked last; it stays null until the first page change.
     */
    MenuItem prevMenuItem;
    private AdView mAdBottomView;
    private AlertDialog alert;
    // The InterstitialAd object.
    public static InterstitialAd mInterstitialAd;

    private void setupViewPager(ViewPager viewpager) {
        // The order of addFragment calls is the page index. The nav listener maps action_tab1 to 5
        // onto pages 0 to 4, and onPageSelected uses getMenu().getItem(position), so the menu
        // order must match this order.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        fragmentTab1 = new CurrentLocationFragment();
        fragmentTab2 = new NearPlacesFragment();
        fragmentTab3 = new FindRouteFragment();
        fragmentTab4 = new SearchTextLocationFragment();
        fragmentTab5 = new AboutFragment();
        adapter.addFragment(fragmentTab1);
        adapter.addFragment(fragmentTab2);
        adapter.addFragment(fragmentTab3);
        adapter.addFragment(fragmentTab4);
        adapter.addFragment(fragmentTab5);
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(0);
    }
   
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.title_exit));
        builder.setMessage(getResources().getString(R.string.msg_exit));
        // The cancel button has a null listener, so it only closes the dialog.
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.setPositiveButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
                // finish() closes the activity, and System.exit(0) then ends the whole process,
                // including the static interstitial.
                System.exit(0);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);
        // The static field is set before setupViewPager creates the fragments that read it, and
        // each onCreate replaces it with a new instance that starts loading at once.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mAdBottomView = (AdView) findViewById(R.id.adBottomView);
        mAdBottomView.loadAd(new AdRequest.Builder().build());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The view is inflated with a null root because the dialog gives it a parent once setView
        // is applied.
        final View dialogView = getLayoutInflater().inflate(R.layout.welcome_location_map, null);
        builder.setView(dialogView);
        TextView tvWelcome = (TextView) dialogView.findViewById(R.id.tv_welcome_to);
        tvWelcome.setText(getResources().getString(R.string.welcome_to) + " " + getResources().getString(R.string.app_name));
        Button btnFeedBack = (Button) dialogView.findViewById(R.id.btn_feedback);
        Button btnClose = (Button) dialogView.findViewById(R.id.btn_close);
        // alert is a field so the button listeners below and onDestroy can dismiss it.
        alert = builder.create();
        // savedInstanceState is not checked, so the welcome dialog appears on every onCreate,
        // including when the activity is recreated.
        alert.show();
        btnFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainFragment.this, FeedBackActivity.class);
                startActivity(intent);
                alert.dismiss();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
        getSupportActionBar().hide();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // Each case pairs a page index with a bar color; these pairs must match
                        // the ones in onPageSelected.
                        switch (item.getItemId()) {
                            case R.id.action_tab1:
                                viewPager.setCurrentItem(0);
                                bottomNavigationView.setBackgroundColor(Color.parseColor("#3B494C"));
                                break;
                            case R.id.action_tab2:
                                viewPager.setCurrentItem(1);
                                bottomNavigationView.setBackgroundColor(Color.parseColor("#3F51B5"));
                                break;
                            case R.id.action_tab3:
                                viewPager.setCurrentItem(2);
                                bottomNavigationView.setBackgroundColor(Color.parseColor("#673AB7"));
                                break;
                            case R.id.action_tab4:
                                viewPager.setCurrentItem(3);
                                bottomNavigationView.setBackgroundColor(Color.parseColor("#2196F3"));
                                break;
                            case R.id.action_tab5:
                                viewPager.setCurrentItem(4);
                                bottomNavigationView.setBackgroundColor(Color.parseColor("#43A047"));
                                break;
                        }
                        // Returning false tells BottomNavigationView not to select the tapped item
                        // itself; the check mark is set in onPageSelected when the page changes.
                        return false;
                    }
                });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // On the first change prevMenuItem is null, so item 0, which is checked at start,
                // is unchecked instead.
                if (prevMenuItem != null)
                    prevMenuItem.setChecked(false);
                else
                    bottomNavigationView.getMenu().getItem(0).setChecked(false);

                bottomNavigationView.getMenu().getItem(position).setChecked(true);
                prevMenuItem = bottomNavigationView.getMenu().getItem(position);
                // For example, swiping to page 2 checks the third item and applies the same color
                // that tapping action_tab3 sets.
                if (position == 0) {
                    bottomNavigationView.setBackgroundColor(Color.parseColor("#3B494C"));
                } else if (position == 1) {
                    bottomNavigationView.setBackgroundColor(Color.parseColor("#3F51B5"));
                } else if (position == 2) {
                    bottomNavigationView.setBackgroundColor(Color.parseColor("#673AB7"));
                } else if (position == 3) {
                    bottomNavigationView.setBackgroundColor(Color.parseColor("#2196F3"));
                } else if (position == 4) {
                    bottomNavigationView.setBackgroundColor(Color.parseColor("#43A047"));
                }
            }
        });

        // The adapter is attached only after both listeners exist.
        setupViewPager(viewPager);
        // The starting color is set here because onPageSelected does not fire for the page shown
        // at start.
        bottomNavigationView.setBackgroundColor(Color.parseColor("#3B494C"));
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These null checks skip the banner calls if the field was never assigned.
        if (mAdBottomView != null) {
            mAdBottomView.destroy();
        }
        if (alert != null) {
            // Dismissing the welcome dialog here keeps it from outliving its activity window.
            alert.dismiss();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (mAdBottomView != null) {
            // The banner is paused while the activity is in the background and resumed in
            // onResume.
            mAdBottomView.pause();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (mAdBottomView != null) {
            mAdBottomView.resume();
        }
    }
}

/*
 * Home screen that shows a three-column grid of tools, a list of recent history read from the
 * database, a banner ad and an occasional rating prompt. onCreate wires everything together: it
 * loads history into histories, attaches the click handlers and opens the "RATE_LOCATION_MAP"
 * preferences and editor that startCount and ratingUS share. Screens started with request code 200
 * come back through onActivityResult, which reloads the history list and its counters. The address
 * tool goes through checkLocationPermission; when the permission has to be requested,
 * onRequestPermissionsResult opens that screen once it is granted.
 */
package info.zalritra.lbgooglemap;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.hsalf.smilerating.SmileRating;

import info.zalritra.lbgooglemap.activities.AboutUsActivity;
import info.zalritra.lbgooglemap.activities.CompassActivity;
import info.zalritra.lbgooglemap.activities.CompassMapActivity;
import info.zalritra.lbgooglemap.activities.CurrentAddressActivity;
import info.zalritra.lbgooglemap.activities.HistoryActivity;
import info.zalritra.lbgooglemap.adapter.DatabaseAdapter;
import info.zalritra.lbgooglemap.adapter.HistoryAdapter;
import info.zalritra.lbgooglemap.adapter.MainMenuAdapter;
import info.zalritra.lbgooglemap.autocomplete.RecyclerItemClickListener;
import info.zalritra.lbgooglemap.entity.History2;
import info.zalritra.lbgooglemap.entity.MenuMain;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    private TextView tvAboutus;
    private RecyclerView recyclerView;
    private LinearLayout llArea, llCompass, llMoreTool, llStreetView;
    /**
     * Grid entries in display order; an entry's index is the position the grid click handler in
     * onCreate switches on.
     */
    private ArrayList<MenuMain> menuMains;
    private MainMenuAdapter adapter;
    /**
     * Opened in onCreate before startCount runs, together with editor; the rating dialog callbacks
     * also write through editor.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private CountDownTimer waitTimer2;
    /**
     * Launch number within the current twelve-launch cycle, set by startCount.
     */
    private int totalCount;
    private boolean isLoad = true;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public final int MY_PERMISSIONS_REQUEST_LOCATION = 100;
    private AdView adViewFb;
    private LinearLayout llFbBanner;
    private RelativeLayout llTop;

    /**
     * Shown by recyclerHistory; historyAdapter holds this same list object, so clearing it and
     * calling notifyDataSetChanged empties the view.
     */
    private ArrayList<History2> histories;
    private DatabaseAdapter dbAdapter;
    private RecyclerView recyclerHistory;
    private HistoryAdapter historyAdapter;


    private ImageView imgHistory;
    private TextView tvItem;
    private TextView tvNoHistory;
    private TextView tvMoreView;

    /**
     * True only when the device reports both an accelerometer and a compass; an exception leaves
     * it false, so the compass tools show a toast instead of opening.
     */
    private boolean getHasSupportSensor() {
        boolean hasSensor = false;
        try {
            hasSensor = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER) &&
                    getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
        } catch (Exception e) {
            //Non blocking exception catch
        }
        return hasSensor;

    }

    /**
     * Builds six entries, but the add order sets grid positions: 0 location, 1 near places, 2
     * compass map, 3 area calculator, 4 digital compass, 5 send location. Any reordering here must
     * be matched in the position checks of the grid click handler.
     */
    private ArrayList<MenuMain> getListMenu() {
        ArrayList<MenuMain> menuMains = new ArrayList<>();
        MenuMain menuMain1 = new MenuMain();
        menuMain1.setItemName(getString(R.string.menu_bottom_location));
        menuMain1.setIconName(R.drawable.ic_action_place);

        MenuMain menuMain2 = new MenuMain();
        menuMain2.setItemName(getString(R.string.near_me));
        menuMain2.setIconName(R.drawable.ic_near_me_white_24dp);

        MenuMain menuMain3 = new MenuMain();
        menuMain3.setItemName(getString(R.string.compass_maps));
        menuMain3.setIconName(R.drawable.ic_compass_outline_black_24dp);

        MenuMain menuMain4 = new MenuMain();
        menuMain4.setItemName(getString(R.string.send_location));
        menuMain4.setIconName(R.drawable.ic_share_white_24dp);


        MenuMain menuMain5 = new MenuMain();
        menuMain5.setItemName(getString(R.string.area_calcalator));
        menuMain5.setIconName(R.drawable.ic_calculator_black_24dp);

        MenuMain menuMain6 = new MenuMain();
        menuMain6.setItemName(getString(R.string.digital_compass));
        menuMain6.setIconName(R.drawable.ic_compass_rose_black_24dp);

        menuMains.add(menuMain1);//location address
        menuMains.add(menuMain2);//near places
        menuMains.add(menuMain3);//Compass Map
        menuMains.add(menuMain5);//Area Calculator

        menuMains.add(menuMain6);//digital compass

        menuMains.add(menuMain4);// send location

        return menuMains;
    }

    /**
     * Rating prompt with a smiley picker and two buttons. GOOD or GREAT opens the store page; BAD,
     * OKAY or TERRIBLE opens an email chooser for feedback. Any of these picks, and the "no"
     * button, dismiss the dialog and store IS_RATE true, which stops startCount from showing it
     * again.
     */
    private void ratingUS(Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the view is handed to the dialog builder, which hosts
        // it.
        final View view = inflater.inflate(R.layout.dialog_enjoying_rate, null);
        SmileRating smileRating = (SmileRating) view.findViewById(R.id.smile_rating);
        builder.setView(view);
        // Created before the listeners are attached so that their callbacks can dismiss it.
        final AlertDialog alertDialog = builder.create();
        smileRating.setOnSmileySelectionListener(new SmileRating.OnSmileySelectionListener() {
            @Override
            public void onSmileySelected(int smiley, boolean reselected) {
                switch (smiley) {
                    case SmileRating.BAD:
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        // The message/rfc822 type limits the chooser to apps that handle mail
                        // messages.
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_feedback));
                        // Body holds the app name, a newline, then the version label followed by
                        // the literal 2.6.9.
                        emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + "\n" + getString(R.string.version) + "2.6.9\n\n");
                        try {
                            startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
                        } catch (ActivityNotFoundException e) {

                            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();

                        }
                        break;
                    case SmileRating.GOOD:
                        // The market: scheme opens this package's page in a store app.
                        Uri uriGood = Uri.parse("market://details?id=" + getPackageName());
                        Intent goMarketGood = new Intent(Intent.ACTION_VIEW, uriGood);
                        // NO_HISTORY keeps the store screen out of the back stack, and
                        // NEW_DOCUMENT with MULTIPLE_TASK opens it in its own task.
                        goMarketGood.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goMarketGood);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                        break;
                    // Same handling as GOOD.
                    case SmileRating.GREAT:
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                        break;
                    case SmileRating.OKAY:
                        Intent emailIntent3 = new Intent(Intent.ACTION_SEND);
                        emailIntent3.setType("message/rfc822");
                        emailIntent3.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                        emailIntent3.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_feedback));
                        emailIntent3.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + "\n" + getString(R.string.version) + "2.6.9\n\n");
                        try {
                            startActivity(Intent.createChooser(emailIntent3, getString(R.string.send_email)));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();

                        }
                        break;
                    case SmileRating.TERRIBLE:
                        // go to email
                        Intent emailIntent4 = new Intent(Intent.ACTION_SEND);
                        emailIntent4.setType("message/rfc822");
                        emailIntent4.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                        emailIntent4.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_feedback));
                        emailIntent4.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + "\n" + getString(R.string.version) + "2.6.9\n\n");
                        try {
                            startActivity(Intent.createChooser(emailIntent4, getString(R.string.send_email)));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // NONE leaves the dialog open and IS_RATE unset.
                    case SmileRating.NONE:
                        // nothing selected: keep the dialog open
                        return;
                    default:
                        return;
                }
                // Reached only when a case breaks out of the switch, that is, after one of the
                // five real picks.
                alertDialog.dismiss();
                editor.putBoolean("IS_RATE", true);
                // commit writes synchronously, so the flag is stored before the callback returns.
                editor.commit();

            }
        });

        // Declining also counts as rated, so the prompt will not come back.
        TextView btnNo = view.findViewById(R.id.btn_ask);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                editor.putBoolean("IS_RATE", true);
                editor.commit();
            }
        });
        // Remind only dismisses, leaving IS_RATE unset, so the prompt can appear again on a later
        // counted launch.
        TextView btnRemind = view.findViewById(R.id.btn_remid);
        btnRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

            }
        });
        alertDialog.show();
    }

    /**
     * Counts launches in a cycle stored as 0 to 11 under "counter". Trace: stored 0 gives
     * totalCount 1 and stores 1; stored 1 gives 2, stores 2 and shows the prompt; stored 11 gives
     * 12, which is above 11, so 0 is stored and the next launch counts 1 again. The prompt shows
     * at counts 2, 5 and 9 while IS_RATE is false.
     */
    private void startCount() {
        totalCount = sharedPreferences.getInt("counter", 0);
        // Values written here stay within 0 to 11, so the update runs for them; a stored value
        // above 12 skips it and totalCount keeps that value.
        if (totalCount <= 12) {
            totalCount = totalCount + 1;
            if (totalCount > 11) {
                editor.putInt("counter", 0);
            } else {
                editor.putInt("counter", totalCount);
            }
            editor.commit();
        }

        if (totalCount == 2 || totalCount == 5 || totalCount == 9) {
            boolean israte = sharedPreferences.getBoolean("IS_RATE", false);
            if (!israte) {
                ratingUS(MainActivity.this);
            }
        }
    }

    /**
     * The first back press sets the flag and shows a toast; a second press within 2000 ms calls
     * super and leaves. Once the delay passes the flag resets, so a later single press only warns
     * again.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.exit_back), Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Set by onBackPressed and cleared by its delayed runnable.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        tvAboutus = (TextView) findViewById(R.id.tv_about_us);
        // Instertial ADS
        InstertialUtils.getShareInstance().init(getApplicationContext());
        SpannableString content = new SpannableString(getString(R.string.about));
        // Underline covers the whole text, from 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvAboutus.setText(content);
        tvAboutus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AboutUsActivity.class);
                startActivity(intent);
            }
        });
        llTop = findViewById(R.id.ll_top);
        llFbBanner = findViewById(R.id.banner_container);
        // A 50-dp-high banner, added to its container before the ad is requested.
        adViewFb = new AdView(getApplicationContext(), "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        // Add the ad view to your activity layout
        llFbBanner.addView(adViewFb);

        AdListener adListener = new AdListener() {
            // On a load failure llTop is hidden.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                llTop.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        // Request an ad
        adViewFb.loadAd(adViewFb.buildLoadAdConfig().withAdListener(adListener).build());

        // Must be opened here, before startCount runs at the end of onCreate, because startCount
        // reads and writes through these two fields.
        sharedPreferences = getSharedPreferences("RATE_LOCATION_MAP", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        //Recycle History

        dbAdapter = new DatabaseAdapter(MainActivity.this);

        recyclerHistory = (RecyclerView) findViewById(R.id.recycler_history);
        recyclerHistory.setHasFixedSize(true);
        recyclerHistory.setLayoutManager(new LinearLayoutManager(MainActivity.this));
        // getListLimitHistory may throw; histories is still null on a first load, so the catch
        // puts in an empty list and histories.size() below stays usable.
        try {
            histories = dbAdapter.getListLimitHistory();
        } catch (Exception e) {
            if (histories == null) {
                histories = new ArrayList<>();
            }
        }
        historyAdapter = new HistoryAdapter(MainActivity.this, histories);
        recyclerHistory.setAdapter(historyAdapter);
        recyclerHistory.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Starts navigation with the stored name as the query; the resolveActivity
                        // check means a tap does nothing when no app in the named maps package can
                        // handle it.
                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + histories.get(position).getName());
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        if (mapIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(mapIntent);
                        }
                    }
                })
        );
        imgHistory = (ImageView) findViewById(R.id.img_delete);
        tvItem = (TextView) findViewById(R.id.tv_item);
        tvNoHistory = (TextView) findViewById(R.id.tv_no_history);
        tvMoreView = (TextView) findViewById(R.id.tv_more_view);
        // Examples: 0 entries show "(0)" and the no-history text; 4 show "(4)" with the more link
        // hidden; 8 show "(8)" with the more link visible.
        int countHis = histories.size();
        if (countHis == 0) {
            tvMoreView.setVisibility(View.GONE);
            tvNoHistory.setVisibility(View.VISIBLE);
            tvItem.setText("(0)");
        } else {
            if (countHis > 6) {
                tvMoreView.setVisibility(View.VISIBLE);
            } else {
                tvMoreView.setVisibility(View.GONE);
            }
            tvNoHistory.setVisibility(View.GONE);
            tvItem.setText("(" + countHis + ")");
        }

        //Click more view
        tvMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // go to history page
                if (histories.size() > 6) {
                    // Request code 200 makes onActivityResult reload the history on return.
                    Intent intent = new Intent(MainActivity.this, HistoryActivity.class);
                    startActivityForResult(intent, 200);

                }
            }
        });

        // Delete History
        imgHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // n stays -1 if deleteAll throws, which leaves the list and counters as they are;
                // any result of 0 or more, even 0 rows, counts as success and clears them.
                int n = -1;
                try {
                    n = dbAdapter.deleteAll();
                } catch (Exception e) {
                }
                if (n > -1) {
                    if (histories != null) {
                        // Clears the same list the adapter holds, so notifyDataSetChanged empties
                        // the view.
                        histories.clear();
                        historyAdapter.notifyDataSetChanged();
                        tvItem.setText("(0)");
                        tvNoHistory.setVisibility(View.VISIBLE);
                        tvMoreView.setVisibility(View.GONE);
                    }
                }

            }
        });


        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        menuMains = getListMenu();
        adapter = new MainMenuAdapter(MainActivity.this, menuMains);
        recyclerView.setHasFixedSize(true);
        // Three columns, so the six entries form two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Positions follow the add order in getListMenu.
                        if (position == 0) {
                            // Request code 200 makes onActivityResult refresh the history when
                            // this screen returns.
                            Intent intent = new Intent(getApplicationContext(), CurrentLocationActivity.class);
                            startActivityForResult(intent, 200);
                        } else if (position == 1) {
                            // near places
                            Intent intent = new Intent(getApplicationContext(), NearPlacesFragmentActivity.class);
                            startActivity(intent);
                        } else if (position == 2) {
                            // The compass map needs both sensors; without them a toast is shown
                            // and nothing opens.
                            if (getHasSupportSensor()) {

                                Intent intent = new Intent(getApplicationContext(), CompassMapActivity.class);
                                startActivityForResult(intent, 200);
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.your_sp_compass), Toast.LENGTH_LONG).show();
                                // Warning
                            }
                        } else if (position == 5) {
                            // get location from address user type
                            if (checkLocationPermission()) {
                                // Opens only when the permission is already held; otherwise
                                // checkLocationPermission asks for it and
                                // onRequestPermissionsResult opens this screen after a grant.
                                Intent intent = new Intent(getApplicationContext(), CurrentAddressActivity.class);
                                startActivityForResult(intent, 200);
                            }
                        } else if (position == 4) {
                            if (getHasSupportSensor()) {
                                Intent intent = new Intent(getApplicationContext(), CompassActivity.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.your_sp_compass), Toast.LENGTH_LONG).show();
                                // Warning
                            }
                        } else if (position == 3) {
                            // Index 3 is the entry built as menuMain5. It is started without a
                            // request code, so the history is not reloaded on return.
                            Intent intent = new Intent(getApplicationContext(), Map3.class);
                            startActivity(intent);

                        }
                    }
                })
        );
        // may show the rating dialog

        startCount();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 200 reloads; every screen started with 200 returns through this path.
        if (requestCode == 200) {

            if (histories != null) {
                // Cleared before reloading. If the reload throws, histories is the cleared,
                // non-null list, so the catch keeps it empty and the view shows no history.
                histories.clear();
                try {
                    histories = dbAdapter.getListLimitHistory();
                } catch (Exception e) {
                    if (histories == null) {
                        histories = new ArrayList<>();
                    }
                }
                // A new adapter is needed because histories may now refer to a new list, while the
                // old adapter still holds the previous one.
                historyAdapter = new HistoryAdapter(MainActivity.this, histories);
                recyclerHistory.setAdapter(historyAdapter);
                int countHis = histories.size();
                // For example, 7 entries show "(7)", hide the no-history text and show the more
                // link; 0 entries show "(0)" and the no-history text.
                tvItem.setText("(" + countHis + ")");

                if (countHis > 0) {
                    // Check item
                    tvNoHistory.setVisibility(View.GONE);
                    if (countHis > 6) {
                        tvMoreView.setVisibility(View.VISIBLE);
                    } else {
                        tvMoreView.setVisibility(View.GONE);
                    }
                } else {
                    tvMoreView.setVisibility(View.GONE);
                    tvNoHistory.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adViewFb != null) {
            // Releases the banner's resources when the activity ends.
            adViewFb.destroy();
        }
    }

    /**
     * Returns true only when ACCESS_FINE_LOCATION is granted. Otherwise it either shows an
     * explanation dialog, when the system says a rationale should be shown, or requests the
     * permission directly, and returns false; the caller does nothing more, and the grant result
     * continues the flow.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                String content_txt = getResources().getString(R.string.request_location_body);
                String[] per = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

                showExplainPermission(this, getResources().getString(R.string.request_permission),
                        content_txt, per, MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * The result for MY_PERMISSIONS_REQUEST_LOCATION comes either from the direct request or from
     * the explanation dialog's continue button.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, open the address screen
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        // The address screen opens after the permission is checked a second time;
                        // code 200 reloads the history on return.
                        Intent intent = new Intent(getApplicationContext(), CurrentAddressActivity.class);
                        startActivityForResult(intent, 200);

                    }

                } else {

                    // permission denied
                    Toast.makeText(this, getResources().getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * The permissions and code are captured by the continue listener. Cancel has a null listener,
     * so it only closes the dialog and no request is made.
     */
    public void showExplainPermission(Context context, String title,
                                      String content, String[] permissions, int permission_code) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(content);
        // Add the buttons
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.setPositiveButton(getResources().getString(R.string.dialog_continue), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                ActivityCompat.requestPermissions(MainActivity.this,
                        permissions,
                        permission_code);
            }
        });

        // Create the AlertDialog
        builder.create().show();

    }


}

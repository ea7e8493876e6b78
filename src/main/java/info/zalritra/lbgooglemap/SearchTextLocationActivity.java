/*
 * Searches typed or picked addresses for a start and an end point, marks them on a Google map and
 * draws the driving route between them. Each search queues a text-search request on the shared
 * Volley queue. Its callback stores the coordinates in origin or destination, and once both are
 * set searchTextRoute fetches the directions JSON, which ParserTask decodes off the main thread
 * into a polyline. A drawn route is saved as a row in the local history database, and a route
 * picked on the history screen comes back through onActivityResult and is redrawn by
 * getURLVolleyHistory. No search handler exists until the map is ready, because setUpMap is
 * reached only from onMapReady, which follows the location permission check.
 */
package info.zalritra.lbgooglemap;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import info.zalritra.lbgooglemap.activities.HistoryMyLocationActivity;
import info.zalritra.lbgooglemap.adapter.DatabaseAdapter;
import info.zalritra.lbgooglemap.autocomplete.CompleteAddressActivity;
import info.zalritra.lbgooglemap.entity.History;
import info.zalritra.lbgooglemap.entity.Leg;
import info.zalritra.lbgooglemap.ultis.Containts;
import info.zalritra.lbgooglemap.ultis.CustomEditText;
import info.zalritra.lbgooglemap.ultis.DataParser;
import info.zalritra.lbgooglemap.ultis.DrawableClickListener;
import info.zalritra.lbgooglemap.ultis.PlaceAPI;
import info.zalritra.lbgooglemap.ultis.PrefSession;
import info.zalritra.lbgooglemap.ultis.Utils;
import info.zalritra.lbgooglemap.ultis.VolleySingleTon;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen is the map-ready callback, the Google API client's connection listener and the fused
 * location listener at once, so onMapReady, onConnected and onLocationChanged all arrive on this
 * one instance.
 */
public class SearchTextLocationActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private GPSTracker gpsTracker;
    private GoogleMap mMap;
    private PrefSession session;
    private AdView mAdView;
    private CustomEditText etDestAddress, etOriginAddress;
    /**
     * Request code for the location prompt; onRequestPermissionsResult matches it and runs the map
     * setup again after a grant.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private Button btnDetailStep;
    /**
     * Last directions response parsed by ParserTask. The detail button sends its text to the next
     * screen and does nothing while it is null, and searchTextRoute sets it to null before each
     * new route request.
     */
    private JSONObject jObject;
    private androidx.appcompat.app.AlertDialog alertDialog;
    /**
     * Set only by the two text-search callbacks. A route is requested once both are non-null, so
     * whichever search finishes second starts the drawing. They keep their values between
     * searches, so changing only the start reuses the last end point.
     */
    private LatLng origin, destination;
    private MenuItem menuTraffic;
    /**
     * Starts false and flips on each tap of the traffic item; it decides both the icon shown and
     * whether the traffic layer is switched on or off.
     */
    private boolean isTraffic;
    private Toolbar toolbar;
    private LinearLayout llProgressLoading;
    private TextView tvLoading;
    /**
     * The polyline last added by ParserTask, kept so that a new route or a history replay can
     * remove it from the map.
     */
    private com.google.android.gms.maps.model.Polyline line;
    /**
     * Read by ParserTask when it draws: true gives red and false gives yellow. getFetchURLVolley
     * sets it to true and the history replay sets it to false. It is one shared field, so the
     * colour is whatever it holds at the moment drawing happens.
     */
    private boolean colorLine;
    private AdView mAdBottomView;

    private DatabaseAdapter dbAdapter;

    private Leg leg;
    /**
     * Built only in onMapReady, and only while still null, then passed to Utils in onDestroy. The
     * request made in onConnected is kept in mLocationRequest.
     */
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    /**
     * Filled from GPSTracker in onMapReady and left at 0 when no fix can be read. The search
     * callbacks declare their own fields with the same names, which hide these.
     */
    private double latitude = 0, longtitude = 0;
    /**
     * Codes matched in onRequestPermissionsResult: a grant for the write code saves the current
     * route to history, and a grant for the read code opens the history screen.
     */
    private static final int REQUEST_PERMISSION_STORAGE = 300;
    private static final int REQUEST_PERMISSION_READ_STORAGE = 301;
    /**
     * Formatted addresses from the last successful origin and destination searches. They title the
     * markers and are written into the history row. Both are empty until the first search, and a
     * result without formatted_address leaves the older text in place.
     */
    String originAddress = "", destAddress = "";
    /**
     * Status string of the last directions response, written by getFetchURLVolley and
     * getURLVolleyHistory. The text-search callbacks keep their own status field, which hides this
     * one.
     */
    String status = "";

    /**
     * Finds the views, prepares the one-time help dialog and starts the map only when location
     * permission is already held, or when the platform is below API 23, where permissions are
     * granted at install. Otherwise map setup waits for onRequestPermissionsResult to call
     * setUpMapIfNeeded after the user agrees.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_text_location_activity);
        dbAdapter = new DatabaseAdapter(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        llProgressLoading = (LinearLayout) findViewById(R.id.ll_progress_loading);
        tvLoading = (TextView) findViewById(R.id.tv_loading);
        btnDetailStep = (Button) findViewById(R.id.btn_detail_step);
        etDestAddress = (CustomEditText) findViewById(R.id.etDestAddress);
        etOriginAddress = (CustomEditText) findViewById(R.id.etOrigin);

        // The back key and outside taps cannot cancel this dialog, so only its OK button closes
        // it. That button is also what stores in PrefSession that the help was seen, so the dialog
        // keeps returning on each launch until OK is pressed.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.info_support));
        builder.setMessage(getResources().getString(R.string.enter_editext));
        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                session.setTextSession(true);
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        // The session is created after the OK listener is built. That works because the listener
        // reads the field only when OK is clicked, and by then the field is set.
        session = new PrefSession(this);

        // When the flag is already stored the dialog is never shown; dismissing a dialog that was
        // never shown has no visible effect.
        if (session.getTextSession()) {
            alertDialog.dismiss();
        } else {
            alertDialog.show();
        }
        if (Build.VERSION.SDK_INT < 23) {
            setUpMapIfNeeded();
        } else {
            if (checkLocationPermission()) {
                setUpMapIfNeeded();
            }
        }

    }

    /**
     * Returns true only when fine location is already granted. Otherwise it starts a request and
     * returns false at once, using the explanation dialog first if the system says a rationale is
     * due. The answer arrives later in onRequestPermissionsResult under
     * MY_PERMISSIONS_REQUEST_LOCATION.
     */
    public boolean checkLocationPermission() {
        int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                String body = getResources().getString(R.string.request_location_body);
                String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION};
                showExplainPermission(this, getResources().getString(R.string.request_permission),
                        body, permission, MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                // No explanation needed, we can request the permission.
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            // False means a request is pending, not that it was refused; callers leave the map
            // unset on this path and wait for the result callback.
            return false;
        } else {
            return true;
        }

    }

    /**
     * Shows the given title and message. Continue launches the system prompt with the given
     * permissions and code. Cancel only closes the dialog, so no request is made and no result
     * callback follows.
     */
    public void showExplainPermission(Context context, String title, String message, final String[] permisson,
                                      final int requestCode) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.setPositiveButton(getResources().getString(R.string.dialog_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                androidx.core.app.ActivityCompat.requestPermissions(SearchTextLocationActivity.this, permisson, requestCode);
            }
        });
        builder.create().show();
    }

    /**
     * Same check for write storage, except that both branches send the request directly with
     * REQUEST_PERMISSION_STORAGE and show no explanation. A later grant makes
     * onRequestPermissionsResult save the current origin and destination to history.
     */
    public boolean checkStoragePermission() {
        int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION_STORAGE);

            } else {
                // No explanation needed, we can request the permission.
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION_STORAGE);
            }
            return false;
        } else {
            return true;
        }

    }

    /**
     * Read-storage form of the same check, using REQUEST_PERMISSION_READ_STORAGE. A later grant
     * opens the history screen, which answers under code 400.
     */
    public boolean checkStorageReadPermission() {
        int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION_READ_STORAGE);

            } else {
                // No explanation needed, we can request the permission.
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION_READ_STORAGE);
            }
            return false;
        } else {
            return true;
        }

    }

    /**
     * Asks the map fragment for its GoogleMap, which arrives asynchronously in onMapReady. This is
     * called from onCreate and again after a location grant, so onMapReady can run more than once
     * on one screen.
     */
    private void setUpMapIfNeeded() {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    /**
     * Takes no reading from the device: it drops a marker at the given coordinates, with the
     * address as title and "lat,lng" as snippet, shows its info window and jumps the camera there
     * at zoom 15. For 10.77 and 106.7 the snippet reads "10.77,106.7". The hue of 120 degrees is
     * the same default-marker hue that route start markers use.
     */
    public void getCurrentLocation(double latitude, double longitude, String address) {
        LatLng latLng = new LatLng(latitude, longitude);
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.snippet(latitude + "," + longitude);
        options.title(address);
        options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(120.0f));
        options.alpha(0.8f);
        options.zIndex(20);
        // mMap must already be set. Callers reach this only from search responses, and the search
        // handlers are attached in setUpMap after onMapReady.
        com.google.android.gms.maps.model.Marker marker = mMap.addMarker(options);
        mMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 15));
        marker.showInfoWindow();
    }

    /**
     * Builds the client on the application context with the location services API and connects.
     * Connecting is asynchronous, and the outcome arrives in onConnected or onConnectionFailed on
     * this activity.
     */
    protected synchronized void buildGoogleApiClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getApplicationContext());
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(com.google.android.gms.location.LocationServices.API);
        mGoogleApiClient = builder.build();
        mGoogleApiClient.connect();
    }

    /**
     * Stores the map, reads a first GPS position, loads the banner ad, enables zoom controls and
     * gestures, connects the location client once and attaches the search handlers. From API 23
     * the permission is checked again before setMyLocationEnabled, which the map rejects without
     * location permission. If the permission is missing, the GPS part is skipped but the remaining
     * steps still run.
     */
    @Override
    public void onMapReady(GoogleMap mMap) {
        this.mMap = mMap;
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkLocationPermission()) {
                this.mMap.setMyLocationEnabled(true);
                gpsTracker = new GPSTracker(getApplicationContext());
                // check if GPS enabled
                latitude = 0;
                // Both coordinates are reset before the reading, so when GPS is off they hold 0,0
                // instead of a value from an earlier call.
                longtitude = 0;
                if (gpsTracker.canGetLocation()) {

                    longtitude = gpsTracker.getLongitude();
                    latitude = gpsTracker.getLatitude();

                } else {
                    // Without a usable provider the user is offered the system location settings.
                    // Coming back from those settings does not run this method again, so the
                    // coordinates stay at 0.
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.setting_gps));
                    builder.setMessage(getResources().getString(R.string.body_setting_gps));
                    builder.setPositiveButton(getResources().getString(R.string.action_settings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
            }

        } else {
            // Below API 23 location permission comes with the install, so the same steps run
            // without a check.
            this.mMap.setMyLocationEnabled(true);
            gpsTracker = new GPSTracker(getApplicationContext());
            // check if GPS enabled
            latitude = 0;
            longtitude = 0;
            if (gpsTracker.canGetLocation()) {
                longtitude = gpsTracker.getLongitude();
                latitude = gpsTracker.getLatitude();

            } else {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.setting_gps));
                builder.setMessage(getResources().getString(R.string.body_setting_gps));
                builder.setPositiveButton(getResources().getString(R.string.action_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        }

        // The ad request is sent every time onMapReady runs, including a second run after a
        // permission grant.
        mAdView = (AdView) findViewById(R.id.adView);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        this.mMap.getUiSettings().setZoomControlsEnabled(true);
        this.mMap.getUiSettings().setAllGesturesEnabled(true);

        // The null check keeps a repeated onMapReady from building and connecting a second client.
        if (mGoogleApiClient == null) {
            buildGoogleApiClient();
        }
        // this.mMap was just assigned from the callback argument; setUpMap attaches the search
        // handlers only while the device is online.
        if (this.mMap != null) {
            setUpMap();
        }
    }

    /**
     * Keeps a reference to the traffic item so that onOptionsItemSelected can swap its icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_type_map_02, menu);
        menuTraffic = menu.findItem(R.id.action_traffic);
        return true;
    }

    /**
     * Handles the toolbar items. Map type and home return true; traffic and history act first and
     * then fall through to the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_type_map:
                // The view is inflated with a null parent because the dialog supplies its own
                // window.
                View view = getLayoutInflater().inflate(R.layout.custom_dialog_type, null);
                final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this)
                        .setView(view)
                        .create();
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The minimum width is 90 percent of the visible window frame. On a frame 1080
                // pixels wide, the dialog view gets at least 972 pixels.
                Rect displayRectangle = new Rect();
                Window window = getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                view.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
                TextView tvNormal = (TextView) view.findViewById(R.id.tv_normal);
                TextView tvHybrid = (TextView) view.findViewById(R.id.tv_hydrid);
                TextView tvSatellite = (TextView) view.findViewById(R.id.tv_satelite);
                TextView tvTerrain = (TextView) view.findViewById(R.id.tv_terrain);
                TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);

                // With no map yet, no listener is attached and the dialog is never shown, though
                // the item still counts as handled.
                if (mMap != null) {
                    // map types: 1 normal, 4 hybrid, 2 satellite, 3 terrain
                    tvNormal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            dialog.dismiss();
                        }
                    });
                    tvHybrid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                            dialog.dismiss();
                        }
                    });
                    tvSatellite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            dialog.dismiss();
                        }
                    });
                    tvTerrain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                            dialog.dismiss();
                        }
                    });
                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                return true;

            case R.id.action_traffic:
                // While traffic is on, the item shows the undo-variant icon; while it is off, it
                // shows the traffic-light icon. The map layer is changed only when a map exists.
                if (!isTraffic) {
                    menuTraffic.setIcon(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_undo_variant_white_24dp));
                    if (mMap != null) {
                        mMap.setTrafficEnabled(true);
                    }
                    isTraffic = true;
                } else {
                    isTraffic = false;
                    menuTraffic.setIcon(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_traffic_light_white_24dp));
                    if (mMap != null) {
                        mMap.setTrafficEnabled(false);
                    }
                }
                break;

            case R.id.action_history:
                // The history lives in the app's own database, so no storage permission is asked.
                Intent myHistoryDirectionActivity = new Intent(SearchTextLocationActivity.this, HistoryMyLocationActivity.class);
                // The history screen answers under code 400, and onActivityResult redraws the
                // chosen entry.
                startActivityForResult(myHistoryDirectionActivity, 400);

                break;

            // The up arrow enabled in onCreate closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Attaches every input handler for the two address fields and the detail button. When offline
     * it only shows a toast and attaches nothing, so taps and search keys do nothing until
     * setUpMap runs again through a later onMapReady.
     */
    private void setUpMap() {
        ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
        if (connectionDetector.isConnected()) {
            // The button stays hidden until searchTextRoute has a route to request.
            btnDetailStep.setVisibility(View.GONE);
            btnDetailStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole parsed directions JSON travels as a string extra under KEY_OBJECT;
                    // before any route has been parsed, the tap is ignored.
                    if (jObject != null) {
                        Intent intent = new Intent(SearchTextLocationActivity.this, DetailCurrentLocation2Activity.class);
                        intent.putExtra("KEY_OBJECT", jObject.toString());
                        startActivity(intent);
                    }
                }
            });
            // Pressing the keyboard search key in the destination field starts a text search. The
            // handler returns true when it started a search. It returns false for other actions,
            // an empty field or no network, which leaves those events to the keyboard.
            etDestAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String destAddress = etDestAddress.getText().toString().trim();
                        // The text is trimmed before the check, so a field holding only spaces is
                        // refused as well.
                        if (destAddress.equals("")) {
                            Toast.makeText(SearchTextLocationActivity.this.getApplicationContext(), getResources().getString(R.string.enter_address), Toast.LENGTH_LONG).show();
                            etDestAddress.requestFocus();
                            return false;
                        }
                        ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
                        if (!connectionDetector.isConnected()) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_occured), Toast.LENGTH_LONG).show();
                            return false;
                        } else {
                            // Clearing the map removes both markers and any drawn route. The
                            // destination LatLng keeps its old value until the response replaces
                            // it.
                            if (mMap != null) {
                                mMap.clear();
                                btnDetailStep.setVisibility(View.GONE);
                            }

                            String apiKey = Containts.getApiKeyTextSearch();
                            String url = null;
                            try {
                                // URLEncoder turns spaces into plus signs, so "coffee shop" is
                                // sent as "coffee+shop". Every Java platform must provide UTF-8,
                                // so the catch is not expected to run.
                                url = new PlaceAPI().makeURLFromSearchText(URLEncoder.encode(destAddress.trim(), "utf-8"), apiKey);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            try {
                                // searchDestVolley only queues the request; its callback runs
                                // later on the main thread with the response.
                                searchDestVolley(url);
                            } catch (Exception e) {

                            }
                            // Clearing focus and hiding the keyboard uncovers the map for the
                            // markers that arrive with the response.
                            etDestAddress.clearFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(etDestAddress.getWindowToken(), 0);
                            return true;
                        }
                    }
                    return handled;
                }
            });

            // A tap on the destination field opens the autocomplete screen with the current text
            // and the autocomplete key. Its answer comes back under code 200 and goes through the
            // same destination search in onActivityResult.
            etDestAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = etDestAddress.getText().toString().trim();
                    Intent intent = new Intent(SearchTextLocationActivity.this, CompleteAddressActivity.class);
                    intent.putExtra("ADDRESS", text);
                    intent.putExtra("EXTRA_API_KEY", Containts.getApiKeyAutoTextSearch());
                    startActivityForResult(intent, 200);
                }
            });

            // Origin form of the tap handler; the autocomplete answer comes back under code 100.
            etOriginAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = etOriginAddress.getText().toString().trim();
                    Intent intent = new Intent(SearchTextLocationActivity.this, CompleteAddressActivity.class);
                    intent.putExtra("ADDRESS", text);
                    intent.putExtra("EXTRA_API_KEY", Containts.getApiKeyAutoTextSearch());
                    startActivityForResult(intent, 100);
                }
            });

            // Origin form of the search-key handler. It calls getSearchTextVolley, whose callback
            // fills origin and originAddress.
            etOriginAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String originAddress = etOriginAddress.getText().toString().trim();
                        if (originAddress.equals("")) {
                            Toast.makeText(SearchTextLocationActivity.this.getApplicationContext(), getResources().getString(R.string.enter_origin_address), Toast.LENGTH_LONG).show();
                            etOriginAddress.requestFocus();
                            return false;
                        }
                        ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
                        if (!connectionDetector.isConnected()) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_occured), Toast.LENGTH_LONG).show();
                            return false;
                        } else {
                            if (mMap != null) {
                                mMap.clear();
                                btnDetailStep.setVisibility(View.GONE);
                            }
                            String apiKey = Containts.getApiKeyTextSearch();
                            String url = null;
                            try {
                                url = new PlaceAPI().makeURLFromSearchText(URLEncoder.encode(originAddress.trim(), "utf-8"), apiKey);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            try {
                                getSearchTextVolley(url);
                            } catch (Exception e) {

                            }
                            etOriginAddress.clearFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(etOriginAddress.getWindowToken(), 0);
                            return true;
                        }
                    }
                    return handled;
                }
            });

            // Tapping the right-hand drawable of the origin field repeats the search-key steps.
            // Every path in the RIGHT case ends in return, so it never falls into default, and
            // taps on other drawables do nothing.
            etOriginAddress.setDrawableClickListener(new DrawableClickListener() {
                @Override
                public void onClick(DrawablePosition target) {
                    switch (target) {
                        case RIGHT:
                            String originAddress = etOriginAddress.getText().toString().trim();
                            if (originAddress.equals("")) {
                                Toast.makeText(SearchTextLocationActivity.this.getApplicationContext(), getResources().getString(R.string.enter_origin_address), Toast.LENGTH_LONG).show();
                                etOriginAddress.requestFocus();
                                return;
                            }
                            ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
                            if (!connectionDetector.isConnected()) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_occured), Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                if (mMap != null) {
                                    mMap.clear();
                                    btnDetailStep.setVisibility(View.GONE);
                                }
                                String apiKey = Containts.getApiKeyTextSearch();
                                String url = null;
                                try {
                                    url = new PlaceAPI().makeURLFromSearchText(URLEncoder.encode(originAddress.trim(), "utf-8"), apiKey);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    getSearchTextVolley(url);
                                } catch (Exception e) {

                                }
                                etOriginAddress.clearFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(etOriginAddress.getWindowToken(), 0);
                                return;
                            }
                        default:
                            break;
                    }
                }
            });

            // Same drawable handling for the destination field, ending in searchDestVolley.
            etDestAddress.setDrawableClickListener(new DrawableClickListener() {
                @Override
                public void onClick(DrawablePosition target) {
                    switch (target) {
                        case RIGHT:
                            String destAddress = etDestAddress.getText().toString().trim();
                            if (destAddress.equals("")) {
                                Toast.makeText(SearchTextLocationActivity.this.getApplicationContext(), getResources().getString(R.string.enter_address), Toast.LENGTH_LONG).show();
                                etDestAddress.requestFocus();
                                return;
                            }
                            ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
                            if (!connectionDetector.isConnected()) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_occured), Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                if (mMap != null) {
                                    mMap.clear();
                                    btnDetailStep.setVisibility(View.GONE);
                                }

                                String apiKey = Containts.getApiKeyTextSearch();
                                String url = null;
                                try {
                                    url = new PlaceAPI().makeURLFromSearchText(URLEncoder.encode(destAddress.trim(), "utf-8"), apiKey);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    searchDestVolley(url);
                                } catch (Exception e) {

                                }
                                etDestAddress.clearFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(etDestAddress.getWindowToken(), 0);
                                return;
                            }
                        default:
                            break;
                    }
                }
            });
        } else {
            // Without a connection none of the handlers above exist, so the fields and button stay
            // inert.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_occured), Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * Builds a Directions API query from two coordinates, with no key. For origin 10.5,106.7 and
     * destination 10.8,106.6 the parameters are
     * "origin=10.5,106.7&destination=10.8,106.6&sensor=false". The doubles use Java's default
     * formatting, so a coordinate such as 0.0001 appears as 1.0E-4.
     */
    private String getUrl(LatLng origin, LatLng dest) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + ","
                + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + ","
                + dest.longitude;

        // Sensor flag
        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?"
                + parameters;

        return url;
    }

    /**
     * Fetches the directions JSON for one origin and destination, hands the text to ParserTask for
     * drawing and saves the four values as a history row. The spinner shown here is hidden as soon
     * as a response or an error arrives.
     */
    public void getFetchURLVolley(String url, final LatLng origin, final LatLng destination, final String starAddress, final String destAddress) {

        llProgressLoading.setVisibility(View.VISIBLE);
        tvLoading.setText(getResources().getString(R.string.drawing_route));
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                llProgressLoading.setVisibility(View.GONE);
                // status is the shared activity field. When the body is not valid JSON, the
                // exception is logged and status keeps the value left by an earlier response.
                if (response != null) {
                    try {
                        if (!response.equals("")) {
                            JSONObject object = new JSONObject(response);
                            status = object.getString("status");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Any status other than OK stops here, for example NOT_FOUND or ZERO_RESULTS. The
                // user sees a toast, the detail button is hidden, and the route is neither drawn
                // nor saved.
                if (response != null && !response.equals("")) {
                    if (!status.equals("OK")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_find_route), Toast.LENGTH_LONG).show();
                        btnDetailStep.setVisibility(View.GONE);
                        return;
                    }
                } else {
                    if (response.equals("")) {
                        btnDetailStep.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_find_route), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // colorLine is set just before execute so this route is drawn red. The parse runs
                // on a background thread, and its drawing step can only run after this callback
                // returns, so the history insert below always happens before the line appears.
                ParserTask parserTask = new ParserTask();
                try {
                    colorLine = true;
                    // Start parsing the route JSON
                    // Invokes the "doInBackground()" method of the class ParserTask
                    parserTask.execute(response);
                } catch (Exception e) {

                }
                // The route is saved in the app's own database, which needs no storage permission.
                // All four values must be present. A route drawn without known addresses is not
                // recorded.
                if (starAddress != null && destAddress != null && origin != null && destination != null)
                    dbAdapter.insertHistory(starAddress, destAddress, String.valueOf(origin.latitude), String.valueOf(origin.longitude), String.valueOf(destination.latitude), String.valueOf(destination.longitude));
            }
        }, new Response.ErrorListener() {
            // A network or HTTP failure only hides the spinner; no message is shown, and the
            // detail button stays as searchTextRoute left it.
            @Override
            public void onErrorResponse(VolleyError error) {
                llProgressLoading.setVisibility(View.GONE);

            }
        });
        VolleySingleTon.getInstance().getRequestQueue().add(request);

    }

    /**
     * Replays a saved route: fetches its directions, places the end marker from the History entry
     * and draws the line through ParserTask. Unlike getFetchURLVolley it inserts no history row,
     * so replaying an entry does not add another one.
     */
    public void getURLVolleyHistory(String url, final History history) {
        llProgressLoading.setVisibility(View.VISIBLE);
        tvLoading.setText(getResources().getString(R.string.drawing_route));
        try {
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    llProgressLoading.setVisibility(View.GONE);
                    if (response != null) {
                        try {
                            if (!response.equals("")) {
                                JSONObject object = new JSONObject(response);
                                status = object.getString("status");

                                if (status.equals("OK")) {
                                    if (object.has("routes")) {
                                        JSONArray array = object.getJSONArray("routes");
                                        if (array.length() > 0) {
                                            JSONObject objectRoute = array.getJSONObject(0);
                                            if (objectRoute.has("legs")) {
                                                JSONArray arrayLegs = objectRoute.getJSONArray("legs");
                                                if (arrayLegs.length() > 0) {
                                                    JSONObject objectLegs = arrayLegs.getJSONObject(0);
                                                    if (objectLegs.has("end_address")) {
                                                        objectLegs.getString("end_address");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            llProgressLoading.setVisibility(View.GONE);
                        }
                    }

                    // Only ZERO_RESULTS stops the replay here; any other status goes on to place
                    // the end marker and start the parser.
                    if (response != null && !response.equals("")) {
                        if (status.equals("ZERO_RESULTS")) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_find_route), Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        if (response.equals("")) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_find_route), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    // The end marker uses the stored coordinates, not the response, so it appears
                    // even when the response holds no route. A missing end name is shown as "B".
                    LatLng endPosition = new LatLng(history.getEndLatitude(), history.getEndLongitude());
                    MarkerOptions end = new MarkerOptions();
                    end.position(endPosition);
                    end.snippet(endPosition.latitude + "," + endPosition.longitude);
                    end.title(history.getEndName() == null ? "B" : history.getEndName());
                    end.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.marker));
                    end.alpha(1.0f);
                    end.zIndex(20);
                    com.google.android.gms.maps.model.Marker marker = mMap.addMarker(end);
                    marker.showInfoWindow();
                    mMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(endPosition, 15));
                    // onActivityResult set colorLine to false before this request, so the route is
                    // drawn yellow unless another route request changes the field before drawing.
                    ParserTask parserTask = new ParserTask();
                    // Start parsing the route JSON
                    // Invokes the "doInBackground()" method of the class ParserTask
                    parserTask.execute(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    llProgressLoading.setVisibility(View.GONE);

                }
            });
            // The surrounding try covers only building and queueing the request; exceptions thrown
            // later inside the callbacks do not reach it.
            VolleySingleTon.getInstance().getRequestQueue().add(request);

        } catch (Exception e) {

        }
    }

    /**
     * Parses the directions JSON into route points and draws them on the map.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        /**
         * Runs off the main thread. It parses the text into a JSONObject, keeps that in jObject
         * for the detail button, and lets DataParser turn it into routes, each a list of maps
         * holding "lat" and "lng" strings. Any failure is logged and the empty list is returned,
         * which produces no line.
         */
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();

            try {
                // jObject is written here on the background thread and read by the button's click
                // handler on the main thread.
                SearchTextLocationActivity.this.jObject = new JSONObject(jsonData[0]);
                Log.d("ParserTask", jsonData[0].toString());
                DataParser parser = new DataParser();
                Log.d("ParserTask", parser.toString());

                // Starts parsing data
                routes = parser.parse(SearchTextLocationActivity.this.jObject);
                Log.d("ParserTask", "Executing routes");
                Log.d("ParserTask", routes.toString());

            } catch (Exception e) {
                Log.d("ParserTask", e.toString());
                e.printStackTrace();
            }
            return routes;
        }

        // Executes in UI thread, after the parsing process
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // lineOptions stays null when result is empty, and that null decides between drawing
            // and the log message at the end.
            ArrayList<LatLng> points;
            PolylineOptions lineOptions = null;

            // Traversing through all the routes
            for (int i = 0; i < result.size(); i++) {
                points = new ArrayList<LatLng>();
                // Each route gets fresh points and options. With two routes in result, the options
                // built for the second replace those of the first before drawing.
                lineOptions = new PolylineOptions();

                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    // DataParser stores the coordinates as strings, so they are converted here; a
                    // route of three point maps becomes a line with three vertices.
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }

                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                lineOptions.width(10.0f);
                // The width is in screen pixels. colorLine is read now, at drawing time, not when
                // the request was sent.
                lineOptions.color(colorLine ? Color.RED : Color.YELLOW);
                Log.d("onPostExecute", "onPostExecute lineoptions decoded");

            }

            // Drawing the last decoded route on the map
            if (lineOptions != null) {
                // Keeping the returned Polyline in line lets searchTextRoute and the history
                // replay remove it later.
                line = mMap.addPolyline(lineOptions);
            } else {
                Log.d("onPostExecute", "without Polylines drawn");
            }
            // The spinner is hidden again whether or not a line was drawn.
            llProgressLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the three screen results. Codes 100 and 200 carry an autocomplete address under
     * EXTRA_ADDRESS and run the same search as the search key; 400 carries a History entry to
     * redraw. A cancelled screen or missing data matches no branch and is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            etOriginAddress.setText(data.getStringExtra("EXTRA_ADDRESS"));
            String originAddress = etOriginAddress.getText().toString().trim();
            // Puts the cursor after the text. The trimmed length is never longer than the field
            // text, so the index stays in range.
            etOriginAddress.setSelection(originAddress.length());
            // A null extra leaves the field empty, because setText treats null as empty text, so
            // it is refused the same way as an empty field.
            if (originAddress.equals("")) {
                Toast.makeText(SearchTextLocationActivity.this.getApplicationContext(), getResources().getString(R.string.enter_origin_address), Toast.LENGTH_LONG).show();
                etOriginAddress.requestFocus();
                return;
            }
            ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
            if (!connectionDetector.isConnected()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_occured), Toast.LENGTH_LONG).show();
                return;
            } else {
                if (mMap != null) {
                    mMap.clear();
                    btnDetailStep.setVisibility(View.GONE);
                }
                String apiKey = Containts.getApiKeyTextSearch();
                String url = null;
                try {
                    url = new PlaceAPI().makeURLFromSearchText(URLEncoder.encode(originAddress.trim(), "utf-8"), apiKey);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    getSearchTextVolley(url);
                } catch (Exception e) {

                }
                etOriginAddress.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etOriginAddress.getWindowToken(), 0);
            }

        } else if (requestCode == 200 && resultCode == RESULT_OK && data != null) {
            etDestAddress.setText(data.getStringExtra("EXTRA_ADDRESS"));
            String destAddress = etDestAddress.getText().toString().trim();
            etDestAddress.setSelection(destAddress.length());
            if (destAddress.equals("")) {
                Toast.makeText(SearchTextLocationActivity.this.getApplicationContext(), getResources().getString(R.string.enter_address), Toast.LENGTH_LONG).show();
                etDestAddress.requestFocus();
                return;
            }
            ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
            if (!connectionDetector.isConnected()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_occured), Toast.LENGTH_LONG).show();
                return;
            } else {
                if (mMap != null) {
                    mMap.clear();
                    btnDetailStep.setVisibility(View.GONE);
                }
                String apiKey = Containts.getApiKeyTextSearch();
                String url = null;
                try {
                    url = new PlaceAPI().makeURLFromSearchText(URLEncoder.encode(destAddress.trim(), "utf-8"), apiKey);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    searchDestVolley(url);
                } catch (Exception e) {

                }
                etDestAddress.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etDestAddress.getWindowToken(), 0);
            }
        } else if (requestCode == 400 && resultCode == RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            // The entry arrives as a Serializable extra under EXTRA_HISTORY. Both endpoints are
            // read from it, and the route URL is built with the route key before the network
            // check.
            History history = (History) bundle.getSerializable("EXTRA_HISTORY");
            LatLng origin = new LatLng(history.getStartLatitude(), history.getStartLongitude());
            LatLng destination = new LatLng(history.getEndLatitude(), history.getEndLongitude());
            PlaceAPI placeAPI = new PlaceAPI();
            String apiKey = Containts.getApiKeyRouteTextSearch();
            String url = placeAPI.getUrlDrawRoute(origin, destination, apiKey);
            ConnectionDetector connectionDetector = new ConnectionDetector(this);
            // Offline, the toast is the only effect; the map keeps whatever it showed.
            if (!connectionDetector.isConnected()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_occured), Toast.LENGTH_LONG).show();
                return;
            }
            LatLng startPosition = new LatLng(origin.latitude, origin.longitude);

            MarkerOptions startMarker = new MarkerOptions();
            startMarker.position(startPosition);
            startMarker.snippet(origin.latitude + "," + origin.longitude);
            startMarker.title(history.getStartName() == null ? "A" : history.getStartName());
            startMarker.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(120.0f));
            startMarker.alpha(0.8f);
            startMarker.zIndex(20);
            // The origin and destination fields are not updated here, so a later text search pairs
            // with the last searched route, not with the replayed one.
            if (mMap != null) {
                mMap.clear();
                if (line != null) {
                    line.remove();
                }
                com.google.android.gms.maps.model.Marker marker = mMap.addMarker(startMarker);
                marker.showInfoWindow();
                try {
                    // colorLine must be false before the request so that ParserTask draws this
                    // route yellow.
                    colorLine = false;
                    getURLVolleyHistory(url, history);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Looks up the origin text through the text-search URL and places a marker for it. The
     * listener carries its own latitude, longtitude and status, fresh for each request, so a
     * response that fails to parse leaves status empty and ends in the error toast.
     */
    private void getSearchTextVolley(String url) {
        llProgressLoading.setVisibility(View.VISIBLE);
        tvLoading.setText(getResources().getString(R.string.searching_location));
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            private double latitude = 0;
            private double longtitude = 0;
            String status = "";

            @Override
            public void onResponse(String response) {
                llProgressLoading.setVisibility(View.GONE);
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        status = object.getString("status");
                        if (status.equals("OK")) {
                            // With five results only index 0 is read. With none, status OK still
                            // leaves the coordinates at 0, and the marker is placed there.
                            JSONArray array = object.getJSONArray("results");

                            // Only the first result, the most relevant one, gives the address
                            // and coordinates.
                            for (int i = 0; i < Math.min(array.length(), 1); i++) {
                                JSONObject result = array.getJSONObject(i);
                                if (result.has("formatted_address")) {
                                    originAddress = result.getString("formatted_address");
                                }
                                if (result.has("geometry")) {
                                    JSONObject objGeometry = result.getJSONObject("geometry");

                                    if (objGeometry.has("location")) {
                                        JSONObject objLocation = objGeometry.getJSONObject("location");
                                        latitude = objLocation.getDouble("lat");
                                        longtitude = objLocation.getDouble("lng");


                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
                try {
                    if (status.equals("OK")) {
                        // The marker takes originAddress even when this result had no
                        // formatted_address, in which case the title is the previous origin text.
                        getCurrentLocation(latitude, longtitude, originAddress);
                        // origin is stored before the check so that a destination search finishing
                        // later can pair with it.
                        origin = new LatLng(latitude, longtitude);
                        // With no destination yet, focus moves to the destination field, and the
                        // route is requested once that search completes.
                        if (destination != null)
                            searchTextRoute(origin, destination, originAddress, destAddress);
                        else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_dest_address), Toast.LENGTH_LONG).show();
                            etDestAddress.requestFocus();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_search_address), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only hides the spinner; origin keeps its previous value.
                llProgressLoading.setVisibility(View.GONE);

            }
        });
        VolleySingleTon.getInstance().getRequestQueue().add(request);

    }

    /**
     * Rebuilds the map for one route. It clears everything, places the start marker with snippet
     * "A" and the end marker with snippet "B" and the resource icon, shows the detail button and
     * requests the directions through getFetchURLVolley. It is called from whichever search
     * callback finds the other end already known, and mMap must be non-null.
     */
    public void searchTextRoute(LatLng origin, LatLng destination, String originAddress, String destAddress) {
        ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
        if (!connectionDetector.isConnected()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_occured), Toast.LENGTH_LONG).show();
            return;
        } else {
            // The stored polyline is removed first. The clear that follows removes all markers and
            // shapes in either branch, and both branches then add the same start marker.
            if (line != null) {
                line.remove();
                mMap.clear();
                LatLng startPosition = new LatLng(origin.latitude, origin.longitude);

                MarkerOptions startMarker = new MarkerOptions();
                startMarker.position(startPosition);
                startMarker.snippet("A");
                startMarker.title(originAddress);
                startMarker.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(120.0f));
                startMarker.alpha(0.8f);
                startMarker.zIndex(20);
                com.google.android.gms.maps.model.Marker marker = mMap.addMarker(startMarker);
                marker.showInfoWindow();
            } else {
                mMap.clear();
                LatLng startPosition = new LatLng(origin.latitude, origin.longitude);

                MarkerOptions startMarker = new MarkerOptions();
                startMarker.position(startPosition);
                startMarker.snippet("A");
                startMarker.title(originAddress);
                startMarker.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(120.0f));
                startMarker.alpha(0.8f);
                startMarker.zIndex(20);
                com.google.android.gms.maps.model.Marker marker = mMap.addMarker(startMarker);
                marker.showInfoWindow();
            }

            // The button is shown before the directions response arrives. The previous route is
            // dropped and its click is guarded by jObject != null, so an early tap does nothing.
            jObject = null;
            btnDetailStep.setVisibility(View.VISIBLE);
            MarkerOptions endMarker = new MarkerOptions();
            endMarker.position(destination);
            endMarker.snippet("B");
            endMarker.title(destAddress);
            endMarker.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.marker));
            endMarker.alpha(0.8f);
            endMarker.zIndex(20);
            com.google.android.gms.maps.model.Marker marker = mMap.addMarker(endMarker);
            marker.showInfoWindow();

            // The route URL uses the key from getApiKeyRouteTextSearch, not the text-search key
            // getter.
            PlaceAPI placeAPI = new PlaceAPI();
            String apiKey = Containts.getApiKeyRouteTextSearch();
            String url = placeAPI.getUrlDrawRoute(origin, destination, apiKey);
            Log.d("onMapClick", url.toString());
            // The request is only queued here. The camera moves below run before any response, so
            // the view centres on the start while the route loads.
            getFetchURLVolley(url, origin, destination, originAddress, destAddress);

            // moveCamera jumps to the start at the current zoom, and animateCamera then zooms to
            // 14 from there.
            mMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(origin));
            mMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(14.0f));
            mMap.getUiSettings().setZoomControlsEnabled(true);

        }
    }

    /**
     * Destination form of getSearchTextVolley. Its callback fills destination and destAddress from
     * the first result and requests a route when an origin is already known.
     */
    public void searchDestVolley(String url) {
        llProgressLoading.setVisibility(View.VISIBLE);
        tvLoading.setText(getResources().getString(R.string.searching_location));
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            String status = "";
            private double latitude;
            private double longtitude;

            @Override
            public void onResponse(String response) {
                llProgressLoading.setVisibility(View.GONE);
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        status = object.getString("status");
                        if (status.equals("OK")) {
                            // As in the origin search, five results mean only index 0 is read, and
                            // an OK status with no location leaves the coordinates at 0.
                            JSONArray array = object.getJSONArray("results");

                            // As with the origin search, the first result in the array decides
                            // destAddress and the coordinates.
                            for (int i = 0; i < Math.min(array.length(), 1); i++) {
                                JSONObject result = array.getJSONObject(i);
                                if (result.has("formatted_address")) {
                                    destAddress = result.getString("formatted_address");
                                }
                                if (result.has("geometry")) {
                                    JSONObject objGeometry = result.getJSONObject("geometry");

                                    if (objGeometry.has("location")) {
                                        JSONObject objLocation = objGeometry.getJSONObject("location");
                                        latitude = objLocation.getDouble("lat");
                                        longtitude = objLocation.getDouble("lng");
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    // This block sits inside the response check, so a null response shows no toast
                    // at all.
                    try {
                        if (status.equals("OK")) {
                            getCurrentLocation(latitude, longtitude, destAddress);
                            destination = new LatLng(latitude, longtitude);
                            if (origin != null)
                                searchTextRoute(origin, destination, originAddress, destAddress);
                            else {
                                // Without an origin the user is only told to enter one; unlike the
                                // origin search, focus is not moved.
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_origin_address), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_search_address), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only hides the spinner; destination keeps its previous value.
                llProgressLoading.setVisibility(View.GONE);

            }
        });
        VolleySingleTon.getInstance().getRequestQueue().add(request);

    }

    /**
     * Receives the fused updates requested in onConnected. The body is empty, so they move neither
     * a marker nor the camera.
     */
    @Override
    public void onLocationChanged(Location location) {
    }



    /**
     * Once connected, requests updates every second at balanced power. The permission is checked
     * again because requestLocationUpdates throws a SecurityException without it; if it is
     * missing, no updates are requested.
     */
    @Override
    public void onConnected(Bundle bundle) {

        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        if (androidx.core.content.ContextCompat
                .checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);

        }

    }

    /**
     * The location updates asked for in onConnected are removed when the screen closes.
     */
    @Override
    protected void onDestroy() {
        // super.onDestroy runs first. If onMapReady never ran, mGoogleApiClient is null, and that
        // null is what Utils receives.
        super.onDestroy();
        Utils.stopLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * A failed connection is ignored, so no updates arrive and nothing on the screen changes.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Sends each permission answer to the step that was waiting for it. A grant returns early. A
     * refusal of any of the three known requests breaks out to the toast at the end, and an
     * unknown code returns with no message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (androidx.core.content.ContextCompat
                            .checkSelfPermission(this,
                                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                        // Runs the map setup that onCreate skipped; onMapReady then checks the
                        // permission again and finds it granted.
                        setUpMapIfNeeded();
                    }
                    return;
                }
                break;

            case REQUEST_PERMISSION_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (androidx.core.content.ContextCompat
                            .checkSelfPermission(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // Saves the current route only when both coordinates and both addresses
                        // are non-null, using the values left by the last two searches.
                        if (origin != null && destination != null) {
                            if (originAddress != null && destAddress != null) {

                                dbAdapter.insertHistory(originAddress, destAddress, String.valueOf(origin.latitude), String.valueOf(origin.longitude), String.valueOf(destination.latitude), String.valueOf(destination.longitude));
                            }

                        }
                    }
                    return;
                }
                break;

            case REQUEST_PERMISSION_READ_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (androidx.core.content.ContextCompat
                            .checkSelfPermission(this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // Opens the history screen under code 400, the same way as the menu item.
                        Intent myHistoryDirectionActivity = new Intent(SearchTextLocationActivity.this, HistoryMyLocationActivity.class);
                        startActivityForResult(myHistoryDirectionActivity, 400);
                    }
                    return;
                }
                break;

            // Codes this screen never requested return here without a toast.
            default:
                return;
        }

        // One of the known requests was denied
        Toast.makeText(SearchTextLocationActivity.this, getResources().getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
    }
}

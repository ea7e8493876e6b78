/*
 * Runs a map screen that finds the device position, searches for nearby places of one chosen type
 * and draws a route to a tapped place. Startup goes from the permission check to the map fragment,
 * then onMapReady, the location client and the first fused fix. That fix sets latitude and
 * longtitude, and a reverse-geocode request then pins the green current-position marker. A search
 * builds a places URL from that centre, a typed radius and the type's sign, and the results fill
 * the shared places list and map markers. Tapping a marker fetches a route, which ParserTask turns
 * into the red polyline kept in line.
 */
package info.zalritra.lbgooglemap;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import info.zalritra.lbgooglemap.activities.MainStreetViewActivity;
import info.zalritra.lbgooglemap.entity.Place;
import info.zalritra.lbgooglemap.entity.TypeMap;
import info.zalritra.lbgooglemap.ultis.Containts;
import info.zalritra.lbgooglemap.ultis.DataParser;
import info.zalritra.lbgooglemap.ultis.PlaceAPI;
import info.zalritra.lbgooglemap.ultis.Utils;
import info.zalritra.lbgooglemap.ultis.VolleySingleTon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, editor, map-ready, location-client and location listener, so every
 * callback below shares this activity's fields instead of separate objects.
 */
public class SearchPlaceActivity extends AppCompatActivity implements View.OnClickListener,
                                                            TextView.OnEditorActionListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Stays null until onMapReady, so the handlers that touch the map check it first or rely on
     * being reached only after the map exists.
     */
    private GoogleMap                           mMap;
    private EditText                            etRadius;
    private ImageButton                         btnSearch;
    /**
     * Holds the results of the latest places search. It is cleared at the start of each search and
     * read by the near-places button and the info-window click lookup.
     */
    private ArrayList<Place>                    places;
    /**
     * Counts down three seconds of loading overlay at start-up; onFinish sets it back to null.
     */
    private CountDownTimer                      waitTimer;
    /**
     * Keeps the last places-search URL built by either search path.
     */
    private String                              url = null;
    /**
     * Comes from the launching intent's TYPE_MAP extra; its sign picks the place type for searches
     * and its name becomes the toolbar title.
     */
    TypeMap                                     typeMap = null;
    private GPSTracker                          gpsTracker;
    /**
     * Centre of every search and origin of the current marker. onMapReady sets them from
     * GPSTracker or to 0, and the first fused fix in onLocationChanged overwrites them.
     */
    private double                              latitude  = 0,
                                                longtitude = 0;
    private ArrayList<TypeMap>                  typeMaps;
    private Button                              btnTypeMap;
    private MenuItem                            menuTraffic;
    /**
     * Tracks whether the traffic layer is on, so the traffic menu item can toggle it and swap its
     * icon.
     */
    private boolean                             isTraffic;
    private SharedPreferences                   sharedPreferences;
    private SharedPreferences.Editor            editor;
    /**
     * Copies of the first fused fix, written alongside latitude and longtitude in
     * onLocationChanged.
     */
    private double                              currentLatitude  = 0,
                                                currentLongtitude = 0;
    /**
     * Marker for the device position. Marker and info-window clicks compare against it to tell the
     * origin apart from place markers.
     */
    private Marker                              currentMarker;
    private Button                              btnNearListPlace;
    /**
     * Launch counter read from and written to preferences under KEY_RATE, used to decide when the
     * rating dialog appears.
     */
    private int                                 index = 0;
    private final String                        KEY_RATE = "key_rate";
    /**
     * Options for the route polyline; ParserTask resets it before each parse so a route-less
     * response leaves it null.
     */
    private PolylineOptions                     lineOptions = null;
    /**
     * The route currently drawn; it is removed on the next marker click before a new route is
     * requested.
     */
    private Polyline                            line;
    private LinearLayout                        llShowAddress, llProgessLoading;
    private ImageView                           imgClose;
    private TextView                            tvShowAddress, tvLoading;
    /**
     * True until the first location fix arrives; onLocationChanged clears it so only that one fix
     * recentres the search and triggers reverse geocoding.
     */
    private boolean isLoadingLocation = true;
    /**
     * Street address shown as the current marker's snippet. It persists between geocode responses
     * and is only replaced when a response carries a formatted_address.
     */
    private String address;
    /**
     * Snippet of the last tapped place marker, shown in the address panel.
     */
    private String                              voiceAddress = "";
    /**
     * Destination of the last route request; both the navigation button and the street-view image
     * read it and do nothing useful while it is null.
     */
    private LatLng                              voiceDest;
    private Button                              btnVoice;
    private ImageView                           imgStreetView;
    Location                                    mLastLocation;
    private GoogleApiClient                     mGoogleApiClient;
    /**
     * Status string of the last route response. It stays unchanged when a response body can't be
     * parsed, so the ZERO_RESULTS check then sees the previous value.
     */
    String                                      status = "";
    private Toolbar toolbar;
    /**
     * Built in onConnected with a one-second interval; only the first resulting fix is used before
     * updates are removed.
     */
    protected LocationRequest                   mLocationRequest;


    private SettingsClient                      mSettingsClient;
    private LocationSettingsRequest             mLocationSettingsRequest;
    /**
     * Request code handed to the location-settings resolution dialog, so its result can be matched
     * to that prompt.
     */
    private final int                           REQUEST_CHECK_SETTINGS = 214;

    /**
     * Request code shared by both permission paths and checked in onRequestPermissionsResult.
     */
    public static final int    MY_PERMISSIONS_REQUEST_LOCATION = 99;

    /**
     * Adds five map-type entries whose item ids 0 to 4 are the keys choiceMenuItem switches on, so
     * ids and switch cases must change together.
     */
    private void createMenu(Menu menu){
        menu.add(0, 0, 0, "MAP NORMAL");
        menu.add(0, 1, 1, "MAP HYBRID");
        menu.add(0, 2, 2, "MAP SATELLITE");
        menu.add(0, 3, 3, "MAP TERRAIN");
        menu.add(0, 4, 4, "MAP NONE");

    }

    // Map types: 0 none, 1 normal, 2 satellite, 3 terrain, 4 hybrid
    private boolean choiceMenuItem(MenuItem item){
        // Item ids map in menu order: 0 normal, 1 hybrid, 2 satellite, 3 terrain, 4 none. Any
        // other id falls through and the method still reports the item as handled.
        switch (item.getItemId()){
            case 0:
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case 1:
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case 2:
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case 3:
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

                break;
            case 4:
                mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                break;
        }
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every context item is reported as handled because choiceMenuItem always returns true.
        return choiceMenuItem(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The base context menu entries come first, and the five map-type entries are appended
        // after them.
        createMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The traffic item is kept so onOptionsItemSelected can swap its icon when traffic is
        // toggled.
        getMenuInflater().inflate(R.menu.menu_near_me_traffic, menu);
        menuTraffic = menu.findItem(R.id.action_traffic);
        return true;
    }
    /**
     * Reverse-geocodes the position into a street address and then pins the current-position
     * marker. The marker is placed at latitude and longtitude, not at the coordinates in the URL,
     * so those fields must already hold the fix before this runs.
     */
    private void getGeoVolley(String url){
        llProgessLoading.setVisibility(View.VISIBLE);
        tvLoading.setText(getResources().getString(R.string.searching_location));
        StringRequest request = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                llProgessLoading.setVisibility(View.GONE);
                try {
                    // Only an OK status with at least one result can replace address, and the
                    // first result's formatted_address is taken. A malformed body is caught and
                    // logged, and the marker is still added.
                    if(response != null){
                        JSONObject jsonObject = new JSONObject(response);
                        String mStatus = jsonObject.getString("status");
                        if(mStatus.equals("OK")){
                            JSONArray results = jsonObject.getJSONArray("results");
                            if(results.length() > 0){
                                JSONObject firstObj = results.getJSONObject(0);
                                if(firstObj.has("formatted_address")){
                                    address = firstObj.getString("formatted_address");
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Falls back to the localized current-location label when no lookup has ever
                // produced an address, for example on the first run with a ZERO_RESULTS status.
                if(address == null){
                    address = getResources().getString(R.string.curent_my_location);
                }
                LatLng currentLocation = new LatLng(latitude, longtitude);
                MarkerOptions options = new MarkerOptions();
                options.position(currentLocation);
                options.title(getResources().getString(R.string.current_location));
                options.snippet(address);
                // A hue of 120 gives the green default pin, while place markers use the drawable
                // marker resource instead.
                options.icon(BitmapDescriptorFactory.defaultMarker(120.0f));
                options.alpha(0.8f);
                // z-index 20 keeps the current-position marker drawn above the place markers,
                // which use 0.9.
                options.zIndex(20);

                Marker marker = mMap.addMarker(options);
                if(marker != null){
                    currentMarker = marker;
                }
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 15.0f));
                // Forces hybrid view after the first fix, whatever type the user picked before the
                // response arrived.
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                marker.showInfoWindow();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only hides the overlay, so no current-position marker is placed
                // and address is left unchanged.
                llProgessLoading.setVisibility(View.GONE);
            }
        });
        // Volley delivers both listeners on the main thread, which is why they can touch views
        // directly.
        VolleySingleTon.getInstance().getRequestQueue().add(request);

    }
    /**
     * Wires the search controls and dialogs. It must run after onCreate has looked up imgClose,
     * llShowAddress and llProgessLoading, because listeners set here use them.
     */
    private void initView(){
        Bundle extra = getIntent().getExtras();
        if(extra != null){
            // The title is set only when extras exist; a launch without extras leaves typeMap
            // null, and the search paths read typeMap.getSign().
            typeMap = (TypeMap) extra.getSerializable("TYPE_MAP");
            getSupportActionBar().setTitle(typeMap.getName());
        }
        etRadius = (EditText) findViewById(R.id.etRadius);
        btnSearch = (ImageButton) findViewById(R.id.btnSearch);
        btnTypeMap = (Button) findViewById(R.id.btnTypeMap);
        btnVoice = (Button) findViewById(R.id.btn_voice);
        btnVoice.setVisibility(View.GONE);
        // Closing the address panel also hides the navigation button, since the two are shown
        // together on a marker click.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llShowAddress.setVisibility(View.GONE);
                btnVoice.setVisibility(View.GONE);
            }
        });

        btnNearListPlace = (Button) findViewById(R.id.btnNearPlace);
        // places is assigned twice in this method, so only the list from the second assignment is
        // used afterwards.
        places = new ArrayList<>();
        btnSearch.setOnClickListener(this);
        btnVoice.setOnClickListener(this);
        etRadius.setOnEditorActionListener(this);
        btnNearListPlace.setOnClickListener(this);
        places = new ArrayList<>();
        // Private preferences file holding only the launch counter used for the rating prompt.
        sharedPreferences = getSharedPreferences("PREF_LOCATION_MAPS", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // The prompt appears once, on the third run: stored 0 becomes 1, then 1 becomes 2, and at
        // 2 the value is written as 3 and the dialog shows. From 3 on, neither branch matches and
        // the counter stops.
        index = sharedPreferences.getInt(KEY_RATE, 0);
        if(index < 2){
            index++;
            editor.putInt(KEY_RATE, index);
            editor.commit();
        }
        else if(index == 2){
            index ++;
            editor.putInt(KEY_RATE, index);
            editor.commit();
            showDialogRateApp(this);
        }
        btnTypeMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds a map-type picker from a custom layout instead of the context menu; each
                // option sets the type and dismisses the dialog.
                View layout = getLayoutInflater().inflate(R.layout.custom_dialog_type, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(SearchPlaceActivity.this);
                builder.setView(layout);
                final AlertDialog dialog = builder.create();
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                Rect displayRectangle = new Rect();

                Window window = getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

                // Stretches the dialog to 90% of the visible frame width, for example 972 px on a
                // 1080 px wide screen.
                layout.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
                TextView tvNormal = (TextView) layout.findViewById(R.id.tv_normal);
                TextView tvHybrid = (TextView) layout.findViewById(R.id.tv_hydrid);
                TextView tvSatellite = (TextView) layout.findViewById(R.id.tv_satelite);
                TextView tvTerrain = (TextView) layout.findViewById(R.id.tv_terrain);
                TextView tvCancel = (TextView) layout.findViewById(R.id.tv_cancel);
                // Without a map, no listeners are attached and the dialog never shows, so the
                // button does nothing before onMapReady.
                if(mMap != null){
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
            }
        });
    }
    /**
     * Re-adds the current-position marker after a search clears the map. Its title is the raw
     * coordinates, so a centre of 21.03, 105.85 gives the title "21.03,105.85", and its snippet is
     * the last geocoded address.
     */
    private void setUpMap(){
        LatLng currentLocation = new LatLng(latitude, longtitude);
        MarkerOptions options = new MarkerOptions();
        options.position(currentLocation);
        options.title(latitude+","+longtitude);
        options.snippet(address);
        options.icon(BitmapDescriptorFactory.defaultMarker(120.0f));
        options.alpha(0.8f);
        options.zIndex(20);
        Marker marker = mMap.addMarker(options);
        if(marker != null){
            // currentMarker is replaced with the new marker because mMap.clear() removed the old
            // one, and click handlers compare against the live instance.
            currentMarker = marker;
        }
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 15.0f));
        marker.showInfoWindow();
    }


    /**
     * Loads the map asynchronously; onMapReady runs once the map is available, which is why the
     * map is only touched after it.
     */
    private void setUpMapIfNeeded() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }
    /**
     * Shown when a search is started with an empty radius field.
     */
    private void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.enter_search_near));
        builder.setTitle(getResources().getString(R.string.title_dialog_search_near))
                .setCancelable(true)
                .setNegativeButton(getResources().getString(R.string.dialog_ok), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Offers a rating dialog whose positive button opens the app's store page through a market:
     * URI.
     */
    private void showDialogRateApp(final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle((CharSequence)null)
                .setView(LayoutInflater.from(context).inflate(R.layout.dialog_rate_app, null))
                .setPositiveButton(getResources().getString(R.string.rate_app), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String appPackageName = getPackageName();
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + appPackageName));
                            // The flags open the store in a separate task and keep it out of the
                            // back stack, so returning leaves the user on this screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            Toast.makeText(getApplicationContext(), "Google play is not avaiable",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null);

        builder.create().show();
    }

    /**
     * Handles search, the near-places list and navigation; the three cases share no state apart
     * from places and voiceDest.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnSearch:
                // An empty radius stops the search before the map is cleared, so existing markers
                // and results stay on screen.
                if(etRadius.getText().toString().equals("")){
                    showDialog();
                    return;
                }
                if(mMap != null){
                    // Clearing the map removes the route and all markers, so setUpMap must re-add
                    // the current marker before new results arrive.
                    mMap.clear();
                    places.clear();
                    setUpMap();
                    btnVoice.setVisibility(View.GONE);
                    llShowAddress.setVisibility(View.GONE);
                    double radius;
                    // The place type comes from the type chosen when the screen was launched.
                    String reqType = typeMap.getSign();
                    String apiKey = Containts.getApiKey();
                    GooglePlaces googlePlaces = new GooglePlaces();
                    if(etRadius.getText().toString().equals(""))
                        radius = 0;
                    else
                        radius = Double.parseDouble(etRadius.getText().toString());
                    // The search is centred on latitude and longtitude, which still hold 0 until
                    // either GPSTracker or the first fix has set them.
                    url = googlePlaces.makeUrl(latitude, longtitude, radius, reqType,
                            apiKey);
                    ConnectionDetector connectionDetector = new ConnectionDetector(this);
                    // Offline searches show a toast, but by then the map and places have already
                    // been cleared.
                    if(connectionDetector.isConnected()) {
                        try {
                            getPlaceVolley(url);
                            etRadius.clearFocus();
                            // Hides the keyboard after the request is queued, so results are not
                            // covered.
                            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            im.hideSoftInputFromWindow(etRadius.getWindowToken(), 0);
                        } catch (Exception e) {
                        }
                    }else {
                        Toast.makeText(this, getResources().getString(R.string.network_occured),
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.btnNearPlace:
                // The list screen opens only after a search has filled places; otherwise a toast
                // asks the user to search first.
                if(places.size() > 0){
                    Intent intent = new Intent(this, ListNearPlacesActivity.class);
                    Bundle bundle = new Bundle();
                    // The places list goes under PLACE and the centre as "lat,lng" under LOCATION,
                    // both inside a bundle stored as EXTRA_PLACES.
                    bundle.putSerializable("PLACE", places);
                    bundle.putString("LOCATION", latitude+","+longtitude);
                    intent.putExtra("EXTRA_PLACES", bundle);
                    startActivity(intent);
                }else{
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_search_place),
                            Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.btn_voice:
                if(voiceDest != null){
                    // Builds a turn-by-turn navigation URI to the last route destination, such as
                    // google.navigation:q=21.0,105.8.
                    Uri gmmIntentUri = Uri.parse("google.navigation:q="+voiceDest.latitude+","+voiceDest.longitude);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    // Restricting the intent to the Maps package and checking resolveActivity
                    // avoids an ActivityNotFoundException when that app is absent.
                    if(mapIntent.resolveActivity(getPackageManager()) != null){
                        startActivity(mapIntent);
                    }else{
                        Toast.makeText(getApplicationContext(), "No support google maps",
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Simply forwards to getAddressLocation, so both names start the same reverse-geocoding
     * request.
     */
    public void getCurrentLocation(double latitude, double longtitude){
        getAddressLocation(latitude, longtitude);
    }

    /**
     * Checks connectivity, builds a geocoding URL for the given coordinates and starts
     * getGeoVolley. When offline it shows a toast and no current marker is placed.
     */
    public void getAddressLocation(double latitude, double longtitude){
        ConnectionDetector connectionDetector = new ConnectionDetector(this);
        if(!connectionDetector.isConnected()){
            Toast.makeText(this, getResources().getString(R.string.network_occured), Toast.LENGTH_LONG).show();
            return;
        }
        // Geocoding uses the key from getApiKeyRouteTextSearch, not the key used for place and
        // route requests.
        String apiKey = Containts.getApiKeyRouteTextSearch();
        PlaceAPI api = new PlaceAPI();
        String urlGeo = api.makeURLGeoLocation(latitude, longtitude, apiKey);
        getGeoVolley(urlGeo);
    }
    /**
     * Runs a places request. Each result becomes both a Place in places and a marker on the map,
     * so list and map stay in the same order.
     */
    public void getPlaceVolley(String url){
        llProgessLoading.setVisibility(View.VISIBLE);
        tvLoading.setText(getResources().getString(R.string.loading));
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                llProgessLoading.setVisibility(View.GONE);
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A body without a results array throws here, so no places are added;
                        // results parsed before any later failure stay in the list and on the map.
                        JSONArray array = jsonObject.getJSONArray("results");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // geometry and location are read as strings and re-parsed into
                            // objects, so they must be JSON objects in the response.
                            JSONObject geometry = new JSONObject(object.getString("geometry"));
                            JSONObject location = new JSONObject(geometry.getString("location"));
                            double lat = location.getDouble("lat");
                            double lng = location.getDouble("lng");
                            Place place = new Place();
                            place.setLatitude(lat);
                            place.setLongtitude(lng);
                            place.setName(object.getString("name"));
                            place.setVicinity(object.getString("vicinity"));
                            place.setPlaceID(object.getString("place_id"));
                            // Places are only added, never deduplicated, so the list relies on the
                            // clear done before each search.
                            places.add(place);
                            LatLng latLng = new LatLng(place.getLatitude(), place.getLongtitude());
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(latLng);
                            markerOptions.title(place.getName());
                            markerOptions.snippet(place.getVicinity());
                            // The marker title is the place name, which onInfoWindowClick later
                            // uses to find the matching Place.
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
                            markerOptions.zIndex(0.9f);
                            markerOptions.alpha(40.0f);
                            mMap.addMarker(markerOptions);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                etRadius.clearFocus();
                etRadius.setEnabled(false);
                etRadius.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                llProgessLoading.setVisibility(View.GONE);
            }
        });
        VolleySingleTon.getInstance().getRequestQueue().add(request);
    }

    /**
     * Mirrors the search button for the keyboard's search action. It returns true when the action
     * is consumed, and false for other actions, an empty radius or no network.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled; enter or done from the keyboard fall through to
        // return false.
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            if(etRadius.getText().toString().equals("")){
                showDialog();
                // Returning false after the empty-radius dialog lets the editor's default handling
                // continue.
                return false;
            }
            if(mMap != null){
                places.clear();
                mMap.clear();
                setUpMap();
                btnVoice.setVisibility(View.GONE);
                llShowAddress.setVisibility(View.GONE);
                double radius;
                String resType = typeMap.getSign();
                String apiKey = Containts.getApiKey();
                GooglePlaces googlePlaces = new GooglePlaces();
                if(etRadius.getText().toString().equals(""))
                    radius = 0;
                else
                    radius = Double.parseDouble(etRadius.getText().toString());
                url = googlePlaces.makeUrl(latitude, longtitude, radius, resType,
                        apiKey);
                ConnectionDetector connectionDetector = new ConnectionDetector(this);
                if(connectionDetector.isConnected()){
                    try{
                        getPlaceVolley(url);
                        etRadius.clearFocus();
                        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(etRadius.getWindowToken(), 0);
                    }catch (Exception e){}
                }else{
                    Toast.makeText(this, getResources().getString(R.string.network_occured), Toast.LENGTH_LONG).show();
                    // Unlike the button path, going offline here reports the action as not
                    // handled.
                    return false;
                }
            }
            // Also reached when the map is not ready yet, so the action counts as handled even
            // though nothing was searched.
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be looked up before initView and before the map is requested, because
        // listeners and callbacks use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_place_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imgStreetView = (ImageView) findViewById(R.id.img_street_view);
        imgStreetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(voiceDest != null){
                    Intent intent = new Intent(SearchPlaceActivity.this, MainStreetViewActivity.class);
                    intent.putExtra("LATITUDE", voiceDest.latitude);
                    intent.putExtra("LONGITUDE", voiceDest.longitude);
                    startActivity(intent);
                }else{
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_dest_address)
                    , Toast.LENGTH_LONG).show();
                }

            }
        });
        tvShowAddress = (TextView) findViewById(R.id.tv_show_address);
        llProgessLoading = (LinearLayout) findViewById(R.id.ll_progress_loading);
        llShowAddress = (LinearLayout) findViewById(R.id.ll_show_address);
        llShowAddress.setVisibility(View.GONE);
        imgClose = (ImageView) findViewById(R.id.img_close);
        tvLoading = (TextView) findViewById(R.id.tv_loading);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On Android 6.0 and later the map is only loaded once fine location is granted; otherwise
        // onRequestPermissionsResult loads it after the user answers.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if(checkLocationPermission()){
                setUpMapIfNeeded();
            }
        }else {
            setUpMapIfNeeded();
        }
        // Shows the loading overlay for about three seconds, with ticks near 0, 1 and 2 seconds
        // keeping it visible, and then hides it.
        waitTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                llProgessLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                llProgessLoading.setVisibility(View.GONE);
                // Cancelling inside onFinish and clearing the field drops the finished timer.
                if(waitTimer != null){
                    try {
                        waitTimer.cancel();
                        waitTimer = null;
                    }
                    catch (Exception e){

                    }
                }
            }
        };
        waitTimer.start();
        // initView runs last, after imgClose and the panels exist, because it attaches listeners
        // to them.
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_traffic:
                // isTraffic flips even when the map is null, so the icon and flag can disagree
                // with the map until the next toggle.
                if(!isTraffic){
                    menuTraffic.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_undo_variant_white_24dp));
                    if(mMap != null){
                        mMap.setTrafficEnabled(true);
                    }
                    isTraffic = true;
                }else{
                    isTraffic = false;
                    menuTraffic.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_traffic_light_white_24dp));
                    if(mMap != null){
                        mMap.setTrafficEnabled(false);
                    }
                }
                return true;
        }
        return false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Both branches do the same work; on versions below Android 6.0 the permission is granted
        // at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkLocationPermission()) {
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                // The centre is reset to 0 and only refilled when the tracker reports a location,
                // so a missing fix leaves the search centre at 0,0 until onLocationChanged.
                gpsTracker = new GPSTracker(this);
                latitude = 0;
                longtitude = 0;
                // With no location available, checks the device settings against a high-accuracy
                // request, and setAlwaysShow keeps the system prompt from offering a never option.
                if(!gpsTracker.canGetLocation()){
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
                    LocationRequest request = new LocationRequest();
                    request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    builder.addLocationRequest(request);
                    builder.setAlwaysShow(true);
                    mLocationSettingsRequest = builder.build();
                    mSettingsClient = LocationServices.getSettingsClient(this);
                    Task<LocationSettingsResponse> task
                            = mSettingsClient.checkLocationSettings(mLocationSettingsRequest);
                    task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                        @Override
                        public void onSuccess(LocationSettingsResponse response) {
                        }
                    });
                    task.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // The failure is cast to ApiException without checking its type before
                            // reading the status code.
                            int statusCode = ((ApiException) e).getStatusCode();
                            String errorMsg;
                            switch (statusCode) {
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    errorMsg = "Unable to execute request.";
                                    try {
                                        // Ask the user to change the location settings
                                        ResolvableApiException rae = (ResolvableApiException) e;
                                        // Opens the system dialog that lets the user enable
                                        // location; its result comes back with
                                        // REQUEST_CHECK_SETTINGS.
                                        rae.startResolutionForResult(SearchPlaceActivity.this,
                                                REQUEST_CHECK_SETTINGS);
                                        return;
                                    } catch (IntentSender.SendIntentException sie) {
                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    errorMsg = "Location settings are inadequate, and cannot be fixed here. Fix in Settings.";
                                    break;
                                // Status codes other than the two handled ones return without
                                // logging.
                                default:
                                    return;
                            }

                            Log.e("GPS", errorMsg);
                        }
                    });
                    task.addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            Log.e("GPS", "checkLocationSettings -> onCanceled");
                        }
                    });
                }else{
                    longtitude = gpsTracker.getLongitude();
                    latitude = gpsTracker.getLatitude();
                }
            }
        } else {
            // Same setup as the branch above, without the runtime permission check.
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            gpsTracker = new GPSTracker(this);
            latitude = 0;
            longtitude = 0;
            if(!gpsTracker.canGetLocation()){
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
                LocationRequest request = new LocationRequest();
                request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                builder.addLocationRequest(request);
                builder.setAlwaysShow(true);
                mLocationSettingsRequest = builder.build();
                mSettingsClient = LocationServices.getSettingsClient(this);
                Task<LocationSettingsResponse> task
                        = mSettingsClient.checkLocationSettings(mLocationSettingsRequest);
                task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse response) {

                    }
                });
                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        int statusCode = ((ApiException) e).getStatusCode();
                        String errorMsg;
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                errorMsg = "Unable to execute request.";
                                try {
                                    // Ask the user to change the location settings
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(SearchPlaceActivity.this,
                                            REQUEST_CHECK_SETTINGS);
                                    return;
                                } catch (IntentSender.SendIntentException sie) {
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                errorMsg = "Location settings are inadequate, and cannot be fixed here. Fix in Settings.";
                                break;
                            default:
                                return;
                        }

                        Log.e("GPS", errorMsg);
                    }
                });
                task.addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        Log.e("GPS", "checkLocationSettings -> onCanceled");
                    }
                });
            }else{
                longtitude = gpsTracker.getLongitude();
                latitude = gpsTracker.getLatitude();
            }
        }
        // Zoom controls, gestures and hybrid type are applied after either branch, so they hold
        // whatever the location outcome.
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setAllGesturesEnabled(true);
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        // The client is built only once, so later calls to onMapReady reuse the existing
        // connection.
        if(mGoogleApiClient == null){
            buildGoogleApiClient();
        }
        if(mMap != null){
            // Opens details for a tapped info window whose marker title matches a place name. The
            // current-position marker is excluded, and with no search results nothing happens.
            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    if(marker != null){
                        marker.hideInfoWindow();
                        int size = places.size();
                        if(marker != null && currentMarker != null && size > 0){
                            try{
                                if(!marker.equals(currentMarker)){
                                    for (int i = 0; i < size; i++) {
                                        // Matching is by title, so the first place with a
                                        // duplicate name wins even if another marker was tapped.
                                        if(marker.getTitle().equals(places.get(i).getName())){
                                            String placeID = places.get(i).getPlaceID();
                                            if(placeID != null){
                                                Intent intent = new Intent(SearchPlaceActivity.this, DetailsPlacesActivity.class);
                                                intent.putExtra("PlaceID", placeID);
                                                startActivity(intent);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }catch (Exception e){

                            }

                        }
                    }
                }
            });

            // Tapping a place marker requests a route from the current marker to it and shows its
            // snippet in the address panel. Returning false lets the map's default marker handling
            // run as well.
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Removes the previous route before a new one is fetched, so at most one
                    // polyline from these taps stays on the map.
                    if (line != null) {
                        line.remove();
                    }
                    LatLng origin = currentMarker.getPosition();
                    LatLng dest = marker.getPosition();
                    try{
                        // A marker at the current marker's exact coordinates, usually the current
                        // marker itself, starts no route.
                        if (origin.latitude == dest.latitude &&
                                origin.longitude == dest.longitude) {
                            return false;
                        }
                    }catch(Exception ex){
                        return false;
                    }
                    if (origin != null && dest != null) {
                        try{
                            String url;
                            // The destination is stored before the request, so the navigation and
                            // street-view buttons target it even if routing fails.
                            voiceDest = dest;
                            PlaceAPI placeAPI = new PlaceAPI();
                            url = placeAPI.getUrlDrawRoute(origin, dest, Containts.getApiKey());
                            Log.d("onMapClick", url.toString());
                            voiceAddress = marker.getSnippet();
                            llShowAddress.setVisibility(View.VISIBLE);
                            btnVoice.setVisibility(View.VISIBLE);
                            if(voiceAddress != null){
                                tvShowAddress.setText(voiceAddress);
                            }
                            // The panel and navigation button appear immediately; the polyline
                            // arrives later through getFetchURLVolley and ParserTask.
                            getFetchURLVolley(url);
                        }catch(Exception ex){

                        }
                    }
                    // Recentres on the origin and zooms to 14, so both ends of a short route are
                    // in view.
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(origin));
                    mMap.animateCamera(CameraUpdateFactory.zoomTo(14.0f));
                    return false;
                }
            });
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000L);
        mLocationRequest.setFastestInterval(1000L);
        // balanced power accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Updates are requested only when fine location is granted, so without it no fix arrives
        // and the centre stays where onMapReady left it.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Builds and connects the location client; onConnected runs when the connection is ready.
     */
    protected synchronized void buildGoogleApiClient() {
        GoogleApiClient.Builder builder = new
                GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API);
        mGoogleApiClient = builder.build();
        mGoogleApiClient.connect();

    }

    /**
     * The screen may close before the first fix has removed the location updates.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.stopLocationUpdates(mGoogleApiClient, this);
    }

    /*-----------------------------------------
        check location permission of the device
     ---------------------------------------*/


    public boolean checkLocationPermission(){
        // Returns true only when fine location is already granted. Otherwise it starts a
        // permission request, through an explanation dialog if the system asks for one, and
        // returns false, leaving setup to onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                String body = getResources().getString(R.string.request_location_body);
                String permissions[] = {Manifest.permission.ACCESS_FINE_LOCATION};
                showExplainPermission(this, getResources().getString(R.string.request_permission), body, permissions, MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        }
        return true;
    }

    /**
     * Shows why the permission is needed; only the continue button requests it, and cancel leaves
     * the screen without a map until relaunch.
     */
    public void showExplainPermission(Context context, String title, String body, final String permissions[], final int requestCode){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(body);
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.setPositiveButton(getResources().getString(R.string.dialog_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(SearchPlaceActivity.this,
                        permissions,
                        requestCode);
            }
        });
        builder.create().show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission granted: load the map.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        setUpMapIfNeeded();
                    }

                } else {

                    // Permission denied.
                    Toast.makeText(this, getResources().getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Maps codes 0 to 3 to fixed labels, for example 2 gives "Network Error"; any other code gives
     * "Unknown error".
     */
    private String getErrorReason(int recognizer_error) {
        switch (recognizer_error){
            case 0:
                return "Internal error";
            case 1:
                return "Invalid request";
            case 2:
                return "Network Error";
            case 3:
                return "No fill";
            default:
                return "Unknown error";
        }
    }

    /**
     * JSON parsing runs off the main thread. Any exception is logged, and an empty list is
     * returned.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = new ArrayList<>();
            try {
                // Only the first argument is read, so execute must receive the response body as
                // its first string.
                jObject = new JSONObject(jsonData[0]);
                Log.d("ParserTask", jsonData[0].toString());
                DataParser parser = new DataParser();
                Log.d("ParserTask", parser.toString());

                // Starts parsing data
                routes = parser.parse(jObject);
                Log.d("ParserTask","Executing routes");
                Log.d("ParserTask",routes.toString());
            } catch (Exception e) {
                Log.d("ParserTask",e.toString());
                e.printStackTrace();
            }
            return routes;
        }
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points;
            // A response without routes draws nothing, not the previous route again.
            lineOptions = null;
            // Traversing through all the routes
            for (int i = 0; i < result.size(); i++) {
                points = new ArrayList<>();
                lineOptions = new PolylineOptions();
                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);
                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);
                    // Each point's lat and lng are stored as strings and parsed back here; a
                    // missing key would throw on the UI thread.
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);
                    points.add(position);
                }
                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                lineOptions.width(10.0f);
                lineOptions.color(Color.RED);

                Log.d("onPostExecute", "onPostExecute lineoptions decoded");

            }
            // Drawing the polyline of the last route in the Google Map
            if (lineOptions != null) {
                // The drawn polyline is stored in line so the next marker tap can remove it.
                line = mMap.addPolyline(lineOptions);
            } else {
                Log.d("onPostExecute", "without Polylines drawn");
            }
            // Hides the overlay even though getFetchURLVolley already hid it when the response
            // came in.
            llProgessLoading.setVisibility(View.GONE);
        }
    }



    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        if(mLastLocation != null){
            if(isLoadingLocation){
                isLoadingLocation = false;
                latitude = mLastLocation.getLatitude();
                longtitude = mLastLocation.getLongitude();
                currentLatitude = mLastLocation.getLatitude();
                currentLongtitude = mLastLocation.getLongitude();
                // The centre fields are set before the geocode request, because getGeoVolley
                // places its marker at latitude and longtitude.
                getAddressLocation(latitude, longtitude);
                if (mGoogleApiClient != null) {
                    // Removing updates here means later movement never recentres the search; a new
                    // fix needs the screen to be reopened.
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                }
            }
        }
    }
    /**
     * Fetches a route. A ZERO_RESULTS status shows a toast, and any other response body is handed
     * to ParserTask for drawing.
     */
    private void getFetchURLVolley(String url){
        llProgessLoading.setVisibility(View.VISIBLE);
        tvLoading.setText(getResources().getString(R.string.drawing_route));
        StringRequest request = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                llProgessLoading.setVisibility(View.GONE);
                if(response != null){
                    try {
                        JSONObject jObject = new JSONObject(response);
                        // status is a field, so a body that fails to parse keeps the previous
                        // response's status.
                        status = jObject.getString("status");
                        Log.d("Background Task data", response.toString());
                    } catch (Exception e) {
                        Log.d("Background Task", e.toString());
                    }
                }
                // A ZERO_RESULTS status stops here, so no polyline is drawn and the old one has
                // already been removed by the marker click.
                if(status.equals("ZERO_RESULTS")){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_find_route), Toast.LENGTH_LONG).show();
                    return;
                }
                try{
                    // A new task is needed for each response, because an AsyncTask instance can
                    // only be executed once.
                    ParserTask parserTask = new ParserTask();
                    // Invokes the thread for parsing the JSON data
                    parserTask.execute(response);
                }
                catch (Exception e){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                llProgessLoading.setVisibility(View.GONE);
            }
        });
        VolleySingleTon.getInstance().getRequestQueue().add(request);

    }

}

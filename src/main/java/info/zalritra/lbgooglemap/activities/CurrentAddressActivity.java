/*
 * Shows the device's position on a Google map with its coordinates and an address, and lets the
 * user copy the address, share the map centre and switch among four map types. onCreate wires the
 * views and checks the fine-location permission; a grant fills the text through initData and
 * setText, and the map is requested asynchronously. onMapReady applies the saved map type, may
 * prompt to turn on location settings, centres on the last known fix and builds the Play services
 * client. When that client connects, onConnected subscribes this activity to location updates, and
 * onLocationChanged recentres the camera on the first fix alone. The chosen map type is kept in
 * shared preferences, and leaving through back or the up arrow can show an interstitial ad first,
 * but only after an address has been displayed.
 */
package info.zalritra.lbgooglemap.activities;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import info.zalritra.lbgooglemap.GPSTracker;
import info.zalritra.lbgooglemap.InstertialUtils;
import info.zalritra.lbgooglemap.R;
import info.zalritra.lbgooglemap.ultis.Constant;
import info.zalritra.lbgooglemap.ultis.DataChangeListener;
import info.zalritra.lbgooglemap.ultis.StringMap;
import info.zalritra.lbgooglemap.ultis.TurnOnLocationService;
import info.zalritra.lbgooglemap.ultis.Utils;

import java.util.Locale;

/**
 * Several of the implemented callbacks have empty bodies: connection failure and suspension,
 * onDataChanged and onSelectedChange. Behaviour comes from the map, click, connect and
 * location-update callbacks.
 */
public class CurrentAddressActivity extends AppCompatActivity implements OnMapReadyCallback,
        View.OnClickListener
        , GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, DataChangeListener {

    private Toolbar toolbar;
    /**
     * Stays null until onMapReady runs, which is why the map-type buttons and the share action
     * check it before use.
     */
    public GoogleMap mMap;
    private ImageView imgCpy;
    private ImageView imgShare;
    /**
     * Overwritten by every onLocationChanged call, so it holds the newest fix the client
     * delivered.
     */
    private Location mLastLocation;
    /**
     * Null until onMapReady finds a location permission granted; the null check there keeps a
     * second onMapReady call from building and connecting a second client.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Assigned in onConnected, where it describes the update interval and priority used for the
     * subscription.
     */
    protected LocationRequest mLocationRequest;
    private TurnOnLocationService mCheckLocation;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private ImageView imgMap;
    private TextView tvHybrid;
    private TextView tvTerrain;
    private TextView tvNormal;
    private TextView tvSatellite;
    private LinearLayout llTypeMap;
    /**
     * Holds a GoogleMap map-type constant: 1 normal, 2 satellite, 3 terrain, 4 hybrid. The default
     * of 4 applies only when nothing has been saved under TYPE_MAP3.
     */
    private int typeMap = 4;
    TextView tvAddress, tvLat, tvLon;
    /**
     * True while the map-type panel is visible; the map icon's click toggles it together with the
     * panel.
     */
    private boolean typePanelOpen;
    /**
     * Starts false and becomes true only when setText shows a location, so the exit paths skip the
     * ad until an address has been displayed.
     */
    private boolean isShowAds;
    GPSTracker gpsTracker;
    SettingsClient mSettingsClient;
    LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Request code passed to startResolutionForResult when the location-settings dialog is shown.
     */
    private int REQUEST_CHECK_SETTINGS = 204;
    boolean isLoaded;
    /**
     * Lets onLocationChanged recentre the camera once; after the first qualifying fix it is false
     * for the life of the activity.
     */
    private boolean firstFix = true;


    /**
     * From API 23 on, a missing fine-location grant leads to a runtime request with code 123, and
     * initData then waits for onRequestPermissionsResult. Older versions grant permissions at
     * install, so initData runs at once.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                String[] permission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                requestPermissions(permission, 123);
            } else initData();
        } else {
            initData();
        }
    }

    /**
     * Replaces the primary clip with a plain-text clip labelled "text"; whatever was on the
     * clipboard before is lost.
     */
    private void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }


    private void createLocationRequest() {
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(2 * 1000);
        mLocationRequest.setFastestInterval(2 * 1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Reads a location from the TurnOnLocationService helper. When it is null, nothing is written,
     * so the address stays empty and isShowAds stays false.
     */
    private void initData() {
        Location location = mCheckLocation.getLocation();
        if (location != null && mCheckLocation.getLocation() != null) {
            setText(location);
        }
    }
    /**
     * The map arrives later through onMapReady. If the fragment is not in the layout, the map is
     * never requested and mMap stays null.
     */
    private void initView() {
        SupportMapFragment mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.fr_map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Jumps without animation and dereferences mMap, so callers must only reach it after
     * onMapReady has set the map.
     */
    private void moveCamera(LatLng latLng, float zoomLevel) {
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
    }

    /**
     * connect() returns before the connection is made; onConnected is called later, and that is
     * where location updates start.
     */
    protected synchronized void buildGoogleApiClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        mGoogleApiClient = builder.build();
        mGoogleApiClient.connect();
    }

    /**
     * Uses zoom 16, which onLocationChanged relies on for the first-fix recentre.
     */
    public void moveCamera(LatLng latLng) {
        moveCamera(latLng, 16f);
    }

    /**
     * isLoad selects the exit path: with 0, or any value other than 1 or 2, the activity finishes
     * at once. With 1 or 2 the matching interstitial is shown, and finish runs only in its close
     * callback, so the activity stays open until the ad is dismissed.
     */
    @Override
    public void onBackPressed() {
        if (isShowAds) {
            if (InstertialUtils.isLoad == 0) {
                finish();
            } else if (InstertialUtils.isLoad == 1) {
                InstertialUtils.getShareInstance().showInsterstitialAdFB(new
                        InstertialUtils.AdCloseListenerFB() {
                    @Override
                    public void onAdClosed() {
                        finish();
                    }
                }, this);
            } else if (InstertialUtils.isLoad == 2) {
                InstertialUtils.getShareInstance().showInsterstitialAd(new
                        InstertialUtils.AdCloseListener() {
                    @Override
                    public void onAdClosed() {
                        finish();
                    }
                }, this);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }



    @Override
    public void onClick(View v) {
        // Only the copy and share icons are registered with this listener; the map-type buttons
        // have their own anonymous listeners.
        switch (v.getId()) {
            case R.id.img_cpy:
                // An empty address means no location has been shown yet, so nothing is copied and
                // no toast appears.
                if (!"".equals(tvAddress.getText().toString())) {
                    copyText(tvAddress.getText().toString());
                    Toast.makeText(this, "You copied the address to the clipboard",
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.img_share:
                try {
                    // The shared point is the camera target, that is the map centre, not the last
                    // fix, so it reflects where the user has panned.
                    if (mMap != null) {
                        LatLng mCenterLatLong = mMap.getCameraPosition().target;
                        // Locale.US formatting with %f gives six decimals with a dot; a centre at
                        // 21.0285, 105.8542 becomes 21.028500,105.854200 after the place path. The
                        // replace of commas guards the decimal separator, and the comma that is
                        // added separates latitude from longitude.
                        String sCoord = "http://www.google.com/maps/place/" +
                                String.format(Locale.US, "%f", mCenterLatLong.latitude).replace(",", ".") + "," +
                                String.format(Locale.US, "%f", mCenterLatLong.longitude).replace(",", ".");
                        Intent shareLocation = new Intent(Intent.ACTION_SEND);
                        shareLocation.setType("text/plain");
                        shareLocation.putExtra(Intent.EXTRA_TEXT, sCoord);
                        startActivity(Intent.createChooser(shareLocation, "" + getString
                                (R.string.send_location)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Updates are asked for every 2000 ms, with the fastest interval also 2000 ms, at balanced
        // power accuracy. Each update arrives at onLocationChanged because this activity is passed
        // as the listener.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(2000);
        mLocationRequest.setFastestInterval(2000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        try {
            // The subscription is made only with fine location granted; any exception from the
            // request is swallowed, leaving the map without live updates.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
                            this);
            }
        } catch (Exception ignored) {
        }
    }


   /**
    * A null location changes nothing, including the ad flag.
    */
   private void setText(Location location) {
       if (location != null) {
           LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
           // StringMap returns the latitude text at index 0 and the longitude text at index 1;
           // these fill the two coordinate fields.
           String[] text = StringMap.getFormattedLocationInDegree(latLng.latitude,
                   latLng.longitude);
           tvLat.setText(text[0]);
           tvLon.setText(text[1]);
           // The address string comes from Constant.getLocationNameCompass for the same point.
           tvAddress.setText(new Constant(this).getLocationNameCompass(latLng));
           // Marks that a location has been shown, which enables the interstitial on exit.
           isShowAds = true;
      }
    }



    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onDataChanged() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The text views and mCheckLocation must exist before checkPermission, because an existing
        // grant calls initData right away, and initData writes through setText.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_address);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The map type is read from and written to this private preferences file under the key
        // TYPE_MAP3; each button listener commits through the editor kept here.
        sharedPreferences = getSharedPreferences("RATE_LOCATION_MAP", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        tvAddress = (TextView) findViewById(R.id.tv_address_location);
        tvLat = (TextView) findViewById(R.id.txt_address_lat);
        tvLon = (TextView) findViewById(R.id.txt_address_long);
        imgCpy = findViewById(R.id.img_cpy);
        imgShare = findViewById(R.id.img_share);
        // Must be created before checkPermission, since initData reads its location.
        mCheckLocation = new TurnOnLocationService(this);
        imgCpy.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        checkPermission();

        initView();
        llTypeMap = findViewById(R.id.ll_type_maps);
        imgMap = (ImageView) findViewById(R.id.img_map);
        tvHybrid = (TextView) findViewById(R.id.tv_hydrid);
        tvTerrain = (TextView) findViewById(R.id.tv_terrain);
        tvNormal = (TextView) findViewById(R.id.tv_normal);
        tvSatellite = (TextView) findViewById(R.id.tv_satallite);
        // The type panel starts hidden, matching typePanelOpen's initial false.
        llTypeMap.setVisibility(View.GONE);
        // The saved type, or 4 when none is stored, picks which of the four buttons is drawn
        // selected. A stored value outside 1 to 4 matches no branch, and the buttons keep their
        // layout styles.
        typeMap = sharedPreferences.getInt("TYPE_MAP3", typeMap);
        if (typeMap == 4) {
            tvHybrid.setBackground(ContextCompat.getDrawable(this, R.drawable.rec_btn_selected));
            tvHybrid.setTextColor(ContextCompat.getColor(this, R.color.white));

            tvTerrain.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            tvTerrain.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));

            tvNormal.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            tvNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));

            tvSatellite.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            tvSatellite.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
        } else if (typeMap == 1) {
            tvHybrid.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
            tvHybrid.setTextColor(ContextCompat.getColor(this, R.color.black_color));

            tvTerrain.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            tvTerrain.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));

            tvNormal.setTextColor(ContextCompat.getColor(this, R.color.white));
            tvNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.rec_btn_selected));

            tvSatellite.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            tvSatellite.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
        } else if (typeMap == 2) {
            tvHybrid.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
            tvHybrid.setTextColor(ContextCompat.getColor(this, R.color.black_color));

            tvTerrain.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            tvTerrain.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));

            tvNormal.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            tvNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));

            tvSatellite.setTextColor(ContextCompat.getColor(this, R.color.white));
            tvSatellite.setBackground(ContextCompat.getDrawable(this, R.drawable.rec_btn_selected));

        } else if (typeMap == 3) {
            tvHybrid.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
            tvHybrid.setTextColor(ContextCompat.getColor(this, R.color.black_color));

            tvTerrain.setTextColor(ContextCompat.getColor(this, R.color.white));
            tvTerrain.setBackground(ContextCompat.getDrawable(this, R.drawable.rec_btn_selected));

            tvNormal.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            tvNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));

            tvSatellite.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            tvSatellite.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
        }

        // Each of the four type listeners repeats the same pattern: mark its own button selected
        // and the other three normal, set the map type if the map exists, then store the type.
        // Storing it even before the map is ready lets onMapReady apply it later.
        tvHybrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvHybrid.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable
                        .rec_btn_selected));
                tvHybrid.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.white));

                tvTerrain.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.black_color));
                tvTerrain.setBackground(ContextCompat.getDrawable(getApplicationContext(), R
                        .drawable.reg_normal_btn));

                tvNormal.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.black_color));
                tvNormal.setBackground(ContextCompat.getDrawable(getApplicationContext(), R
                        .drawable.reg_normal_btn));

                tvSatellite.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.black_color));
                tvSatellite.setBackground(ContextCompat.getDrawable(getApplicationContext(), R
                        .drawable.reg_normal_btn));

                if (mMap != null) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
                // Hybrid is constant 4, the same value the startup branch tests to highlight this
                // button.
                typeMap = GoogleMap.MAP_TYPE_HYBRID;
                editor.putInt("TYPE_MAP3", typeMap);
                // commit writes synchronously, so the choice is stored before the click handler
                // returns.
                editor.commit();
            }
        });

        tvNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvHybrid.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable
                        .reg_normal_btn));
                tvHybrid.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.black_color));

                tvTerrain.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.black_color));
                tvTerrain.setBackground(ContextCompat.getDrawable(getApplicationContext(), R
                        .drawable.reg_normal_btn));

                tvNormal.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.white));
                tvNormal.setBackground(ContextCompat.getDrawable(getApplicationContext(), R
                        .drawable.rec_btn_selected));

                tvSatellite.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.black_color));
                tvSatellite.setBackground(ContextCompat.getDrawable(getApplicationContext(), R
                        .drawable.reg_normal_btn));

                if (mMap != null) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                // Normal is constant 1, matching the startup branch that highlights tvNormal.
                typeMap = GoogleMap.MAP_TYPE_NORMAL;
                editor.putInt("TYPE_MAP3", typeMap);
                editor.commit();
            }
        });
        tvSatellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvHybrid.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable
                        .reg_normal_btn));
                tvHybrid.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.black_color));

                tvTerrain.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.black_color));
                tvTerrain.setBackground(ContextCompat.getDrawable(getApplicationContext(), R
                        .drawable.reg_normal_btn));

                tvNormal.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.black_color));
                tvNormal.setBackground(ContextCompat.getDrawable(getApplicationContext(), R
                        .drawable.reg_normal_btn));

                tvSatellite.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.white));
                tvSatellite.setBackground(ContextCompat.getDrawable(getApplicationContext(), R
                        .drawable.rec_btn_selected));

                if (mMap != null) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
                // Satellite is constant 2, matching the startup branch that highlights
                // tvSatellite.
                typeMap = GoogleMap.MAP_TYPE_SATELLITE;
                editor.putInt("TYPE_MAP3", typeMap);
                editor.commit();
            }
        });
        tvTerrain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvHybrid.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable
                        .reg_normal_btn));
                tvHybrid.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.black_color));

                tvTerrain.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.white));
                tvTerrain.setBackground(ContextCompat.getDrawable(getApplicationContext(), R
                        .drawable.rec_btn_selected));

                tvNormal.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.black_color));
                tvNormal.setBackground(ContextCompat.getDrawable(getApplicationContext(), R
                        .drawable.reg_normal_btn));

                tvSatellite.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.black_color));
                tvSatellite.setBackground(ContextCompat.getDrawable(getApplicationContext(), R
                        .drawable.reg_normal_btn));

                if (mMap != null) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                }
                // Terrain is constant 3, matching the startup branch that highlights tvTerrain.
                typeMap = GoogleMap.MAP_TYPE_TERRAIN;
                editor.putInt("TYPE_MAP3", typeMap);
                editor.commit();
            }
        });

        // typePanelOpen mirrors the panel's visibility; both start hidden, since the panel is set to
        // GONE above.
        imgMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!typePanelOpen) {
                    typePanelOpen = true;
                    llTypeMap.setVisibility(View.VISIBLE);
                } else {
                    typePanelOpen = false;
                    llTypeMap.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        // Called by the fused location API after onConnected subscribes this activity; every fix
        // is kept even when the camera is not moved.
        mLastLocation = location;
        // A zoom of 2 or less is taken to mean the camera has not yet been placed; only then, and
        // only for the first such fix, is it moved to the fix at zoom 16. Later fixes never move
        // the camera, so the user's panning is not overridden.
        if (mLastLocation != null && mMap.getCameraPosition().zoom <= 2
                && firstFix) {
            firstFix = false;
            moveCamera(new LatLng(mLastLocation.getLatitude(),
                    mLastLocation.getLongitude()));
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // When GPSTracker reports that no location can be obtained, the location settings are
        // checked with a high-accuracy request.
        gpsTracker = new GPSTracker(this);
        if (!gpsTracker.canGetLocation()) {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            LocationRequest mLocationRequest = new LocationRequest();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            builder.addLocationRequest(mLocationRequest);
            // setAlwaysShow asks for the resolution dialog to be shown, and the failure listener
            // below starts it.
            builder.setAlwaysShow(true);
            mLocationSettingsRequest = builder.build();
            mSettingsClient = LocationServices.getSettingsClient(this);
            Task<LocationSettingsResponse> task = mSettingsClient.checkLocationSettings(mLocationSettingsRequest);
            task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // The status code decides the outcome: RESOLUTION_REQUIRED opens the system
                    // dialog, SETTINGS_CHANGE_UNAVAILABLE only logs, and any other code returns
                    // quietly.
                    int statusCode = ((ApiException) e).getStatusCode();
                    String errorMessage;
                    switch (statusCode) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            errorMessage = "Unable to execute request.";
                            try {
                                // Show the dialog by calling startResolutionForResult()
                                ResolvableApiException rae = (ResolvableApiException) e;
                                rae.startResolutionForResult(CurrentAddressActivity.this,
                                        REQUEST_CHECK_SETTINGS);
                                // Returning here skips the log line below once the dialog has
                                // started; if it cannot start, the switch breaks and the message
                                // is logged instead.
                                return;
                            } catch (IntentSender.SendIntentException sie) {
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings.";
                            break;
                        default:
                            // Unlisted status codes end without logging.
                            return;
                    }

                    Log.e("GPS", errorMessage);

                }
            });

            task.addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    Log.e("GPS", "checkLocationSettings -> onCanceled");
                }
            });
        }
        createLocationRequest();
        // Applies the saved or default map type each time onMapReady runs.
        mMap.setMapType(typeMap);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        int permissionLocationStatus = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        // Either fine or coarse location is enough to turn on the my-location layer and the
        // button, and to centre on the last known fix.
        if (permissionLocationStatus == PackageManager.PERMISSION_GRANTED || ContextCompat
                .checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {


            /*
             * Center the map on the last known location
             */
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            mMap.setMyLocationEnabled(true);
            FusedLocationProviderClient mFusedLocationClient = LocationServices
                    .getFusedLocationProviderClient(CurrentAddressActivity.this);
            // The last known location may be null, for example right after location is switched
            // on; then the camera stays put and onLocationChanged handles the first fix. Otherwise
            // the camera animates there at zoom 12, with no tilt and no bearing.
            mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(
                                location.getLatitude(), location.getLongitude()
                        ), 12, 0, 0)));
                    }
                }
            });

            if (mGoogleApiClient == null) {
                buildGoogleApiClient();
            }
        } else if (!(ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION) &&
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION))) {
            // A request is made unless both rationale flags are true. It asks only for fine
            // location and uses code 100.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow follows the same ad-then-finish rules as onBackPressed; other items are
        // passed over.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (isShowAds) {
                    if (InstertialUtils.isLoad == 0) {
                        finish();
                    } else if (InstertialUtils.isLoad == 1) {
                        InstertialUtils.getShareInstance().showInsterstitialAdFB(new
                                InstertialUtils.AdCloseListenerFB() {
                            @Override
                            public void onAdClosed() {
                                finish();
                            }
                        }, this);
                    } else if (InstertialUtils.isLoad == 2) {
                        InstertialUtils.getShareInstance().showInsterstitialAd(new
                                InstertialUtils.AdCloseListener() {
                            @Override
                            public void onAdClosed() {
                                finish();
                            }
                        }, this);
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            default:
                break;

        }
        // Returns true for every item, including ones not handled above.
        return true;
    }


    /**
     * Only code 123 is acted on; each grant fills the address and, once the map has come, re-runs
     * onMapReady with it to turn on the location layer and build the client. Before that, the
     * map's own onMapReady call does it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 123) {
            for (int result : grantResults) {
                if (grantResults.length > 0 && result == PackageManager.PERMISSION_GRANTED) {
                    initData();
                    if (mMap != null) {
                        onMapReady(mMap);
                    }
                } else {
                    // A toast appears for each denied entry in grantResults; with one requested
                    // permission, that is one toast.
                    Toast.makeText(this, "The app was not allowed to access your location,please grant its ", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onSelectedChange(int i) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the client, which may still be null if it was never built, together with this
        // listener to Utils.stopLocationUpdates.
        Utils.stopLocationUpdates(mGoogleApiClient, this);
    }

}

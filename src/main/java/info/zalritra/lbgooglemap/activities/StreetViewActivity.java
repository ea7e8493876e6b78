/*
 * Lets the user pick a point on a hybrid Google map, starting from the device's first location
 * fix, and opens that point in Street View in the Google Maps app. onCreate wires the Go button
 * and, once fine location permission is held, requests the map. onMapReady configures the map and
 * builds a GoogleApiClient, whose onConnected starts fused location updates. onLocationChanged
 * places a marker on the first fix only, map taps add further markers, and both write coordinates
 * into the two text fields that the Go button reads. A pending permission is settled in
 * onRequestPermissionsResult, and onDestroy stops the updates.
 */
package info.zalritra.lbgooglemap.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import info.zalritra.lbgooglemap.GPSTracker;
import info.zalritra.lbgooglemap.R;
import info.zalritra.lbgooglemap.ultis.Utils;

public class StreetViewActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * This is two minutes in milliseconds. The fastest interval derived from it is 120000 / 4 =
     * 30000 ms, or thirty seconds.
     */
    public static final long UPDATE_INTERVAL_IN_MS = 120000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MS =
            UPDATE_INTERVAL_IN_MS / 4;
    private double latitude = 0;
    private double longtitude = 0;
    /**
     * This stays true until the first location fix is drawn, after which onLocationChanged ignores
     * every later fix.
     */
    private boolean isLoading = true;
    private GPSTracker gpsTracker;
    private GoogleMap mMap;
    private TextView tvLatitude;
    private TextView tvLongitude;
    private Button btnStreetView, btnGo;
    private GoogleApiClient mGoogleApiClient;
    private Toolbar toolbar;
    private LinearLayout llProgressbar;

    protected LocationRequest mLocationRequest;

    private void initView() {
        tvLatitude = findViewById(R.id.tv_latitude);
        tvLongitude = findViewById(R.id.tv_longitude);

        // btnGo must be assigned in onCreate before initView runs, or this line would throw a
        // NullPointerException.
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lat = tvLatitude.getText().toString();
                String lon = tvLongitude.getText().toString();
                // The URI is built straight from the two text fields, which the first fix or the
                // last map tap filled. An empty latitude means nothing has been picked, so the tap
                // is ignored. Example: 48.85 and 2.29 give google.streetview:cbll=48.85,2.29.
                if(lat != null && !lat.equals("")) {
                    Uri uri = Uri.parse("google.streetview:cbll=" + lat + "," + lon);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setPackage("com.google.android.apps.maps");
                    // The intent launches only when the Google Maps package resolves it, which
                    // avoids an ActivityNotFoundException when that app is absent.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }

            }
        });

    }

    /**
     * The map fragment answers through onMapReady. This is called from onCreate, or from
     * onRequestPermissionsResult once permission is granted.
     */
    private void setUpMapIfNeeded() {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    protected synchronized void buildGoogleApiClient() {
        GoogleApiClient.Builder builder = new
                GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        mGoogleApiClient = builder.build();
        // connect() is asynchronous. onConnected or onConnectionFailed reports the outcome, and
        // only onConnected does any work.
        mGoogleApiClient.connect();
    }

    public boolean checkLocationPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        // In both branches the permission is requested with MY_PERMISSIONS_REQUEST_LOCATION and
        // false is returned. Callers therefore hold off until onRequestPermissionsResult delivers
        // the answer.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION
                        },
                        MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION
                        },
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        mLocationRequest = new LocationRequest();
        // Updates are requested every 1000 ms at balanced-power accuracy rather than high
        // accuracy.
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Location updates are only requested with the fine location permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // this is passed as the LocationListener, so each fix lands in onLocationChanged.
            // onDestroy later hands the same client and listener to Utils.stopLocationUpdates.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);


        }

    }

    /**
     * Connection failures and suspensions are ignored, so no first-fix marker appears, though map
     * taps still work.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int cause) {


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_view);
        btnGo = findViewById(R.id.btn_go);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkLocationPermission()) {
                setUpMapIfNeeded();
            }
        } else {
            setUpMapIfNeeded();
        }


    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {


            // The first fix moves the camera to zoom 15 on a marker titled with its coordinates,
            // and fills the text fields the Go button reads. Hue 30 is the orange default pin,
            // alpha 0.8 makes it slightly translucent, and zIndex 20 draws it above markers with a
            // lower index.
            if (isLoading) {
                latitude = location.getLatitude();
                longtitude = location.getLongitude();

                isLoading = false;

                LatLng position = new LatLng(latitude, longtitude);
                MarkerOptions marker = new MarkerOptions();
                marker.position(position);
                marker.title(latitude + "," + longtitude);
                marker.snippet(getResources().getString(R.string.my_location));
                marker.icon(BitmapDescriptorFactory.defaultMarker(30));
                marker.alpha(0.8f);
                marker.zIndex(20);
                // mMap is non-null here, because the API client, and so any location update, is
                // only created inside onMapReady after mMap is set.
                Marker addedMarker = mMap.addMarker(marker);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
                addedMarker.showInfoWindow();

                mMap.getUiSettings().setZoomControlsEnabled(true);
                mMap.getUiSettings().setAllGesturesEnabled(true);

                tvLatitude.setText(latitude + "");
                tvLongitude.setText(longtitude + "");

            }
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;

        // On Android 6.0 and later, the my-location layer is turned on only when permission is
        // held. On older versions permissions are granted at install, so the layer is enabled
        // directly and GPSTracker supplies a starting reading or shows its settings alert.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkLocationPermission()) {
                mMap.getUiSettings().setCompassEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);

                mMap.setMyLocationEnabled(true);
            }
        } else {
            mMap.setMyLocationEnabled(true);

            gpsTracker = new GPSTracker(this);
            // Both values are reset to 0 before the GPSTracker read, so a failed read leaves
            // zeros.
            latitude = 0;
            longtitude = 0;


            if (gpsTracker.canGetLocation()) {
                longtitude = gpsTracker.getLongitude();
                latitude = gpsTracker.getLatitude();


            } else {
                gpsTracker.showSettingsAlert(this);

            }

        }

        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setAllGesturesEnabled(true);

        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        // The client is built only once, even if onMapReady runs again after a later permission
        // grant.
        if (mGoogleApiClient == null) {
            buildGoogleApiClient();
        }

        if (mMap != null) {
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng mLatLng) {
                    // Each tap adds a new marker without clearing earlier ones, and writes the
                    // tapped coordinates into the text fields the Go button reads.
                    if (mLatLng != null) {
                        tvLatitude.setText(mLatLng.latitude+"");
                        tvLongitude.setText(mLatLng.longitude+"");

                        MarkerOptions marker = new MarkerOptions();
                        marker.position(mLatLng);
                        marker.title(mLatLng.latitude + "," + mLatLng.longitude);
                        marker.icon(BitmapDescriptorFactory.defaultMarker(30));
                        marker.alpha(0.8f);
                        marker.zIndex(20);
                        Marker addedMarker = mMap.addMarker(marker);
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 15));
                        addedMarker.showInfoWindow();
                        mMap.getUiSettings().setZoomControlsEnabled(true);
                        mMap.getUiSettings().setAllGesturesEnabled(true);
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The permission is checked again before requesting the map. A denial or a
                    // cancelled dialog only shows a toast and leaves the map unrequested.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        setUpMapIfNeeded();
                    }

                } else {

                    Toast.makeText(this, "permission denied",
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mGoogleApiClient is still null if the map never became ready, for instance after a
        // permission denial, and that null is passed on as is.
        Utils.stopLocationUpdates(mGoogleApiClient, this);
    }

}

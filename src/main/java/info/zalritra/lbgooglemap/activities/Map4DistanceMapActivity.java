/*
 * Hosts a Google map on which the user traces points, and reports the trace's length in a chosen
 * unit plus a panel of distance and area conversions. init finds every view, wires the tool, tab
 * and map-type listeners, reads stored units and map type, checks device location settings and
 * asks for the map. onMapReady then styles and pads the map, replays any saved trace, obtains a
 * location client or requests permission, and attaches an EditPolyline whose change callback
 * recomputes traceLength and redraws the distance label. Marker taps, restored state and loaded
 * point lists all go through addPoint, which grows three parallel stacks of points, markers and
 * connecting lines.
 */
package info.zalritra.lbgooglemap.activities;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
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
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.maps.android.SphericalUtil;

import info.zalritra.lbgooglemap.API17Wrapper;
import info.zalritra.lbgooglemap.DBAdapter;
import info.zalritra.lbgooglemap.GPSTracker;
import info.zalritra.lbgooglemap.InstertialUtils;
import info.zalritra.lbgooglemap.R;
import info.zalritra.lbgooglemap.Geocoder3Asyntask;
import info.zalritra.lbgooglemap.UtilsConstants;
import info.zalritra.lbgooglemap.entity.GPoint;
import info.zalritra.lbgooglemap.entity.Point;
import info.zalritra.lbgooglemap.entity.Unit;
import info.zalritra.lbgooglemap.ultis.Calculator;
import info.zalritra.lbgooglemap.ultis.Config;
import info.zalritra.lbgooglemap.ultis.CustomEditText;
import info.zalritra.lbgooglemap.ultis.DataChangeListener;
import info.zalritra.lbgooglemap.ultis.DrawableClickListener;
import info.zalritra.lbgooglemap.ultis.EditPolyline;
import info.zalritra.lbgooglemap.ultis.EditableView;
import info.zalritra.lbgooglemap.ultis.LocationReceiver;
import info.zalritra.lbgooglemap.ultis.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * Activity that traces points on a Google map and reports distance and area in several units. The
 * map type is kept in two preference files, "settings" and "RATE_AREA_DISTANCE". The last camera
 * position goes in "settings". The location client starts only once a location permission, coarse
 * or fine, is granted.
 */
public class Map4DistanceMapActivity extends AppCompatActivity implements
        OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, UtilsConstants.MapScreen
{

    /**
     * The "RATE_AREA_DISTANCE" preference file, read in init and in the units dialog; it holds the
     * map type under "TYPE_MAP3" and the unit code under "TYPE_DISTANCE_UNIT".
     */
    private SharedPreferences prefs;
    /**
     * One editor created in init and reused by all four map-type buttons and all four unit radios;
     * each put is followed by commit, which writes synchronously before the handler returns.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Current mode; it is changed only through setMeasureMode, so every change also redraws the
     * distance label. DistanceClickListener and the area, distance and elevation tabs are the
     * callers.
     */
    private MeasureMode measureMode;
    private FrameLayout editorArea;
    private MenuItem mapTypeItem;
    /**
     * The three stacks move together: each addPoint pushes one marker and one point, and from the
     * second point on also one line from the previous top point. A non-empty trace therefore holds
     * one line fewer than points, e.g. 4 points and 3 lines; clearAll empties all three.
     */
    private final Stack<Polyline> segmentLines = new Stack<>();
    private final Stack<Marker> markers = new Stack<>();
    private final Stack<LatLng> points = new Stack<>();
    private TextView pointNameLabel;
    private TextView areaSummaryLabel;
    private TextView distanceLabel;
    private TextView unitLabel;
    private TextView elevationLabel;
    private TextView shareLabel;
    private TextView areaLabel;
    private ImageView areaIcon;
    private ImageView distanceIcon;
    private ImageView unitIcon;
    private ImageView elevationIcon;
    private ImageView shareIcon;

    private ImageView saveIcon;
    private ImageView loadIcon;
    private ImageView dtShareIcon;
    private LinearLayout areaLayout;
    private LinearLayout moreShareLayout;
    private LinearLayout distanceLayout;
    private LinearLayout unitLayout;
    private LinearLayout elevationLayout;
    private LinearLayout shareLayout;
    private LinearLayout detailUnitLayout;
    private LinearLayout metricUnitLayout;
    private ImageView backIcon;
    private Toolbar toolbar;


    /**
     * Lets onLocationChanged recenter the camera on the first fix that finds the map at zoom 2 or
     * less; it is set false at that moment and nothing sets it back.
     */
    private boolean firstFix = true;
    /**
     * Tracks whether the map-type panel is open; the map button flips it, and undo and select
     * force it to false so the next map-button tap opens the panel again.
     */
    private boolean panelOpen;
    /**
     * Stays false until onMapReady completes a normal launch; while false, back and the toolbar
     * back icon finish the activity at once without trying the interstitial.
     */
    private boolean interstitialEnabled;
    /**
     * True only in landscape when the real display is wider than the app area; onMapReady then
     * pads the map's right edge instead of its bottom with navBarHeight.
     */
    private boolean navBarOnSide;

    /**
     * Latest fix delivered to onLocationChanged; the save-point button does nothing while it is
     * null, i.e. before the first update.
     */
    private Location lastLocation;
    private GPSTracker gpsTracker;
    /**
     * Both heights are measured in init only on KitKat and above and feed the map padding and the
     * top overlay margin; on older versions they stay 0.
     */
    private int navBarHeight;
    private int statusBarHeight;

    /**
     * Built at most once, by getCurrentLocation through buildGoogleApiClient; its connect leads to
     * onConnected, and onDestroy hands it to Utils.stopLocationUpdates.
     */
    private GoogleApiClient googleApiClient;
    private LocationSettingsRequest locationSettingsRequest;
    private SettingsClient locationClient;
    /**
     * Recreated on each onConnected with a 2000 ms interval; the settings check in init uses a
     * separate local request with high accuracy.
     */
    protected LocationRequest locationRequest;
    /**
     * Alpha 128 of 255 gives a half-transparent black, the stroke colour of every segment line
     * drawn by addPoint.
     */
    private static final int overlayColor = Color.argb(128, 0, 0, 0);
    static {
        Color.argb(128, 255, 0, 0);
    }
    /**
     * Static and created in onMapReady from R.drawable.marker; drawMarker passes it to every
     * marker, so no point may be added before onMapReady sets it.
     */
    private static BitmapDescriptor markerIcon;
    /**
     * DistanceClickListener enters ELEVATION only when this flag and
     * UtilsConstants.canUseElevation are both true; otherwise area mode cycles back to distance.
     */
    private static boolean elevationEnabled = false;
    /**
     * Static, so its value is shared with any other instance; init loads it from "settings", and
     * the unit-panel checkbox and restored state overwrite it.
     */
    static boolean metric;
    /**
     * Both formats follow the default locale and are static, so init sets their fraction digits (0
     * and 2) again on every creation.
     */
    private static final NumberFormat wholeFormat = NumberFormat.getInstance(Locale.getDefault());
    static final NumberFormat decimalFormat = NumberFormat.getInstance(Locale.getDefault());
    private GoogleMap googleMap;

    private ImageView pointListButton;
    private ImageView savePointButton;
    /**
     * Null until startEdit runs at the end of onMapReady; undo, select and delete check it before
     * use, so those buttons do nothing earlier.
     */
    public EditableView editableView = null;
    private TextView hybridButton;
    private TextView normalButton;
    private TextView satelliteButton;
    private TextView terrainButton;
    private LinearLayout deleteButton;
    private LinearLayout undoButton;
    private LinearLayout selectButton;
    private LinearLayout detailToolLayout;
    private LinearLayout mapButtonLayout;
    private TextView chooseLabel;
    private LinearLayout typeMapsLayout;

    private DBAdapter dbAdapter;

    /**
     * Both lists are removed from the map and emptied by removeAllPoly when startEdit begins a new
     * editor.
     */
    private List<Polygon> polygons = new ArrayList<Polygon>();
    private List<Polyline> editLines = new ArrayList<Polyline>();

    /**
     * Starts as hybrid and is replaced in init by the stored "TYPE_MAP3" value; the map-type
     * buttons and the map-type activity result write it afterwards.
     */
    private int mapType = GoogleMap.MAP_TYPE_HYBRID;
    private TextView distanceTextView;

    private CustomEditText searchField;
    private int mapPaddingLeft;
    /**
     * Set by loadConfig and dereferenced by updateDistanceLabel and formatDistance, so loadConfig
     * must run before the first label refresh, as init does.
     */
    private Unit distanceUnit;
    /**
     * Length of the editor's points, written only by the editor's onDataChanged; the distance
     * label and the unit panel both read it.
     */
    private double traceLength;
    /**
     * Meters summed between consecutive addPoint calls and reset to 0 by clearAll; neither the
     * label nor the unit panel reads it.
     */
    private float totalDistance;
    private Polygon areaPolygon;



    /**
     * The label is refreshed before the polygon check, and a polygon held from area mode is taken
     * off the map whenever the new mode is distance or elevation; switching to AREA leaves it in
     * place.
     */
    private void setMeasureMode(MeasureMode mode) {

        measureMode = mode;
        refreshDistance();
        if (measureMode != MeasureMode.AREA && areaPolygon != null) {
            areaPolygon.remove();
        }
    }

    /**
     * The type is applied only if the map is ready, but it is stored under "mapView" in "settings"
     * in either case; commit writes it before returning.
     */
    private void changeView(int type) {

        if (googleMap != null) {
            googleMap.setMapType(type);
        }

        SharedPreferences sp = getSharedPreferences(
                "settings", MODE_PRIVATE
        );
        sp.edit().putInt("mapView", type).commit();
    }

    /**
     * Tapping an existing marker adds a new point at exactly that marker's position, e.g. tapping
     * the first marker closes a loop back to the start. Returning true consumes the tap so the map
     * skips its default camera move and info window.
     */
    private GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker drawnMarker) {

            addPoint(drawnMarker.getPosition());
            return true;
        }
    };
    /**
     * Returning true stops the map from moving to the user by itself; the tap only makes sure a
     * location client exists or asks for location permission.
     */
    private GoogleMap.OnMyLocationButtonClickListener myLocationListener =
            new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    getCurrentLocation(
                            new LocationReceiver() {
                            }
                    );
                    return true;
                }
            };
    /**
     * Order matters here: the map must be stored and the marker icon created before a saved trace
     * is replayed, and startEdit comes last because it hands googleMap to the editor.
     */
    @Override
    public void onMapReady(GoogleMap map) {

        googleMap = map;

        // Creating the icon here, before onRestoreInstanceState replays points below, keeps
        // drawMarker from running with a null icon.
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker);

        SharedPreferences sp = getSharedPreferences(
                "settings", MODE_PRIVATE
        );

        // Reading "mapView" and passing it to changeView applies it and writes the same value
        // back; on a normal launch the "TYPE_MAP3" value applied further down replaces it on
        // screen.
        changeView(sp.getInt("mapView", GoogleMap.MAP_TYPE_NORMAL));

        googleMap.setOnMarkerClickListener(markerClickListener);
        googleMap.setOnMyLocationButtonClickListener(myLocationListener);

        // Padding keeps the map's own controls clear of the system bars: in portrait the top gets
        // statusBarHeight and the bottom navBarHeight, e.g. 63 and 126 px; with the bar on the
        // side the right edge gets navBarHeight instead.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if (navBarOnSide) {
                googleMap.setPadding(mapPaddingLeft, statusBarHeight, navBarHeight, 0);
            }
            else {
                googleMap.setPadding(0, statusBarHeight, 0, navBarHeight);
            }

        }
        // restoredState is set only when onRestoreInstanceState arrived before the map existed;
        // replaying it now draws the saved trace and moves the camera.
        if (restoredState != null) {
            onRestoreInstanceState(restoredState);
        }
        // A view intent hands its data to UtilsConstants.handleViewIntent and returns early, so
        // interstitialEnabled stays false and startEdit is not called on that path.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            UtilsConstants.handleViewIntent(
                    getIntent().getData(), Map4DistanceMapActivity.this
            );
            return;
        } else {
            // not a launch from a map link

            googleMap.setMapType(mapType);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);

            // Either builds the location client, once a coarse or fine grant exists, or on Android
            // M and above asks for both grants.
            getCurrentLocation(
                    new LocationReceiver() {
                    }
            );
        }
        // From here on back presses may show the interstitial before finishing.
        interstitialEnabled = true;
        startEdit();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(2000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }

    }

    /**
     * Nothing is done on suspension or failure; lastLocation keeps its previous value.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Google API callback methods
     */
    @Override
    public void onLocationChanged(Location location) {

        lastLocation = location;
        if(location!=null){
            if (googleMap.getCameraPosition().zoom <= 2 && firstFix) {
                firstFix = false;
                LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                moveCamera(latLng);
            }
        }




    }
    /**
     * Runs once from onCreate. setContentView must come first because every findViewById below
     * depends on it, and loadConfig must precede refreshDistance so distanceUnit is set.
     */
    private void init() {
        this.setContentView(R.layout.activity_map_area);
        prefs = getSharedPreferences("RATE_AREA_DISTANCE", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();


        loadConfig();

        hybridButton = (TextView) findViewById(R.id.tv_hydrid);
        terrainButton = (TextView) findViewById(R.id.tv_terrain);
        normalButton = (TextView) findViewById(R.id.tv_normal);
        satelliteButton = (TextView) findViewById(R.id.tv_satallite);

        // The stored type replaces the default and exactly one of the four buttons is drawn
        // selected; a stored value outside the four types leaves all four in their layout styling.
        mapType = prefs.getInt("TYPE_MAP3", mapType);
        if (mapType == GoogleMap.MAP_TYPE_HYBRID) {
            hybridButton.setBackground(ContextCompat.getDrawable(this, R.drawable.rec_btn_selected));
            hybridButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            terrainButton.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            terrainButton.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));

            normalButton.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            normalButton.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));

            satelliteButton.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            satelliteButton.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
        } else if (mapType == GoogleMap.MAP_TYPE_NORMAL) {
            hybridButton.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
            hybridButton.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            terrainButton.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            terrainButton.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));

            normalButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            normalButton.setBackground(ContextCompat.getDrawable(this, R.drawable.rec_btn_selected));

            satelliteButton.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            satelliteButton.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
        } else if (mapType == GoogleMap.MAP_TYPE_SATELLITE) {
            hybridButton.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
            hybridButton.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            terrainButton.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            terrainButton.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));

            normalButton.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            normalButton.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));

            satelliteButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            satelliteButton.setBackground(ContextCompat.getDrawable(this, R.drawable.rec_btn_selected));
        } else if (mapType == GoogleMap.MAP_TYPE_TERRAIN) {
            hybridButton.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
            hybridButton.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            terrainButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            terrainButton.setBackground(ContextCompat.getDrawable(this, R.drawable.rec_btn_selected));

            normalButton.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            normalButton.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));

            satelliteButton.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            satelliteButton.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
        }
        // Each of the four map-type buttons highlights itself, resets the other three, applies its
        // type if the map is ready, and stores it under "TYPE_MAP3", the key init and onMapReady
        // read. The "mapView" key in "settings" is not touched by these buttons.
        hybridButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hybridButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rec_btn_selected));
                hybridButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                terrainButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                terrainButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                normalButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                normalButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                satelliteButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                satelliteButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                if (googleMap != null) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
                mapType = GoogleMap.MAP_TYPE_HYBRID;
                prefsEditor.putInt("TYPE_MAP3", mapType);
                prefsEditor.commit();
            }
        });
        normalButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hybridButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));
                hybridButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                terrainButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                terrainButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                normalButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                normalButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rec_btn_selected));

                satelliteButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                satelliteButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                if (googleMap != null) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                mapType = GoogleMap.MAP_TYPE_NORMAL;
                prefsEditor.putInt("TYPE_MAP3", mapType);
                prefsEditor.commit();
            }
        });
        satelliteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hybridButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));
                hybridButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                terrainButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                terrainButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                normalButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                normalButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                satelliteButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                satelliteButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rec_btn_selected));

                if (googleMap != null) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }

                mapType = GoogleMap.MAP_TYPE_SATELLITE;
                prefsEditor.putInt("TYPE_MAP3", mapType);
                prefsEditor.commit();
            }
        });
        terrainButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hybridButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));
                hybridButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                terrainButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                terrainButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rec_btn_selected));

                normalButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                normalButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                satelliteButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                satelliteButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                if (googleMap != null)
                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

                mapType = GoogleMap.MAP_TYPE_TERRAIN;
                prefsEditor.putInt("TYPE_MAP3", mapType);
                prefsEditor.commit();
            }
        });

        // The choose label, tool details and map-type panel all start hidden; select, the map
        // button and undo toggle them afterwards.
        deleteButton = (LinearLayout) findViewById(R.id.ll_delete);
        undoButton = (LinearLayout) findViewById(R.id.ll_undo);
        selectButton = (LinearLayout) findViewById(R.id.ll_select);
        detailToolLayout = (LinearLayout) findViewById(R.id.ll_detail_tool);
        mapButtonLayout = (LinearLayout) findViewById(R.id.ll_map);
        typeMapsLayout = (LinearLayout) findViewById(R.id.ll_type_maps);
        chooseLabel = (TextView) findViewById(R.id.tv_choose);
        chooseLabel.setTextColor(ContextCompat.getColor(this, R.color.cl_menu_street));
        chooseLabel.setVisibility(View.GONE);
        detailToolLayout.setVisibility(View.GONE);
        typeMapsLayout.setVisibility(View.GONE);


        // Undo closes the panel state first; any exception thrown by the editor's undo is dropped,
        // and the three panels are hidden either way.
        undoButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (editableView != null) {

                    panelOpen = false;
                    try {
                        editableView.undo();
                    }catch (Exception e){

                    }
                    chooseLabel.setVisibility(View.GONE);
                    detailToolLayout.setVisibility(View.GONE);
                    typeMapsLayout.setVisibility(View.GONE);
                }
            }
        });
        // Select advances the editor's selection, shows the tool panel, and writes the selected
        // coordinates as "lat,lng", e.g. "48.8566,2.3522". It needs both the editor and the map,
        // and a null selection leaves the previous label text.
        selectButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (editableView != null && googleMap != null) {
                    try {

                        panelOpen = false;
                        editableView.selectNext();
                        chooseLabel.setVisibility(View.VISIBLE);
                        detailToolLayout.setVisibility(View.VISIBLE);
                        typeMapsLayout.setVisibility(View.GONE);
                        LatLng selectedLatLng = editableView.getLatLongiSelected();
                        if(selectedLatLng !=null){
                            chooseLabel.setText(selectedLatLng.latitude +","+selectedLatLng.longitude);
                        }
                    }catch (Exception e){

                    }
                }
            }
        });

        // The map button flips panelOpen: the first tap shows the tool and map-type panels, the
        // next hides both; the choose label is hidden in both cases.
        mapButtonLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (panelOpen == false) {
                    panelOpen = true;
                    chooseLabel.setVisibility(View.GONE);
                    detailToolLayout.setVisibility(View.VISIBLE);
                    typeMapsLayout.setVisibility(View.VISIBLE);
                } else {
                    panelOpen = false;
                    chooseLabel.setVisibility(View.GONE);
                    detailToolLayout.setVisibility(View.GONE);
                    typeMapsLayout.setVisibility(View.GONE);
                }
            }
        });

        // Receives coordinates from the save-point button; the list button that could show them
        // has an empty handler.
        dbAdapter = new DBAdapter(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        backIcon = (ImageView) toolbar.findViewById(R.id.img_back);
        // Same rule as onBackPressed: the interstitial is shown only when enabled and
        // InstertialUtils.isLoad equals 2, and the activity finishes once the ad closes; every
        // other case finishes at once.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(interstitialEnabled){
                    if(InstertialUtils.isLoad == 2){
                        InstertialUtils.getShareInstance().showInsterstitialAd(new InstertialUtils.AdCloseListener() {
                            @Override
                            public void onAdClosed() {
                                finish();
                            }
                        },Map4DistanceMapActivity.this);

                    }
                    else {
                        finish();
                    }
                }
                else {
                    finish();
                }

            }
        });

        searchField = (CustomEditText) toolbar.findViewById(R.id.et_search);
        // Only a tap on the right-hand drawable searches; the trimmed text must be non-empty, is
        // handed to Geocoder3Asyntask, and the keyboard is then hidden.
        searchField.setDrawableClickListener(new DrawableClickListener() {

            @Override
            public void onClick(DrawableClickListener.DrawablePosition target) {
                switch (target) {
                    case RIGHT:

                        String srcString = searchField.getText().toString().trim();
                        if (srcString != null && !srcString.equals("")) {
                            new Geocoder3Asyntask(Map4DistanceMapActivity.this).execute(new String[]{srcString});

                            // Hide keyboard
                            InputMethodManager imm = (InputMethodManager) getSystemService(
                                    Context.INPUT_METHOD_SERVICE
                            );
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        }

                        break;

                    default:
                        break;
                }
            }

        });

        // The emptiness test uses trimmed text, but the task receives v.getText() untrimmed;
        // returning true consumes every editor action, including one with empty text.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                String srcString = searchField.getText().toString().trim();
                if (srcString != null && !srcString.equals("")) {
                    new Geocoder3Asyntask(Map4DistanceMapActivity.this).execute(new String[]{v.getText().toString()});

                    // Hide keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE
                    );
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                }

                return true;
            }
        });
        // Result labels and tab views for the bottom bar; the area summary, more-share panel and
        // both unit panels start hidden.
        editorArea = (FrameLayout) this.findViewById(R.id.editor_area);
        pointNameLabel = (TextView) this.findViewById(R.id.point_name);
        areaSummaryLabel = (TextView) this.findViewById(R.id.txt_area);
        areaSummaryLabel.setVisibility(View.GONE);
        areaLabel = (TextView) this.findViewById(R.id.tv_area);
        distanceLabel = (TextView) this.findViewById(R.id.tv_distance);
        unitLabel = (TextView) this.findViewById(R.id.tv_unit);
        elevationLabel = (TextView) this.findViewById(R.id.tv_elevation);
        shareLabel = (TextView) this.findViewById(R.id.tv_share);

        areaIcon = (ImageView) this.findViewById(R.id.img_area);
        distanceIcon = (ImageView) this.findViewById(R.id.img_distance);
        unitIcon = (ImageView) this.findViewById(R.id.img_unit);
        elevationIcon = (ImageView) this.findViewById(R.id.img_elevation);
        shareIcon = (ImageView) this.findViewById(R.id.img_share);

        areaLayout = (LinearLayout) this.findViewById(R.id.ll_area);
        detailUnitLayout = (LinearLayout) this.findViewById(R.id.ll_detail_unit);
        metricUnitLayout = (LinearLayout) this.findViewById(R.id.ll_metric_unit);
        LinearLayout saveLayout = (LinearLayout) this.findViewById(R.id.ll_save);
        LinearLayout loadLayout = (LinearLayout) this.findViewById(R.id.ll_load_area);
        LinearLayout shareAreaLayout = (LinearLayout) this.findViewById(R.id.ll_detail_share);
        moreShareLayout = (LinearLayout) this.findViewById(R.id.ll_more_share);
        moreShareLayout.setVisibility(View.GONE);
        detailUnitLayout.setVisibility(View.GONE);
        metricUnitLayout.setVisibility(View.GONE);

        // Save-point stores the last fix, not the map centre or a selected point, and so does
        // nothing until a location update has arrived.
        savePointButton = (ImageView) this.findViewById(R.id.btn_save_point);
        pointListButton = (ImageView) this.findViewById(R.id.btn_point_list);
        pointListButton.setVisibility(View.GONE);
        pointListButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
        savePointButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lastLocation != null) {
                    double lat = lastLocation.getLatitude();
                    double lng = lastLocation.getLongitude();
                    // A result above -1 counts as stored and shows a toast such as "Add
                    // 48.8566,2.3522"; any other result is silent.
                    if (dbAdapter.addItem(String.valueOf(lat), String.valueOf(lng)) > -1) {
                        Toast.makeText(getApplicationContext(), "Add " + lat + "," + lng, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        });
        // The point-list button is hidden and its click handler does nothing.
        pointListButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        saveIcon = (ImageView) this.findViewById(R.id.img_save);
        dtShareIcon = (ImageView) this.findViewById(R.id.img_dt_share);
        loadIcon = (ImageView) this.findViewById(R.id.img_load);

        saveIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
        dtShareIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
        loadIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));

        // The area tab switches to AREA mode, hides the share and unit panels, and draws itself
        // selected while the four other tabs are drawn black on the plain oval.
        areaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setMeasureMode(MeasureMode.AREA);
                moreShareLayout.setVisibility(View.GONE);

                areaLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.cl_menu_street));

                areaIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));

                detailUnitLayout.setVisibility(View.GONE);
                metricUnitLayout.setVisibility(View.GONE);

                distanceLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                unitLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                elevationLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                shareLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));

                distanceIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
                unitIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
                elevationIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
                shareIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));

                areaIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_erea_selected));
                distanceIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_menu));
                unitIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_menu));
                elevationIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_menu));
                shareIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_menu));

            }
        });
        // The area tab is drawn selected at start-up, while the mode itself is set to DISTANCE
        // further down in init.
        areaLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.cl_menu_street));
        areaIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
        areaIcon.setBackground(ContextCompat.getDrawable(this, R.drawable.oval_erea_selected));
        distanceLayout = (LinearLayout) this.findViewById(R.id.ll_distance);
        // The distance tab mirrors the area tab: DISTANCE mode, panels hidden, only this tab drawn
        // selected.
        distanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreShareLayout.setVisibility(View.GONE);
                setMeasureMode(MeasureMode.DISTANCE);

                areaLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                areaIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));

                detailUnitLayout.setVisibility(View.GONE);
                metricUnitLayout.setVisibility(View.GONE);

                distanceLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.cl_menu_street));
                distanceIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));

                unitLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                elevationLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                shareLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));

                unitIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
                elevationIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
                shareIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));

                areaIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_menu));
                distanceIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_erea_selected));
                unitIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_menu));
                elevationIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_menu));
                shareIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_menu));


            }
        });
        unitLayout = (LinearLayout) this.findViewById(R.id.ll_unit);
        // The unit panel is rebuilt on every tap: the checkbox is synced to metric, its listener
        // and the close listener are replaced, and both texts are recomputed from current values.
        unitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreShareLayout.setVisibility(View.GONE);
                final CheckBox metricUnitsPreference = (CheckBox) findViewById(R.id.metric);
                metricUnitsPreference.setChecked(metric);
                metricUnitsPreference
                        .setOnCheckedChangeListener(
                                new OnCheckedChangeListener() {

                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        // Each change flips the static flag, writes the checkbox
                                        // state to "metric" in "settings", and redraws the
                                        // distance label.
                                        metric = !metric;
                                        getSharedPreferences("settings", MODE_PRIVATE)
                                                .edit().putBoolean("metric", isChecked).commit();
                                        refreshDistance();
                                    }
                                });

                // area enclosed by the traced points, and their length (the field totalDistance
                // only counts points added through addPoint)
                final double area = editableView != null ? Calculator.area(editableView.getPoints()) : 0, totalDistance = traceLength;
                final TextView distUnit = (TextView) findViewById(R.id.distance_unit);
                final TextView areaUnit = (TextView) findViewById(R.id.area);
                ImageView imgClose = (ImageView) findViewById(R.id.img_close);
                // Close hides both unit panels and the checkbox; the next tap on the unit tab
                // shows them again.
                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        metricUnitLayout.setVisibility(View.GONE);
                        detailUnitLayout.setVisibility(View.GONE);
                        metricUnitsPreference.setVisibility(View.GONE);

                    }
                });

                metricUnitLayout.setVisibility(View.VISIBLE);
                detailUnitLayout.setVisibility(View.VISIBLE);
                metricUnitsPreference.setVisibility(View.VISIBLE);

                // Every line divides the meter value by a fixed factor and formats to at most 2
                // decimals. Example, 1000 m in a US locale: "1,000 m", "1 km", "3,280.84 ft",
                // "1,093.61 yd", "0.62 mi", "0.54 nautical miles".
                distUnit
                        .setText(
                                decimalFormat.format(Math.max(0, totalDistance)) + " m\n"
                                        + decimalFormat.format(totalDistance / 1000) + " km\n\n"
                                        + decimalFormat
                                        .format(Math.max(0, totalDistance / .3048f)) + " ft\n"
                                        + decimalFormat
                                        .format(Math.max(0, totalDistance / .9144)) + " yd\n"
                                        + decimalFormat
                                        .format(totalDistance / 1609.344f) + " mi\n"
                                        + decimalFormat
                                        .format(totalDistance / 1852f)
                                        + " nautical miles"
                        );

                // Same scheme for area. Example, 10000 m² in a US locale: "10,000 m²", "1 ha",
                // "0.01 km²", "107,639.1 ft²", "2.47 ac (U.S. Survey)", "0 mi²", the last because
                // 0.0039 rounds away at 2 decimals.
                areaUnit
                        .setText(
                                decimalFormat.format(Math.max(0, area)) + " m\u00B2\n"
                                        + decimalFormat.format(area / 10000) + " ha\n"
                                        + decimalFormat.format(area / 1000000) + " km\u00B2\n\n"
                                        + decimalFormat.format(Math.max(0, area / .09290304)) + " ft\u00B2\n"
                                        + decimalFormat.format(area / 4046.8726099) + " ac (U.S. Survey)\n"
                                        + decimalFormat.format(area / 2589988.110336) + " mi\u00B2"
                        );

                // Only the unit tab is drawn selected; the measure mode is left as it was.
                areaLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                areaIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));

                distanceLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                distanceIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));

                unitLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.cl_menu_street));
                unitIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));

                elevationLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                elevationIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));

                shareLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                shareIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));

                areaIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_menu));
                distanceIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_menu));
                unitIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_erea_selected));
                elevationIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_menu));
                shareIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_menu));
            }
        });
        elevationLayout = (LinearLayout) this.findViewById(R.id.ll_elevation);
        // The elevation tab switches to ELEVATION mode, hides the three panels and draws only
        // itself selected.
        elevationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMeasureMode(MeasureMode.ELEVATION);
                moreShareLayout.setVisibility(View.GONE);
                detailUnitLayout.setVisibility(View.GONE);
                metricUnitLayout.setVisibility(View.GONE);

                areaLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                areaIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));

                distanceLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                distanceIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));

                unitLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                unitIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));

                elevationLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.cl_menu_street));
                elevationIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));

                shareLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                shareIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));

                areaIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_menu));
                distanceIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_menu));
                unitIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_menu));
                elevationIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_erea_selected));
                shareIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_menu));

            }
        });

        shareLayout = (LinearLayout) this.findViewById(R.id.ll_share);
        // The share tab shows the more-share panel and hides the unit panels without changing the
        // measure mode.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreShareLayout.setVisibility(View.VISIBLE);
                detailUnitLayout.setVisibility(View.GONE);
                metricUnitLayout.setVisibility(View.GONE);

                areaLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                areaIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));

                distanceLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                distanceIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));

                unitLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                unitIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));

                elevationLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                elevationIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));

                shareLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.cl_menu_street));
                shareIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));

                areaIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_menu));
                distanceIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_menu));
                unitIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_menu));
                elevationIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_menu));
                shareIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_erea_selected));

            }
        });

        final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        gpsTracker = new GPSTracker(this);
        // The settings check runs only when GPSTracker reports that location cannot be obtained;
        // setAlwaysShow asks the system to show its enable-location dialog for a high-accuracy
        // request.
        if (!gpsTracker.canGetLocation()) {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            builder.addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);
            locationSettingsRequest = builder.build();
            locationClient = LocationServices.getSettingsClient(this);
            locationClient
                    .checkLocationSettings(locationSettingsRequest)
                    .addOnSuccessListener(
                            new OnSuccessListener<LocationSettingsResponse>() {
                                @Override
                                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                                    // All location settings are satisfied.
                                }
                            }
                    )
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    // The failure is cast to ApiException; for RESOLUTION_REQUIRED
                                    // the system dialog starts and its outcome returns to
                                    // onActivityResult under REQUEST_CHECK_SETTINGS.
                                    // SETTINGS_CHANGE_UNAVAILABLE and other codes are only logged
                                    // or ignored.
                                    int statusCode = ((ApiException) e).getStatusCode();
                                    switch (statusCode) {
                                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                                            try {
                                                // Show the dialog by calling startResolutionForResult(), and check the
                                                // result in onActivityResult().
                                                ResolvableApiException rae = (ResolvableApiException) e;
                                                rae.startResolutionForResult(Map4DistanceMapActivity.this, REQUEST_CHECK_SETTINGS);
                                            } catch (IntentSender.SendIntentException sie) {
                                                Log.e("GPS", "Unable to execute request.");
                                            }
                                            break;
                                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                            Log.e("GPS", "Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
                                    }
                                }
                            }
                    )
                    .addOnCanceledListener(
                            new OnCanceledListener() {
                                @Override
                                public void onCanceled() {
                                    Log.e("GPS", "checkLocationSettings -> onCanceled");
                                }
                            }
                    )
            ;
        }
        // Fraction limits for the shared formats: wholeFormat rounds to whole numbers,
        // decimalFormat keeps up to 2 places, e.g. 3280.8399 becomes 3,280.84.
        wholeFormat.setMaximumFractionDigits(0);
        decimalFormat.setMaximumFractionDigits(2);
        final SharedPreferences sp = getSharedPreferences(
                "settings", MODE_PRIVATE
        );
        // Without a stored choice, metric is true for every default locale except exactly
        // Locale.US, e.g. en_GB gives metric and en_US gives imperial.
        metric = sp.getBoolean(
                "metric", !Locale.getDefault().equals(Locale.US)
        );
        View topCenterOverlay = findViewById(R.id.topCenterOverlay);
        // getMapAsync returns at once; onMapReady is called later with the map, so everything here
        // that touches googleMap checks for null.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(Map4DistanceMapActivity.this);
        distanceTextView = (TextView) findViewById(R.id.distance);
        refreshDistance();
        // Tapping the distance text cycles the measure mode through DistanceClickListener.
        distanceTextView.setOnClickListener(new DistanceClickListener(this));

        // A negative selected index means nothing is selected and shows a toast; otherwise the
        // editor deletes that index and any exception it throws is dropped.
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editableView != null) {
                    int index = editableView.getSelectedIndex();
                    if (index < 0) {
                        Toast.makeText(
                                getApplicationContext(), getString(R.string.no_selected),
                                Toast.LENGTH_SHORT
                        ).show();
                        return;
                    }
                    try {
                        editableView.deletePoint(index);
                    }catch (Exception e){

                    }
                }
            }
        });

        // The start mode is DISTANCE; this also refreshes the label now that distanceTextView and
        // distanceUnit both exist.
        setMeasureMode(MeasureMode.DISTANCE);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // The top overlay sits 10 px below the status bar, e.g. a 63 px bar gives a 73 px top
            // margin.
            statusBarHeight = UtilsConstants.getStatusBarHeight(this);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topCenterOverlay.getLayoutParams();
            // Set view top margin below the status bar
            params.setMargins(0, statusBarHeight + 10, 0, 0);
            topCenterOverlay.setLayoutParams(params);

            navBarHeight = UtilsConstants.getNavigationBarHeight(this);

            // Test if the device has a navigation bar on the right of the screen.
            DisplayMetrics sizeWithNavBar = new DisplayMetrics();
            DisplayMetrics sizeWithoutNavBar = new DisplayMetrics();
            // The app-area width excludes a side navigation bar while the real width includes it,
            // e.g. 2340 real against 2214 app-area in landscape leaves 126 px, so the bar is on
            // the side; in portrait or with no difference navBarOnSide ends false.
            getWindowManager().getDefaultDisplay().getMetrics(sizeWithoutNavBar);
            API17Wrapper.getRealMetrics(getWindowManager().getDefaultDisplay(),sizeWithNavBar);
            navBarOnSide =
                    getResources().getConfiguration().orientation
                            ==
                            Configuration.ORIENTATION_LANDSCAPE;
            if (!navBarOnSide || sizeWithNavBar.widthPixels - sizeWithoutNavBar.widthPixels <= 0) {
                navBarOnSide = false;
            }

        }

        // Re-reads the stored map type and applies it only if the map already exists.
        mapType = prefs.getInt("TYPE_MAP3", mapType);
        if (googleMap != null) {
            googleMap.setMapType(mapType);
        }

    }

    /**
     * Removes every edit polyline and polygon from the map and empties both lists, so no overlay
     * from an earlier editor survives startEdit.
     */
    private void removeAllPoly() {
        for (Polyline line : editLines) {
            line.remove();
        }
        editLines.clear();
        for (Polygon polygon : polygons) {
            polygon.remove();
        }
        polygons.clear();
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        // A BadParcelableException from restoring saved state in super.onCreate is dropped, and
        // init still builds the screen.
        try {
            super.onCreate(savedInstanceState);
        } catch (BadParcelableException e) {

        }
        init();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The map-type item's icon follows mapType; the item is kept so a later map-type activity
        // result can change its icon.
        getMenuInflater().inflate(R.menu.menu_show_current_dots, menu);

        mapTypeItem = menu.findItem(R.id.action_type_map);
        if (mapType == GoogleMap.MAP_TYPE_HYBRID) {
            mapTypeItem.setIcon(R.drawable.ic_google_maps_black_24dp);
        } else if (mapType == GoogleMap.MAP_TYPE_SATELLITE) {
            mapTypeItem.setIcon(R.drawable.ic_satellite_black_24dp);
        } else if (mapType == GoogleMap.MAP_TYPE_NORMAL) {
            mapTypeItem.setIcon(R.drawable.ic_map_black_24dp);
        } else if (mapType == GoogleMap.MAP_TYPE_TERRAIN) {
            mapTypeItem.setIcon(R.drawable.ic_terrain_black_24dp);
        }
        if (googleMap != null) {
            googleMap.setMapType(mapType);
        }
        return true;
    }
    /**
     * Mirrors whether the my-location layer is on, so each tap on the current-location item
     * switches it the other way.
     */
    private boolean myLocButton = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The layer toggles only when the map exists and a coarse or fine grant is present;
            // setMyLocationEnabled needs one of those grants, which the explicit checks around it
            // confirm.
            case R.id.acction_current:
                if (googleMap != null) {
                    if (hasLocationPermission()) {
                        if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED
                        ) {
                            if (!myLocButton) {
                                myLocButton = true;
                                googleMap.setMyLocationEnabled(true);
                            }else{
                                myLocButton = false;
                                googleMap.setMyLocationEnabled(false);
                            }
                        }
                    }
                }
                break;

            case R.id.action_units:
                // The units dialog checks the radio that matches the stored code; each radio then
                // stores its code, reloads the unit and redraws the label.
                AlertDialog.Builder builder = new AlertDialog.Builder(Map4DistanceMapActivity.this);
                LayoutInflater inflater = LayoutInflater.from(Map4DistanceMapActivity.this);
                View dialogView = inflater.inflate(R.layout.dialog_settings_distance_units, null);
                builder.setView(dialogView);
                final RadioButton rad_km2 = (RadioButton) dialogView.findViewById(R.id.rad_km2);
                final RadioButton rad_m2 = (RadioButton) dialogView.findViewById(R.id.rad_m2);
                final RadioButton rad_ft2 = (RadioButton) dialogView.findViewById(R.id.rad_ft2);
                final RadioButton rad_yd2 = (RadioButton) dialogView.findViewById(R.id.rad_yd2);
                ImageView img_close = (ImageView) dialogView.findViewById(R.id.img_close);
                final AlertDialog dialog = builder.create();
                img_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Unit codes shared with "default_linear_unit" in Config are 0 for rad_m2, 1 for
                // rad_km2, 2 for rad_ft2 and 3 for rad_yd2. Any other stored code leaves every
                // button unchecked.
                int unitType = prefs.getInt("TYPE_DISTANCE_UNIT", 0);
                if (unitType == 0) {
                    rad_km2.setChecked(false);
                    rad_m2.setChecked(true);
                    rad_ft2.setChecked(false);
                    rad_yd2.setChecked(false);
                } else if (unitType == 1) {
                    rad_km2.setChecked(true);
                    rad_m2.setChecked(false);
                    rad_ft2.setChecked(false);
                    rad_yd2.setChecked(false);
                } else if (unitType == 2) {
                    rad_km2.setChecked(false);
                    rad_m2.setChecked(false);
                    rad_ft2.setChecked(true);
                    rad_yd2.setChecked(false);
                } else if (unitType == 3) {
                    rad_km2.setChecked(false);
                    rad_m2.setChecked(false);
                    rad_ft2.setChecked(false);
                    rad_yd2.setChecked(true);
                }
                // Each radio writes its code both to "TYPE_DISTANCE_UNIT" and to Config's
                // "default_linear_unit", then loadConfig reads that unit back into distanceUnit
                // before updateDistanceLabel converts traceLength with it.
                rad_km2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rad_km2.setChecked(true);
                        dialog.dismiss();
                        prefsEditor.putInt("TYPE_DISTANCE_UNIT", 1);
                        prefsEditor.commit();
                        Config.getConfigStorage(Map4DistanceMapActivity.this).edit().putInt("default_linear_unit", 1).commit();
                        loadConfig();
                        updateDistanceLabel();

                    }
                });
                rad_m2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rad_m2.setChecked(true);
                        dialog.dismiss();
                        prefsEditor.putInt("TYPE_DISTANCE_UNIT", 0);
                        prefsEditor.commit();
                        Config.getConfigStorage(Map4DistanceMapActivity.this).edit().putInt("default_linear_unit", 0).commit();
                        loadConfig();
                        updateDistanceLabel();

                    }
                });
                rad_ft2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rad_ft2.setChecked(true);
                        dialog.dismiss();
                        prefsEditor.putInt("TYPE_DISTANCE_UNIT", 2);
                        prefsEditor.commit();
                        Config.getConfigStorage(Map4DistanceMapActivity.this).edit().putInt("default_linear_unit", 2).commit();
                        loadConfig();
                        updateDistanceLabel();

                    }
                });
                rad_yd2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rad_yd2.setChecked(true);
                        dialog.dismiss();
                        prefsEditor.putInt("TYPE_DISTANCE_UNIT", 3);
                        prefsEditor.commit();
                        Config.getConfigStorage(Map4DistanceMapActivity.this).edit().putInt("default_linear_unit", 3).commit();
                        loadConfig();
                        updateDistanceLabel();
                    }
                });
                dialog.show();
                break;
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Location updates are stopped and the camera is saved only when the map exists; the saved
        // string is what onRequestPermissionsResult falls back to when permission is denied.
        Utils.stopLocationUpdates(googleApiClient, this);
        if (googleMap != null) {
            CameraPosition position = googleMap.getCameraPosition();
            if(position != null) {
                final Editor edit = getSharedPreferences("settings", MODE_PRIVATE).edit();
                // Stored as "lat#lng#zoom", e.g. "48.8566#2.3522#16.0", which splits on "#" into
                // exactly three parts.
                edit.putString("lastLocation", position.target.latitude + "#" + position.target.longitude + "#" + position.zoom);
                edit.commit();
            }
        }
    }

    void addPoint(LatLng latLng) {
        // The first point gets only a marker. Each later point gets a 5-pixel line from the
        // previous top point and adds their spherical distance in meters to totalDistance, e.g.
        // two points 1 km apart add 1000.
        if (!points.isEmpty()) {
            segmentLines.push(googleMap.addPolyline(new PolylineOptions().color(
                    overlayColor
            ).width(5).add(points.peek()).add(latLng)));
            // distance between the new point and the previous one
            totalDistance += SphericalUtil.computeDistanceBetween(latLng, points.peek());

        }
        // The marker is pushed before the point so the stacks stay the same size; googleMap and
        // markerIcon must already be set.
        markers.push(drawMarker(latLng));
        points.push(latLng);
        refreshDistance();
    }

    /**
     * googleMap.clear removes every marker, line and polygon on the map, so the stacks are emptied
     * without removing their objects one by one.
     */
    void clearAll() {
        googleMap.clear();
        points.clear();
        segmentLines.clear();
        markers.clear();
        totalDistance = 0;
        refreshDistance();

    }

    /**
     * Skips the update until init has found the distance view, since setMeasureMode can be the
     * caller.
     */
    void refreshDistance() {
        if (distanceTextView != null) {
            updateDistanceLabel();
        }
    }

    /**
     * Fixed zoom 16, used for the first location fix.
     */
    public void moveCamera(LatLng latLng) {
        moveCamera(latLng, 16);
    }

    /**
     * Moves instantly without animation; googleMap must already be set.
     */
    private void moveCamera(LatLng latLng, float zoom) {

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }


    /**
     * Request code for the location-settings resolution started in init.
     */
    private final static int REQUEST_CHECK_SETTINGS = 214;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The location request is retried whatever the user chose in the settings dialog.
            case REQUEST_CHECK_SETTINGS:
                getCurrentLocation(
                        new LocationReceiver() {
                        }
                );
                break;
            // The new type comes from the "DATA" extra (0 when missing), replaces mapType and
            // updates the icon and map only when the map exists; it is not written to either
            // preference file.
            case MAP_REQUEST_CODE:
                if (resultCode == RESULT_OK && data != null) {
                    int mapType = data.getIntExtra("DATA", 0);
                    this.mapType = mapType;
                    if (googleMap != null) {
                        if (mapType == GoogleMap.MAP_TYPE_HYBRID) {
                            mapTypeItem.setIcon(R.drawable.ic_google_maps_black_24dp);
                        } else if (mapType == GoogleMap.MAP_TYPE_SATELLITE) {
                            mapTypeItem.setIcon(R.drawable.ic_satellite_black_24dp);
                        } else if (mapType == GoogleMap.MAP_TYPE_NORMAL) {
                            mapTypeItem.setIcon(R.drawable.ic_map_black_24dp);
                        } else if (mapType == GoogleMap.MAP_TYPE_TERRAIN) {
                            mapTypeItem.setIcon(R.drawable.ic_terrain_black_24dp);
                        }
                        googleMap.setMapType(this.mapType);
                    }

                }
                break;
            case LOAD_REQUEST_CODE:
                if (resultCode == RESULT_OK && data != null) {
                    // The extra is cast to ArrayList of Point, and each point's latitude and
                    // longitude strings go through Double.valueOf.
                    List<Point> savedPoints = (ArrayList<Point>) data.getSerializableExtra("POINT");
                    int n = savedPoints.size();
                    // An empty list leaves the current trace alone. Otherwise each point goes
                    // through addPoint, so lines, markers and totalDistance grow exactly as for
                    // taps. The cast expects an ArrayList<Point> whose coordinates parse as
                    // doubles.
                    if (n > 0) {
                        if (googleMap != null) {
                            // The map is cleared of all markers and lines before the loaded points
                            // are replayed.
                            googleMap.clear();
                        }
                        for (int i = 0; i < n; i++) {
                            LatLng latLng = new LatLng(
                                    Double.valueOf(savedPoints.get(i).getLatitude()),
                                    Double.valueOf(savedPoints.get(i).getLongitude())
                            );
                            addPoint(latLng);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Registers this activity for connection callbacks and failures and starts connecting;
     * onConnected runs once the connection is up.
     */
    protected synchronized void buildGoogleApiClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        googleApiClient = builder.build();
        googleApiClient.connect();
    }

    @Override
    public void onBackPressed() {
        // The interstitial is shown only when enabled and InstertialUtils.isLoad equals 2, with
        // finish deferred to the ad's close; in every other case the activity finishes at once.
        if(interstitialEnabled){
            if(InstertialUtils.isLoad == 2){
                InstertialUtils.getShareInstance().showInsterstitialAd(new InstertialUtils.AdCloseListener() {
                    @Override
                    public void onAdClosed() {
                        finish();
                    }
                },this);

            }
            else {
                finish();
            }
        }
        else {
            finish();
        }
    }

    /**
     * Holds its activity so the mode can be cycled from the distance text. Example: DISTANCE goes
     * to AREA; AREA goes to ELEVATION only when canUseElevation and elevationEnabled both hold,
     * otherwise back to DISTANCE; ELEVATION goes to DISTANCE.
     */
    static class DistanceClickListener implements OnClickListener {

        final Map4DistanceMapActivity activity;

        DistanceClickListener(Map4DistanceMapActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            if (activity.measureMode == MeasureMode.DISTANCE) {
                activity.setMeasureMode(MeasureMode.AREA);
            } else if (activity.measureMode == MeasureMode.AREA) {
                if (UtilsConstants.canUseElevation(activity) && elevationEnabled) {
                    activity.setMeasureMode(MeasureMode.ELEVATION);
                } else {
                    activity.setMeasureMode(MeasureMode.DISTANCE);
                }
            } else {
                activity.setMeasureMode(MeasureMode.DISTANCE);
            }
        }
    }

    /**
     * Saved state held back when restoring arrives before the map; onMapReady passes it back to
     * onRestoreInstanceState.
     */
    private Bundle restoredState;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // The map usually comes later: onMapReady then calls this again with the state kept here,
        // and the views, restored the first time, are left alone.
        if (savedInstanceState != restoredState) {
            super.onRestoreInstanceState(savedInstanceState);
        }
        if (googleMap == null) {
            restoredState = savedInstanceState;
            return;
        }
        restoredState = null;

        try {

            // Restores the unit flag, replays each saved point through addPoint, then moves the
            // camera to the saved target and zoom.
            metric = savedInstanceState.getBoolean("metric");
            List<LatLng> savedPoints = (List<LatLng>) savedInstanceState.getSerializable("trace");

            for (LatLng p: savedPoints) {
                addPoint(p);
            }

            googleMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(new LatLng(
                            savedInstanceState.getDouble("position-lat"),
                            savedInstanceState.getDouble("position-lon")
                    ),
                            savedInstanceState.getFloat("position-zoom")
                    )
            );

        } catch (Exception e) {
            // Any failure, such as a missing "trace" key making the loop throw on null, is
            // printed; points already replayed stay on the map.
            e.printStackTrace();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        // The whole point stack goes in as one serializable value together with the unit flag.
        savedInstanceState.putSerializable("trace", points);
        savedInstanceState.putBoolean("metric", metric);

        // Without a map at save time the position keys are absent, and a later restore reads 0.0
        // and 0.0f for them.
        if (googleMap != null) {

            savedInstanceState.putDouble(
                    "position-lon", googleMap.getCameraPosition().target.longitude
            );
            savedInstanceState.putDouble(
                    "position-lat", googleMap.getCameraPosition().target.latitude
            );
            savedInstanceState.putFloat(
                    "position-zoom", googleMap.getCameraPosition().zoom
            );

        }

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Request codes matched in onActivityResult for the map-type and load-points results.
     */
    final static int MAP_REQUEST_CODE = 205;
    final static int LOAD_REQUEST_CODE = 201;


    /**
     * Either grant is enough; PermissionChecker also reports a denial when the matching app-op is
     * off.
     */
    private boolean hasLocationPermission() {
        return (PermissionChecker.checkSelfPermission(
                this, ACCESS_COARSE_LOCATION
        ))
                == PackageManager.PERMISSION_GRANTED
                ||
                (PermissionChecker.checkSelfPermission(
                        this, ACCESS_FINE_LOCATION
                ))
                        == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 0x0;

    private void getCurrentLocation(LocationReceiver after) {

        // hasLocationPermission needs the coarse or the fine grant. Below Android M nothing is
        // requested, so the call does nothing when both grants are missing.
        if (hasLocationPermission()) {

            // The client is built only once, and only for a non-null receiver; every caller passes
            // one.
            if (after != null && googleApiClient == null) {
                buildGoogleApiClient();
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // The receiver is kept so onRequestPermissionsResult can retry with it after the user
            // answers.
            pendingCallback = after;
            requestPermissions(
                    new String[] {
                            ACCESS_COARSE_LOCATION,
                            ACCESS_FINE_LOCATION
                    },
                    REQUEST_LOCATION
            );
        }

    }


    private LocationReceiver pendingCallback;

    /**
     * Only the first result is tested, which belongs to the coarse grant listed first in the
     * request. A grant retries getCurrentLocation, and now that hasLocationPermission holds, the
     * client gets built.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults
    ) {

        switch(requestCode) {
            case REQUEST_LOCATION:

                if (grantResults.length > 0
                        &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    getCurrentLocation(pendingCallback);

                } else {

                    SharedPreferences sp = getSharedPreferences(
                            "settings", MODE_PRIVATE
                    );

                    // On denial the camera falls back to the position saved by onDestroy, if one
                    // exists.
                    if (sp.contains("lastLocation")) {

                        String[] bits = sp
                                .getString("lastLocation", null)
                                .split("#");

                        try {

                            // Strings that do not split into exactly three parts are ignored; a
                            // part that fails to parse is printed and the camera stays put.
                            if (bits.length == 3) {

                                moveCamera(
                                        new LatLng(
                                                Double.parseDouble(bits[0]),
                                                Double.parseDouble(bits[1])
                                        ),
                                        Float.parseFloat(bits[2])
                                );

                            }

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Flat markers with anchor (.5, .5) put the icon's centre on the point and keep it lying flat
     * as the map rotates or tilts.
     */
    private Marker drawMarker(LatLng latLng) {
        return googleMap.addMarker(
                new MarkerOptions()
                        .position(latLng)
                        .flat(true)
                        .anchor(.5f, .5f)
                        .icon(markerIcon)
        );
    }

    /**
     * Detaches the previous editor from the map, replaces it in editorArea with a fresh
     * EditPolyline sized to fill the area, and binds the new one to googleMap; it needs both
     * init's views and the map.
     */
    public void startEdit() {
        removeAllPoly();
        if (editableView != null) {
            editableView.edit(null);
        }
        editorArea.removeAllViews();
        editableView = new EditPolyline(this);
        editorArea.addView((EditPolyline) editableView);
        editableView.setLayoutParams(
                new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                )
        );
        editableView.edit(googleMap);
        editableView
                .setDataChangeListener(
                        new DataChangeListener() {

                            @Override
                            public void onDataChanged() {
                                // Each change recomputes traceLength from the editor's points and
                                // redraws the label; the point-name label stays hidden in both
                                // branches.
                                if (editableView != null) {
                                    List<GPoint> points = editableView.getPoints();
                                    traceLength = Calculator.length(points, false);
                                    updateDistanceLabel();
                                    int index = editableView.getSelectedIndex();
                                    if (index > 0) {
                                        GPoint point = editableView.getPoints().get(index);
                                        pointNameLabel.setVisibility(View.GONE);
                                        pointNameLabel.setText(point.getName());
                                    } else {
                                        pointNameLabel.setVisibility(View.GONE);
                                    }
                                }
                            }

                            @Override
                            public void onSelectedChange(int index) {
                            }
                        }
                );
        // The area summary is reset to a "--" placeholder and kept hidden.
        areaSummaryLabel.setVisibility(View.GONE);
        areaSummaryLabel.setText(getString(R.string.distance)+": " + "--");
    }


    public void updateDistanceLabel() {

        // The label shows traceLength converted into distanceUnit; onDataChanged fills traceLength
        // from Calculator.length over the editor's points, and the unit panel shows it too.
        // distanceUnit must already be set by loadConfig.
        distanceTextView
                .setText(
                        getString(R.string.distance)+": " + formatDistance(Calculator.convertUnit(traceLength, distanceUnit), distanceUnit) + distanceUnit.getName()
                );
    }


    /**
     * Uses Locale.US separators whatever the device locale. When unit.getN() is at most 1.0 the
     * value is rounded to a whole number, e.g. 1234.567 becomes "1,235"; otherwise exactly three
     * decimals are shown, e.g. "1,234.567" or "1.500".
     */
    private String formatDistance(double val, Unit unit) {
        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
        if (unit.getN() <= 1.0) {
            df.setMaximumFractionDigits(0);
        } else {
            df.setMaximumFractionDigits(3);
            df.setMinimumFractionDigits(3);
        }
        return df.format(val);
    }

    /**
     * Returns null until onMapReady has run.
     */
    public GoogleMap getMap() {
        return googleMap;
    }

    /**
     * Reads the linear unit saved under "default_linear_unit" into distanceUnit; the units dialog
     * calls this again after storing a new code.
     */
    public void loadConfig() {
        Config prefs = Config.getInstance(this);
        distanceUnit = prefs.getDefaultUnit("default_linear_unit");
        prefs.getDefaultUnit("default_square_unit");
    }

    /**
     * The modes that setMeasureMode switches between and DistanceClickListener cycles through.
     */
    enum MeasureMode {
        DISTANCE, AREA, ELEVATION
    }
}

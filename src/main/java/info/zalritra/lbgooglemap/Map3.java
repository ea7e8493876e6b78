/*
 * Runs a measuring screen over a map. An editor view over the map reports its polygon through
 * onDataChanged, which derives area and perimeter for the label valueTv and a unit panel.
 * Separately, addPoint and removeLast keep a marker trace with a running distance. init wires
 * views and listeners before the map exists. onMapReady then stores the map, applies the saved map
 * type, loads ads, asks for location and starts the editor, so addPoint, clearAll and drawMarker
 * need it to have run. Map type buttons may show a countdown and an interstitial ad, applying the
 * type when the ad closes.
 */
package info.zalritra.lbgooglemap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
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
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.maps.android.SphericalUtil;

import info.zalritra.lbgooglemap.entity.GPoint;
import info.zalritra.lbgooglemap.entity.Point;
import info.zalritra.lbgooglemap.entity.Unit;
import info.zalritra.lbgooglemap.ultis.Calculator;
import info.zalritra.lbgooglemap.ultis.CallbackLocation;
import info.zalritra.lbgooglemap.ultis.Config;
import info.zalritra.lbgooglemap.ultis.CustomEditText;
import info.zalritra.lbgooglemap.ultis.DataChangeListener;
import info.zalritra.lbgooglemap.ultis.DrawableClickListener;
import info.zalritra.lbgooglemap.ultis.EditPolygon;
import info.zalritra.lbgooglemap.ultis.EditableView;
import info.zalritra.lbgooglemap.ultis.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class Map3 extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, DataChangeListener, UtilsConstants.MapScreen {
    /**
     * Selects what valueTv shows: the trace's distance, the editor's area or elevation figures.
     * The field type is assigned only in changeType, which also refreshes the label.
     */
    enum MeasureType {
        DISTANCE, AREA, ELEVATION;
    }

    /**
     * Dialog button handler that only cancels the dialog it belongs to.
     */
    class CancelDialogClickListener implements DialogInterface.OnClickListener {
        final Map3 map;
        CancelDialogClickListener(Map3 map) {
            this.map = map;
        }
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
           dialogInterface.cancel();
        }
    }

    /**
     * Dialog button handler that opens the system location settings screen through the activity,
     * so the user can turn location on there.
     */
    class LocationSettingsClickListener implements DialogInterface.OnClickListener {
        final Map3 map;
        LocationSettingsClickListener(Map3 map) {
            this.map = map;
        }
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            map.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    /**
     * Cycles the measure type on each tap of valueTv. DISTANCE goes to AREA. AREA goes to
     * ELEVATION only when UtilsConstants.canUseElevation allows it and PRO_VERSION is true, and
     * otherwise back to DISTANCE. ELEVATION, or any other value, returns to DISTANCE.
     */
    class MeasureTypeClickListener implements android.view.View.OnClickListener {
        final Map3 map;
        MeasureTypeClickListener(Map3 map) {
            this.map = map;
        }
        @Override
        public void onClick(android.view.View view) {
            if (map.type== MeasureType.DISTANCE)
                map.changeType(MeasureType.AREA);
            else if (map.type == MeasureType.AREA) {
                if (UtilsConstants.canUseElevation(map) && Map3.PRO_VERSION)
                    map.changeType(MeasureType.ELEVATION);
                else
                    map.changeType(MeasureType.DISTANCE);
            }else
                map.changeType(MeasureType.DISTANCE);
        }
    }

    /**
     * Button handler that drops the last trace point through removeLast; on an empty trace the tap
     * does nothing.
     */
    class RemoveLastClickListener implements android.view.View.OnClickListener {
        Map3 map;
        RemoveLastClickListener(Map3 map) {
            this.map = map;
        }
        @Override
        public void onClick(View view) {
            map.removeLast();
        }
    }

    /**
     * Half-transparent black (alpha 128 of 255) for trace segments. COLOR_POINT below is
     * half-transparent red and fills the area polygon drawn in getFormattedString.
     */
    private static final int COLOR_LINE = Color.argb(128, 0, 0, 0);
    private static final int COLOR_POINT = Color.argb(128, 255, 0, 0);
    private static final float LINE_WIDTH = 5.0F;
    /**
     * Request code matched in onRequestPermissionsResult for the coarse plus fine location request
     * made by getCurrentLocation.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 0;
    /**
     * Shared by every instance. init sets zero fraction digits, so 10763.9 formats as 10,764 in an
     * English locale; it is used for whole square metres and square feet in getFormattedString.
     */
    private static final NumberFormat formatter_no_dec = NumberFormat.getInstance(Locale.getDefault());

    /**
     * Icon for trace markers, created in onMapReady and read by drawMarker for each new point.
     */
    private static BitmapDescriptor marker;
    /**
     * Gates the ELEVATION step in MeasureTypeClickListener together with
     * UtilsConstants.canUseElevation.
     */
    private static boolean PRO_VERSION = false;
    /**
     * Created by buildGoogleApiClient and connected at once; a successful connection reaches
     * onConnected, which subscribes this activity to location updates.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Latest location from onLocationChanged, null until the first one arrives; btnSavePoint
     * stores it and getCurrentLocation hands it to its callback.
     */
    private Location mLastLocation;
    private Toolbar toolbar;

    /**
     * Asked only once, in init, through canGetLocation, to decide whether to prompt for
     * high-accuracy location settings.
     */
    private GPSTracker gpsTracker;
    private CustomEditText etSearch;
    private FrameLayout editor_container;
    private ImageView imgSaveShare;
    private TextView tvShare, tvDistance, tvUnit, tvElevation;
    private ImageView imgShare, imgDistance, imgUnit, imgElevation;
    private LinearLayout llDistance, llUnit, llElevation, llShare;
    private LinearLayout llDetailShare, llDetailMoreShare;
    private LinearLayout llMetricUnit, llDistanceUnit;

    private ImageView btnSavePoint, btnPointList;
    private ImageView imgSave, imgLoad, imgArea, imgBack;
    private TextView valueTv;

    /**
     * Null until onMapReady. Handlers that may run earlier test it, while addPoint, clearAll,
     * drawMarker and moveCamera assume it is set.
     */
    private GoogleMap mMap;
    /**
     * Created in init and loaded by loadInterstitialAdsFB; the map type buttons show it once
     * loaded, and onDestroy destroys it and sets it to null.
     */
    private InterstitialAd interstitialAdFB;
    private AdView adViewFb;

    /**
     * Fill polygon over the trace, drawn by the AREA branch of getFormattedString, which removes
     * the previous one first; changeType removes it when leaving AREA.
     */
    private Polygon areaOverlay;

    /**
     * Starts null until init calls changeType(MeasureType.AREA); updateDistanceLabel and
     * getFormattedString branch on it.
     */
    private MeasureType type;

    /**
     * Formatter with two fraction digits (set in init) in the default locale, used for km, miles,
     * elevation and the unit panel; 1234.567 becomes 1,234.57 in an English locale.
     */
    static final NumberFormat formatterDec = NumberFormat.getInstance(Locale.getDefault());
    /**
     * Static, so it outlives one activity. init reloads it from the 'metric' setting, a restored
     * state overwrites it, and the unit panel checkbox flips it.
     */
    static boolean isMetric = true;

    LocationManager locationManager;

    /**
     * Request code for the location settings resolution started in init and handled in
     * onActivityResult.
     */
    private final int REQUEST_CHECK_SETTINGS = 214;

    private SettingsClient mSettingsClient;
    private LocationSettingsRequest mLocationSettingsRequest;

    /**
     * Created in onConnected with a 2000 ms interval at balanced power accuracy.
     */
    protected LocationRequest mLocationRequest;
    /**
     * statusbar and navBarHeight are pixel sizes measured in init on KitKat and up, and onMapReady
     * turns them into map padding. navBarOnRight decides whether navBarHeight pads the right edge
     * or the bottom.
     */
    private int statusbar;
    private boolean navBarOnRight;
    private int navBarHeight;
    private int drawerSize;


    // Default Unit
    private Unit pUnit;
    /**
     * pUnit and sUnit are set by loadConfig from Config. sUnit is the unit the area label converts
     * into and names, so it must be loaded before the first updateDistanceLabel.
     */
    private Unit sUnit;
    private LinearLayout llMap;
    private LinearLayout llTypeMap;
    private     TextView tvChoose;
    private LinearLayout llDetailTool;
    private LinearLayout llDetailSave, llDetailLoadArea;
    private int selected = 0;
    /**
     * The 'RATE_LOCATION_MAP' store, holding TYPE_MAP3 and TYPE_AREA_UNIT; the separate 'settings'
     * store holds metric, mapView and lastLocation. editor is the one shared editor for this
     * store, committed after each write.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private LinearLayout llArea;
    private LinearLayout llDelete;
    private LinearLayout llUndo;
    private LinearLayout llSelect;
    private boolean isLoad = true;
    private boolean isLoad3 = true;

    private DBAdapter dbAdapter;
    private TextView txt_area;
    private TextView tvNormal;
    private TextView tvSatellite;
    private TextView tvHybrid;
    private TextView tvErea;
    private TextView txt_pname, tvTerrain;

    /**
     * Polygon editor placed in editor_container by startEdit. It is null until then, so the undo,
     * select and delete handlers and onDataChanged return early while it is missing.
     */
    public EditableView editView = null;

    /**
     * Overlays that removeAllPoly takes off the map and forgets when startEdit begins a new edit.
     */
    private List<Polygon> mPolygonList = new ArrayList<Polygon>();
    private List<Polyline> mPolylineList = new ArrayList<Polyline>();
    private LinearLayout llFbBanner;
    /**
     * Callback saved while the permission prompt is open, so onRequestPermissionsResult can replay
     * getCurrentLocation with it after a grant.
     */
    private CallbackLocation lastCallbackLocation;

    /**
     * lines, points and trace move together. points and trace hold one entry per added point, and
     * lines holds one fewer, one per consecutive pair; distance is the sum of those segments. For
     * points A, B and C there are three markers and two lines, AB and BC.
     */
    private final Stack<Polyline> lines = new Stack<>();
    private final Stack<Marker> points = new Stack<>();
    private final Stack<LatLng> trace = new Stack<>();

    /**
     * Pair of ascent and descent read by the ELEVATION branch of getFormattedString, which sets it
     * back to null after each use.
     */
    private Pair<Float, Float> altitude;
    /**
     * Trace length in metres; addPoint adds to it, removeLast subtracts from it and clearAll
     * resets it to zero.
     */
    private float distance;
    private boolean firstFix = true;
    /**
     * Set by onDataChanged from the editor's points. area feeds the area label, and both values
     * feed the unit panel, which treats them as square metres and metres.
     */
    private double area, perimeter;
    private RelativeLayout llTop;

    private CountDownTimer waitTimer2;
    private CountDownTimer waitTimer3;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (BadParcelableException e) {
            // a failed state restore is ignored
        }

        // Everything else happens in init, which runs whether or not restoring state threw, so the
        // screen is always built.
        init();

    }
    /**
     * Wires the screen in a fixed order. The layout comes first so findViewById works, then
     * preferences and units before any label is set, then buttons and panels. After them come the
     * location settings check, formatters, the map request, and finally the initial AREA type and
     * insets. The map itself arrives later in onMapReady.
     */
    private void init() {
        setContentView(R.layout.activity_map_area);
        llTop = findViewById(R.id.ll_top);
        llFbBanner = findViewById(R.id.banner_container);
        // Only constructed here; loadInterstitialAdsFB loads it once the map is ready.
        interstitialAdFB = new InterstitialAd(this, "FB_INTERSTITIAL_PLACEMENT_ID");
        sharedPreferences = getSharedPreferences("RATE_LOCATION_MAP", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Sets pUnit and sUnit now, because changeType(AREA) near the end of init formats the area
        // in sUnit.
        loadConfig();
        /*
          Map type
         */
        tvHybrid = findViewById(R.id.tv_hydrid);
        tvTerrain = findViewById(R.id.tv_terrain);
        tvNormal = findViewById(R.id.tv_normal);
        tvSatellite = findViewById(R.id.tv_satallite);

        // The field default, MAP_TYPE_HYBRID, applies when nothing was saved. Each branch below
        // highlights the saved type's button in white on rec_btn_selected and resets the other
        // three to black on reg_normal_btn. Any other stored value leaves the buttons as the
        // layout made them.
        typeMap = sharedPreferences.getInt("TYPE_MAP3", typeMap);
        if (typeMap == GoogleMap.MAP_TYPE_HYBRID) {
            tvHybrid.setBackground(ContextCompat.getDrawable(this, R.drawable.rec_btn_selected));
            tvHybrid.setTextColor(ContextCompat.getColor(this, R.color.white));

            tvTerrain.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            tvTerrain.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));

            tvNormal.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            tvNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));

            tvSatellite.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            tvSatellite.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));

        } else if (typeMap == GoogleMap.MAP_TYPE_NORMAL) {
            tvHybrid.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
            tvHybrid.setTextColor(ContextCompat.getColor(this, R.color.black_color));

            tvTerrain.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            tvTerrain.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));

            tvNormal.setTextColor(ContextCompat.getColor(this, R.color.white));
            tvNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.rec_btn_selected));

            tvSatellite.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            tvSatellite.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
        } else if (typeMap == GoogleMap.MAP_TYPE_SATELLITE) {
            tvHybrid.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
            tvHybrid.setTextColor(ContextCompat.getColor(this, R.color.black_color));

            tvTerrain.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            tvTerrain.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));

            tvNormal.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            tvNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));

            tvSatellite.setTextColor(ContextCompat.getColor(this, R.color.white));
            tvSatellite.setBackground(ContextCompat.getDrawable(this, R.drawable.rec_btn_selected));
        } else if (typeMap == GoogleMap.MAP_TYPE_TERRAIN) {
            tvHybrid.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
            tvHybrid.setTextColor(ContextCompat.getColor(this, R.color.black_color));

            tvTerrain.setTextColor(ContextCompat.getColor(this, R.color.white));
            tvTerrain.setBackground(ContextCompat.getDrawable(this, R.drawable.rec_btn_selected));

            tvNormal.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            tvNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));

            tvSatellite.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            tvSatellite.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
        }

        // The four map type buttons share one pattern. adsIndex records the choice. If an
        // interstitial is loaded, a full-screen countdown runs, the ad shows, and
        // onInterstitialDismissed applies the choice. Otherwise the buttons, the map and TYPE_MAP3
        // are updated right away.
        tvHybrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 4 equals GoogleMap.MAP_TYPE_HYBRID and is the hybrid case in
                // onInterstitialDismissed.
                adsIndex = 4;
                if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
                   LayoutInflater inflater = LayoutInflater.from(Map3.this);

                    @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.dialog_waiting_ads, null);
                    TextView tvTime = layout.findViewById(R.id.tv_time);
                    // Full-screen dialog holding dialog_waiting_ads. It cannot be cancelled by
                    // back or by touches outside, so only the timer below closes it.
                    android.app.Dialog mdialog = new android.app.Dialog(Map3.this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

                    mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mdialog.setContentView(layout);

                    Window window = mdialog.getWindow();
                    WindowManager.LayoutParams wlp = window.getAttributes();

                    wlp.gravity = Gravity.CENTER;
                    wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
                    window.setAttributes(wlp);

                    mdialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    mdialog.show();
                    mdialog.setCancelable(false);
                    mdialog.setCanceledOnTouchOutside(false);

                    // Closing the dialog is what shows the ad. isShowFb then stops the back paths
                    // from offering another interstitial.
                    mdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            isShowFb = true;
                            interstitialAdFB.show();
                        }
                    });
                    // Runs about 2.1 s with 1 s ticks. CountDownTimer ticks once at start, so
                    // tvTime shows 2s, then 1s, and then onFinish dismisses the dialog.
                    new CountDownTimer(2100, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            tvTime.setText(millisUntilFinished / 1000 + "s");
                        }

                        @Override
                        public void onFinish() {
                            if (mdialog != null) {
                                if (mdialog.isShowing()) {
                                    mdialog.dismiss();
                                }
                            }
                        }
                    }.start();
                } else {
                    // No ad is ready, so the choice is applied at once and committed to TYPE_MAP3
                    // for init to restore next time.
                    tvHybrid.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rec_btn_selected));
                    tvHybrid.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

                    tvTerrain.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                    tvTerrain.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                    tvNormal.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                    tvNormal.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                    tvSatellite.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                    tvSatellite.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                    // Before onMapReady there is no map; typeMap is applied there instead.
                    if (mMap != null) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    }

                    typeMap = GoogleMap.MAP_TYPE_HYBRID;
                    editor.putInt("TYPE_MAP3", typeMap);
                    editor.commit();
                }
            }
        });

        tvNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1 equals GoogleMap.MAP_TYPE_NORMAL, which onInterstitialDismissed relies on when
                // it turns adsIndex into typeMap.
                adsIndex = 1;
                if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
                    LayoutInflater inflater = LayoutInflater.from(Map3.this);

                    @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.dialog_waiting_ads, null);
                    TextView tvTime = layout.findViewById(R.id.tv_time);
                    android.app.Dialog mdialog = new android.app.Dialog(Map3.this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

                    mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mdialog.setContentView(layout);

                    Window window = mdialog.getWindow();
                    WindowManager.LayoutParams wlp = window.getAttributes();

                    wlp.gravity = Gravity.CENTER;
                    wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
                    window.setAttributes(wlp);

                    mdialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    mdialog.show();
                    mdialog.setCancelable(false);
                    mdialog.setCanceledOnTouchOutside(false);

                    mdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            isShowFb = true;
                            interstitialAdFB.show();
                        }
                    });
                    new CountDownTimer(2100, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            tvTime.setText(millisUntilFinished / 1000 + "s");
                        }

                        @Override
                        public void onFinish() {
                            if (mdialog != null) {
                                if (mdialog.isShowing()) {
                                    mdialog.dismiss();
                                }
                            }
                        }
                    }.start();
                } else {
                    tvHybrid.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));
                    tvHybrid.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));

                    tvTerrain.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                    tvTerrain.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                    tvNormal.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    tvNormal.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rec_btn_selected));

                    tvSatellite.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                    tvSatellite.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                    if (mMap != null) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }

                    typeMap = GoogleMap.MAP_TYPE_NORMAL;
                    editor.putInt("TYPE_MAP3", typeMap);
                    editor.commit();
                }
            }
        });

        tvSatellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 2 equals GoogleMap.MAP_TYPE_SATELLITE, so onInterstitialDismissed can store it
                // as typeMap directly.
                adsIndex = 2;
                if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
                    LayoutInflater inflater = LayoutInflater.from(Map3.this);

                    @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.dialog_waiting_ads, null);
                    TextView tvTime = layout.findViewById(R.id.tv_time);
                    android.app.Dialog mdialog = new android.app.Dialog(Map3.this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

                    mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mdialog.setContentView(layout);

                    Window window = mdialog.getWindow();
                    WindowManager.LayoutParams wlp = window.getAttributes();

                    wlp.gravity = Gravity.CENTER;
                    wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
                    window.setAttributes(wlp);

                    mdialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    mdialog.show();
                    mdialog.setCancelable(false);
                    mdialog.setCanceledOnTouchOutside(false);

                    mdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            isShowFb = true;
                            interstitialAdFB.show();
                        }
                    });
                    new CountDownTimer(2100, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            tvTime.setText(millisUntilFinished / 1000 + "s");
                        }

                        @Override
                        public void onFinish() {
                            if (mdialog != null) {
                                if (mdialog.isShowing()) {
                                    mdialog.dismiss();
                                }
                            }
                        }
                    }.start();
                } else {
                    tvHybrid.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));
                    tvHybrid.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));

                    tvTerrain.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                    tvTerrain.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                    tvNormal.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                    tvNormal.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                    tvSatellite.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    tvSatellite.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rec_btn_selected));

                    if (mMap != null) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    }

                    typeMap = GoogleMap.MAP_TYPE_SATELLITE;
                    editor.putInt("TYPE_MAP3", typeMap);
                    editor.commit();
                }
            }
        });

        tvTerrain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 3 equals GoogleMap.MAP_TYPE_TERRAIN, so onInterstitialDismissed can store it as
                // typeMap directly.
                adsIndex = 3;
                if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
                    LayoutInflater inflater = LayoutInflater.from(Map3.this);

                    @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.dialog_waiting_ads, null);
                    TextView tvTime = layout.findViewById(R.id.tv_time);
                    android.app.Dialog mdialog = new android.app.Dialog(Map3.this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

                    mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mdialog.setContentView(layout);

                    Window window = mdialog.getWindow();
                    WindowManager.LayoutParams wlp = window.getAttributes();

                    wlp.gravity = Gravity.CENTER;
                    wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
                    window.setAttributes(wlp);

                    mdialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    mdialog.show();
                    mdialog.setCancelable(false);
                    mdialog.setCanceledOnTouchOutside(false);

                    mdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            isShowFb = true;
                            interstitialAdFB.show();
                        }
                    });
                    new CountDownTimer(2100, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            tvTime.setText(millisUntilFinished / 1000 + "s");
                        }

                        @Override
                        public void onFinish() {
                            if (mdialog != null) {
                                if (mdialog.isShowing()) {
                                    mdialog.dismiss();
                                }
                            }
                        }
                    }.start();
                } else {
                    tvHybrid.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));
                    tvHybrid.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));

                    tvTerrain.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    tvTerrain.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rec_btn_selected));

                    tvNormal.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                    tvNormal.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                    tvSatellite.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                    tvSatellite.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                    if (mMap != null) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    }

                    typeMap = GoogleMap.MAP_TYPE_TERRAIN;
                    editor.putInt("TYPE_MAP3", typeMap);
                    editor.commit();
                }
            }
        });

        llDelete = findViewById(R.id.ll_delete);
        llUndo = findViewById(R.id.ll_undo);
        llSelect = findViewById(R.id.ll_select);
        llDetailTool = findViewById(R.id.ll_detail_tool);

        llMap = findViewById(R.id.ll_map);
        llTypeMap = findViewById(R.id.ll_type_maps);
        tvChoose = findViewById(R.id.tv_choose);
        // The selected coordinate, the tool row and the map type panel start hidden; llMap,
        // llSelect and the tool handlers show and hide them afterwards.
        tvChoose.setTextColor(ContextCompat.getColor(this, R.color.cl_menu_street));
        tvChoose.setVisibility(View.GONE);
        llDetailTool.setVisibility(View.GONE);
        llTypeMap.setVisibility(View.GONE);

        llUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without an editor there is nothing to undo.
                if(editView == null)
                    return;
                // Every tool action clears typePanelOpen and hides the type panel, so the next llMap
                // tap opens it again.
                typePanelOpen = false;

                // Exceptions from the editor are swallowed, so even a failed undo still closes the
                // panels below.
                try {
                    editView.undo();
                } catch (Exception e) {

                }
                tvChoose.setVisibility(View.GONE);
                llDetailTool.setVisibility(View.GONE);
                llTypeMap.setVisibility(View.GONE);
            }
        });

        llSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs both the editor and the map.
                if(editView == null || mMap == null)
                    return;

                try {
                    typePanelOpen = false;
                    // Moves the selection to the next editor point, then shows the tool row with
                    // its coordinates as latitude,longitude, e.g. 10.5,20.25. A null selection
                    // leaves tvChoose with its previous text.
                    editView.selectNext();
                    tvChoose.setVisibility(View.VISIBLE);
                    llDetailTool.setVisibility(View.VISIBLE);
                    llTypeMap.setVisibility(View.GONE);

                    LatLng latLng = editView.getLatLongiSelected();

                    if(latLng != null)
                        tvChoose.setText(latLng.latitude+","+latLng.longitude);

                } catch (Exception e) {

                }
            }
        });

        llMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // typePanelOpen is true exactly while llTypeMap is shown, and each tap toggles both.
                if (!typePanelOpen) {
                    typePanelOpen = true;
                    tvChoose.setVisibility(View.GONE);
                    llDetailTool.setVisibility(View.VISIBLE);
                    llTypeMap.setVisibility(View.VISIBLE);
                } else {
                    typePanelOpen = false;
                    tvChoose.setVisibility(View.GONE);
                    llDetailTool.setVisibility(View.GONE);
                    llTypeMap.setVisibility(View.GONE);
                }
            }
        });

        // Store for the locations saved by btnSavePoint.
        dbAdapter = new DBAdapter(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        imgBack = toolbar.findViewById(R.id.img_back);

        // Leaving by the back icon follows the same rule as onBackPressed: one app-wide
        // interstitial when ads are on and this screen has not shown its own.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isShowAds turns true in onMapReady. InstertialUtils.isLoad picks which ad to
                // show, 1 or 2, and finish then waits for that ad's close callback; any other
                // value finishes at once.
                if (isShowAds && !isShowFb) {
                    if (InstertialUtils.isLoad == 1) {
                        InstertialUtils.getShareInstance().showInsterstitialAdFB(new InstertialUtils.AdCloseListenerFB() {
                            @Override
                            public void onAdClosed() {
                                finish();
                            }
                        }, Map3.this);
                        return;
                    } else if (InstertialUtils.isLoad == 2) {
                        InstertialUtils.getShareInstance().showInsterstitialAd(new InstertialUtils.AdCloseListener() {
                            @Override
                            public void onAdClosed() {
                                finish();
                            }
                        }, Map3.this);
                        return;
                    }
                }
                finish();

            }
        });

        etSearch = toolbar.findViewById(R.id.et_search);
        // Tapping the right drawable geocodes the trimmed text in the background through
        // Geocoder3Asyntask and hides the keyboard; blank text does nothing.
        etSearch.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawableClickListener.DrawablePosition drawablePosition) {
                switch (drawablePosition) {
                    case RIGHT:
                        String address = etSearch.getText().toString().trim();
                        if (address != null && !address.equals("")) {
                            Geocoder3Asyntask geocoderAsyntask = new Geocoder3Asyntask(Map3.this);
                            geocoderAsyntask.execute(address);
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(Map3.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                        break;
                }
            }
        });

        // The keyboard action runs the same search. Returning true consumes the action even for
        // blank text.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                String address = etSearch.getText().toString().trim();
                if (address != null && !address.equals("")) {
                    Geocoder3Asyntask geocoderAsyntask = new Geocoder3Asyntask(Map3.this);
                    geocoderAsyntask.execute(textView.getText().toString());
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(Map3.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return true;
            }
        });


        // Holds the single editor view that startEdit replaces.
        editor_container = (FrameLayout) findViewById(R.id.editor_area);
        txt_pname = (TextView) findViewById(R.id.point_name);
        txt_area = (TextView) findViewById(R.id.txt_area);
        txt_area.setVisibility(View.GONE);


        tvErea = findViewById(R.id.tv_area);
        tvDistance = findViewById(R.id.tv_distance);
        tvUnit = findViewById(R.id.tv_unit);
        tvElevation = findViewById(R.id.tv_elevation);
        tvShare = findViewById(R.id.tv_share);

        imgArea = findViewById(R.id.img_area);
        imgDistance = findViewById(R.id.img_distance);
        imgUnit = findViewById(R.id.img_unit);
        imgElevation = findViewById(R.id.img_elevation);
        imgShare = findViewById(R.id.img_share);

        llArea = findViewById(R.id.ll_area);
        llDistanceUnit = findViewById(R.id.ll_detail_unit);
        llMetricUnit = findViewById(R.id.ll_metric_unit);
        llDetailSave = findViewById(R.id.ll_save);
        llDetailLoadArea = findViewById(R.id.ll_load_area);
        llDetailShare = findViewById(R.id.ll_detail_share);
        llDetailMoreShare = findViewById(R.id.ll_more_share);
        llDetailMoreShare.setVisibility(View.GONE);

        llDistanceUnit.setVisibility(View.GONE);
        llMetricUnit.setVisibility(View.GONE);

        btnSavePoint = findViewById(R.id.btn_save_point);
        btnPointList = findViewById(R.id.btn_point_list);
        btnPointList.setVisibility(View.GONE);
        btnPointList.setColorFilter(ContextCompat.getColor(this, R.color.white));
        // Saves the last location as latitude and longitude strings. Without a location nothing
        // happens, and a result of -1 or less shows no toast.
        btnSavePoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLastLocation != null){
                    double lat = mLastLocation.getLatitude();
                    double lng = mLastLocation.getLongitude();
                    long n = dbAdapter.addItem(String.valueOf(lat), String.valueOf(lng));
                    if(n > -1){
                        Toast.makeText(getApplicationContext(), "Add "+lat+","+lng,Toast.LENGTH_LONG ).show();
                    }
                }

            }
        });
        btnPointList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        imgSave = findViewById(R.id.img_save);
        imgSaveShare = findViewById(R.id.img_dt_share);
        imgLoad = findViewById(R.id.img_load);
        imgSave.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
        imgSaveShare.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
        imgLoad.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));

        // Switches the label to AREA and hides the unit and share panels. The chosen tab's icon
        // turns white and the other tabs turn black.
        llArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeType(MeasureType.AREA);

                llDetailMoreShare.setVisibility(View.GONE);
                imgArea.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                llDistanceUnit.setVisibility(View.GONE);
                llMetricUnit.setVisibility(View.GONE);

                tvDistance.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                imgDistance.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
                tvUnit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                imgUnit.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
                tvElevation.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                imgElevation.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
                tvShare.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                imgShare.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
            }
        });
        imgArea.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));

        llDistance = (LinearLayout) findViewById(R.id.ll_distance);
        // Switches to DISTANCE, so valueTv shows the trace length instead of the editor's area.
        llDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                llDetailMoreShare.setVisibility(View.GONE);
                changeType(MeasureType.DISTANCE);
                tvErea.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                imgArea.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
                llDistanceUnit.setVisibility(View.GONE);
                llMetricUnit.setVisibility(View.GONE);

                imgDistance.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                tvUnit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                imgUnit.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
                tvElevation.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                imgElevation.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
                tvShare.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                imgShare.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
            }
        });

        llUnit = (LinearLayout) findViewById(R.id.ll_unit);
        // Opens the unit panel with the editor's perimeter and area in every listed unit. The
        // figures are computed once per tap, so later edits appear only after another tap.
        llUnit.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                llDetailMoreShare.setVisibility(View.GONE);
                final CheckBox checkBox = (CheckBox) findViewById(R.id.metric);
                checkBox.setChecked(isMetric);
                // Registered again on each open, replacing the previous listener. A change flips
                // isMetric, stores the checkbox state under 'metric' and refreshes the label.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        isMetric = !isMetric;
                        getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("metric", b).commit();
                        updateDistanceLabel();
                    }
                });

                // These locals shadow the fields: distance here is the editor's perimeter, not the
                // trace length.
                double area = Map3.this.area, distance = perimeter;
                final TextView distanceUnit = (TextView) findViewById(R.id.distance_unit);
                final TextView areaUnit = (TextView) findViewById(R.id.area);
                ImageView imgClose = findViewById(R.id.img_close);
                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        llMetricUnit.setVisibility(View.GONE);
                        llDistanceUnit.setVisibility(View.GONE);
                        checkBox.setVisibility(View.GONE);
                    }
                });

                llMetricUnit.setVisibility(View.VISIBLE);
                llDistanceUnit.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.VISIBLE);
                // For a perimeter of 1609.344 m this gives 1,609.34 m, 1.61 km, 5,280 ft, 1,760
                // yd, 1 mi and 0.87 nautical miles. Math.max clamps only the metre, foot and yard
                // values at zero.
                String meter = formatterDec.format(Math.max(0F, distance));
                String kilometer = formatterDec.format(distance / (1000));
                String feet = formatterDec.format(Math.max(0F, distance / 0.3048F));
                String yard = formatterDec.format(Math.max(0D, distance / 0.9144D));
                String mile = formatterDec.format(distance / 1609.344F);
                String nautialMiles = formatterDec.format(distance / 1852);
                distanceUnit.setText(meter + " m" + "\n" + kilometer + " km" + "\n" + "\n"
                        + feet + " ft" + "\n" + yard + " yd" + "\n"
                        + mile + " mi" + "\n" + nautialMiles + " nautical miles");

                // Square meters (m²)
                final String sqm = formatterDec.format(Math.max(0D, area));
                //Hectares (ha)
                final String ha = formatterDec.format(area / 10000D);
                //Square Kilometers (km²)
                final String sqkm = formatterDec.format(area / 1000000D);

                // Square feet (ft²)
                final String sqft = formatterDec.format(Math.max(0D, area / 0.09290304D));
                // Acres (ac)
                final String acres = formatterDec.format(area / 4046.8726099D);
                //Square Miles (mi²)
                final String sqmile = formatterDec.format(area / 2589988.110336D);

                // For an area of 10000 m² this reads 10,000 m², 1 ha, 0.01 km², 107,639.1 ft²,
                // 2.47 ac and 0 mi², since 0.0039 rounds away at two digits.
                areaUnit.setText(sqm + " m\u00B2\n" + ha + " ha\n" + sqkm + " km\u00B2\n\n" + sqft + " ft\u00B2\n" + acres + " ac (U.S. Survey)\n" + sqmile + " mi\u00B2");
                tvErea.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                imgArea.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
                distanceUnit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                imgDistance.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
                imgUnit.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                tvElevation.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                imgElevation.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
                tvShare.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                imgShare.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
            }
        });

        llElevation = (LinearLayout) findViewById(R.id.ll_elevation);
        // Switches to ELEVATION. The label then reads Loading... until the check in
        // getFormattedString either refreshes it or falls back to DISTANCE.
        llElevation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                changeType(MeasureType.ELEVATION);

                llDetailMoreShare.setVisibility(View.GONE);
                llDistanceUnit.setVisibility(View.GONE);
                llMetricUnit.setVisibility(View.GONE);
                tvErea.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                imgArea.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));

                tvDistance.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                imgDistance.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
                tvUnit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                imgUnit.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
                imgElevation.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                tvShare.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                imgShare.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
            }
        });

        llShare = findViewById(R.id.ll_share);
        // Shows the share panel and resets the tab colours; the measure type stays as it was.
        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llDetailMoreShare.setVisibility(View.VISIBLE);
                llDistanceUnit.setVisibility(View.GONE);
                llMetricUnit.setVisibility(View.GONE);

                tvErea.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                imgArea.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));

                tvDistance.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                imgDistance.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));

                tvUnit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                imgUnit.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));

                tvElevation.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                imgElevation.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));

            }
        });

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        gpsTracker = new GPSTracker(this);
            // When the tracker reports no usable location, the settings API is asked whether a
            // high-accuracy request can be met. setAlwaysShow asks for the dialog each time.
            if (!gpsTracker.canGetLocation()) {

                // ask the user to turn on high accuracy location
                mSettingsClient = LocationServices.getSettingsClient(this);
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
                LocationRequest request = new LocationRequest();
                request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                builder.addLocationRequest(request);
                builder.setAlwaysShow(true);
                mLocationSettingsRequest = builder.build();
                Task<LocationSettingsResponse> task = mSettingsClient.checkLocationSettings(mLocationSettingsRequest);
                task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>()
                {
                    // Settings already satisfy the request, so nothing more is needed.
                    @Override
                    public void onSuccess(LocationSettingsResponse response) {

                    }
                });
                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // RESOLUTION_REQUIRED opens the system dialog, whose answer arrives in
                        // onActivityResult under REQUEST_CHECK_SETTINGS.
                        // SETTINGS_CHANGE_UNAVAILABLE is only logged, and other codes are ignored.
                        switch (((ApiException) e).getStatusCode()){
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException resolvableApiException = (ResolvableApiException)e;
                                    resolvableApiException
                                            .startResolutionForResult(Map3.this,REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sendEx){
                                    Log.e("GPS", "Unable to execute request.");
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.";
                                Log.e("GPS", errorMessage);
                        }
                    }
                });
                task.addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        Log.e("GPS", "checkLocationSettings -> onCanceled");
                    }
                });
            }
        // The shared formatters get their digit limits here, before the first label is built a few
        // lines below.
        formatter_no_dec.setMaximumFractionDigits(0);
        formatterDec.setMaximumFractionDigits(2);
        // Read before updateDistanceLabel so the first label uses the saved choice; it defaults to
        // true when nothing is stored.
        isMetric = getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("metric", true);

        // The map fragment's getMapAsync on the next line later calls onMapReady on this activity.
        final View view = findViewById(R.id.topCenterOverlay);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        valueTv = (TextView) findViewById(R.id.distance);
        updateDistanceLabel();

        valueTv.setOnClickListener(new MeasureTypeClickListener(this));
        // Deletes the editor's selected point. An index below zero means no selection: a toast
        // says so and nothing changes.
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(editView == null)
                    return;

                typePanelOpen = false;
                tvChoose.setVisibility(View.GONE);
                llDetailTool.setVisibility(View.GONE);

                int selectedIndex = editView.getSelectedIndex();
                if(selectedIndex < 0){
                    Toast.makeText(getApplicationContext(), getString(R.string.no_selected),Toast.LENGTH_SHORT).show();
                    return;
                }


                try {
                    editView.deletePoint(selectedIndex);
                } catch (Exception e) {

                }
            }
        });
        // Starts in AREA, so valueTv shows the editor's area in sUnit.
        changeType(MeasureType.AREA);

        // Pushes topCenterOverlay below the status bar by its height plus 10 px. It also works out
        // whether the navigation bar sits on the right: in landscape the real display is wider
        // than the app area, e.g. 1920 against 1776 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusbar = UtilsConstants.getStatusBarHeight(this);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(0, statusbar + 10, 0, 0); //left, top, right, bottom
            view.setLayoutParams(params);

            navBarHeight = UtilsConstants.getNavigationBarHeight(this);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            DisplayMetrics glViewMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(glViewMetrics);
            API17Wrapper.getRealMetrics(getWindowManager().getDefaultDisplay(), displayMetrics);
            navBarOnRight = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && displayMetrics.widthPixels - glViewMetrics.widthPixels > 0;

        }

        // mMap is normally still null here because the map comes later; onMapReady applies typeMap
        // then.
        typeMap = sharedPreferences.getInt("TYPE_MAP3", typeMap);

        if (mMap != null)
            mMap.setMapType(typeMap);
    }

    /**
     * Returns the map, or null before onMapReady.
     */
    public GoogleMap getMap() {
        return mMap;
    }

    /**
     * Reads both default units from Config. It runs in init and again after each area unit choice,
     * before updateAreaLabel.
     */
    public void loadConfig() {
        Config config = Config.getInstance(this);
        pUnit = config.getDefaultUnit("default_linear_unit");
        sUnit = config.getDefaultUnit("default_square_unit");
    }

    /**
     * Appends a point to the trace. From the second point on, it draws a line from the previous
     * point and adds that spherical distance in metres. It then draws the marker, pushes the point
     * and refreshes the label. For A then B 100 m apart, distance goes from 0 to 100 with one
     * line.
     */
    void addPoint(LatLng newPoint) {
        if (!trace.isEmpty()) {
            lines.push(mMap.addPolyline(new PolylineOptions().color(COLOR_LINE).width(LINE_WIDTH).add(trace.peek()).add(newPoint)));
            distance += SphericalUtil.computeDistanceBetween(newPoint, trace.peek());
        }
        points.push(drawMarker(newPoint));
        trace.push(newPoint);
        updateDistanceLabel();
    }

    /**
     * Removes every overlay from the map, areaOverlay and any other included, then empties the
     * three stacks and resets distance to zero.
     */
    void clearAll() {
        mMap.clear();
        trace.clear();
        lines.clear();
        points.clear();
        distance = 0F;
        updateDistanceLabel();
    }

    /**
     * Shows the trace's distance or the elevation in those types, otherwise the editor's area in
     * sUnit. It does nothing until init has found valueTv, and it needs loadConfig to have set
     * sUnit.
     */
    void updateDistanceLabel() {
        if (valueTv != null) {
            valueTv.setText(type == MeasureType.DISTANCE || type == MeasureType.ELEVATION
                    ? getFormattedString()
                    : getString(R.string._area) + ": "
                    + formatNumber(Calculator.convertUnit(area, sUnit), sUnit) + sUnit.getName());
        }
    }

    /**
     * Undoes addPoint. It pops the marker and the point, subtracts the segment to the new last
     * point when one remains, and removes the last line. With A, B, C, removing C subtracts the B
     * to C length and drops line BC; with one point only the marker goes.
     */
    private void removeLast() {
        if (!trace.isEmpty()) {
            points.pop().remove();
            LatLng last = trace.pop();
            if (!trace.isEmpty()) {
                distance -= SphericalUtil.computeDistanceBetween(last, trace.peek());
            }
            if (!lines.isEmpty()) {
                lines.pop().remove();
            }
            updateDistanceLabel();
        }
    }

    /**
     * Flat marker centred on the point (anchor 0.5, 0.5) with the icon set in onMapReady; it is
     * returned so addPoint can stack it for later removal.
     */
    private Marker drawMarker(LatLng latLng) {
        return mMap.addMarker(new MarkerOptions().position(latLng).flat(true).anchor(0.5F, 0.5F).icon(marker));
    }


    /**
     * Sets the type and refreshes the label. The trace fill is removed when leaving AREA, since
     * only the AREA branch of getFormattedString draws it.
     */
    private void changeType(MeasureType nt) {
        type = nt;
        updateDistanceLabel();
        if (type != MeasureType.AREA && areaOverlay != null)
            areaOverlay.remove();
    }

    /**
     * Applies a map type when the map exists and always stores it under 'mapView' in 'settings'.
     * onMapReady calls it with the stored value, which defaults to 1, MAP_TYPE_NORMAL.
     */
    private void changeView(int typeView) {
        if (mMap != null) {
            mMap.setMapType(typeView);
        }
        final SharedPreferences sharedPref = getSharedPreferences("settings", Context.MODE_PRIVATE);
        sharedPref.edit().putInt("mapView", typeView).commit();
    }

    /**
     * Needs both coarse and fine permission. With them, the API client is built at most once, and
     * only when a callback is given, and the callback gets the last fix, null before the first.
     * Without them, on API 23 and up the callback is kept in lastCallbackLocation and both
     * permissions are requested. Below 23 nothing happens.
     */
    private void getCurrentLocation(CallbackLocation callbackLocation) {
        // Always need to check the location permission to cover Android 6.0 and up
        if (hasLocationPermission()) {
            // Only a real callback leads to building the client, whose updates later fill
            // mLastLocation.
            if (callbackLocation != null && mGoogleApiClient == null) {
                buildGoogleApiClient();
            }
            if (callbackLocation != null) {
                // The callback gets whatever location is stored now. Right after the client is
                // built that is still null, since readings come later through onLocationChanged.
                callbackLocation.gotLocation(mLastLocation);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                // Kept for onRequestPermissionsResult, which replays this call after a grant.
                lastCallbackLocation = callbackLocation;
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            }
        }
    }

    /**
     * Builds the text for the current type. DISTANCE picks a unit by size, and AREA redraws the
     * trace fill and measures the trace. ELEVATION formats ascent and descent, or schedules a
     * check when none is known. Any other type gives 'not yet supported'.
     */
    private String getFormattedString() {
        if (type == MeasureType.DISTANCE) {
            if (isMetric) {
                // Metric distances above 1000 m are shown in km, e.g. 2500 gives 2.5 km; shorter
                // ones in metres, e.g. 800 gives 800 m.
                if (distance > 1000F) {
                    final float km = distance / 1000F;
                    return formatterDec.format(km) + " km";
                } else {
                    final String s = formatterDec.format(Math.max(0F, distance));
                    return s + " m";
                }
            } else {
                // Imperial distances above 1609 m are shown in miles, e.g. 3218.688 gives 2 mi.
                // Above 30 m both units appear, e.g. 100 gives 0.06 mi and 328.08 ft. Below that
                // only feet, e.g. 20 gives 65.62 ft.
                if (distance > 1609F) {
                    final String s = formatterDec.format(distance / 1609.344F);
                    return s + " mi";
                } else if (distance > 30) {
                    final String mi = formatterDec.format(distance / 1609.344F);
                    final String ft = formatterDec.format(Math.max(0F, distance / 0.3048F));
                    return mi + " mi\n" + ft + " ft";
                } else {
                    final String s = formatterDec.format(Math.max(0F, distance / 0.3048F));
                    return s + " ft";
                }
            }
        } else if (type == MeasureType.AREA) {
            if (areaOverlay != null)
                areaOverlay.remove();
            double ar = 0;
            // Fewer than three points enclose nothing, so the area stays 0 and no fill is drawn.
            // With three or more, SphericalUtil.computeArea gives square metres and the trace is
            // filled in COLOR_POINT.
            if (trace.size() >= 3) {
                ar = SphericalUtil.computeArea(trace);
                areaOverlay = mMap.addPolygon(new PolygonOptions().addAll(trace)
                        .strokeWidth(0.0F)
                        .fillColor(COLOR_POINT));
            }
            if (isMetric) {
                // Metric areas above 1,000,000 m² are shown in km² with two digits, e.g. 2,500,000
                // gives 2.5 km²; smaller ones in whole m².
                if (ar > 1000000) {
                    ar = Math.max(0, ar / 1000000.0);
                    return formatterDec.format(ar) + " km²";
                } else {
                    return formatter_no_dec.format(Math.max(0, ar)) + " m²";
                }
            } else {
                // Imperial areas below one square mile, 2.589989E06 m², are shown in whole ft²,
                // e.g. 1000 m² gives 10,764 ft²; larger ones in mi² with two digits.
                if (ar < 2.589989E06) {
                    ar = Math.max(0, ar / 0.09290304);
                    return formatter_no_dec.format(ar) + " ft²";
                } else {
                    ar = Math.max(0, ar / 2.589988110336E06);
                    return formatterDec.format(ar) + " mi²";
                }
            }
        } else if (type == MeasureType.ELEVATION) {
            // With no altitude yet, a worker thread posts ElevationCheck to a handler created on
            // the calling thread, so the check runs there a moment later. Meanwhile the label
            // reads Loading....
            if (altitude == null) {
                final Handler handler = new Handler();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new ElevationCheck());
                    }

                    class ElevationCheck implements Runnable {

                        @Override
                        public void run() {
                            // Skipped once the activity is finishing. If altitude is still null
                            // the type falls back to DISTANCE; otherwise the label is rebuilt with
                            // the altitude.
                            if (!isFinishing()) {
                                if (altitude == null) {
                                    changeType(MeasureType.DISTANCE);
                                    return;
                                }
                                updateDistanceLabel();
                            }
                        }
                    }
                }).start();
                return "Loading...";
            }

            // Ascent comes first and descent is negated for display, in metres or, divided by
            // 0.3048, in feet. For example, altitude (12.5, -3) in metric gives 12.5 and 3 with
            // their arrow marks.
            String r = isMetric ? formatterDec.format(altitude.first)
                    + " m\u2b06, " + formatterDec.format(-1 * altitude.second)
                    + " m\u2b07" : formatterDec.format(altitude.first / 0.3048F)
                    + " ft\u2b06" + formatterDec.format(-1 * altitude.second / 0.3048F)
                    + " ft\u2b07";

            if (!trace.isEmpty()) {
                try {
                    // UtilsConstants.lastElevation is appended as the current height only when
                    // above -Float.MAX_VALUE, which this code treats as no value.
                    float lastElevation = UtilsConstants.lastElevation;
                    if (lastElevation > -Float.MAX_VALUE) {
                        r += "\n" + (isMetric ? formatterDec.format(lastElevation) + " m" : formatterDec.format(lastElevation / 0.3048F) + " ft");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Each altitude is shown once. The next call finds it null and schedules a new check.
            altitude = null;
            return r;
        }
        return "not yet supported";
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The points and the camera need the map, which comes later and asynchronously, so the
        // restore waits for it, after onMapReady.
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // A missing or unreadable entry throws into the catch, which logs it. Points added
                // before the throw stay on the map.
                try {
                    isMetric = savedInstanceState.getBoolean("metric");
                    List<LatLng> positions = (List<LatLng>) savedInstanceState.getSerializable("trace");
                    for (LatLng gp : positions) {

                        addPoint(gp);
                    }
                    // When no camera was saved, the Bundle defaults give latitude 0.0, longitude
                    // 0.0 and zoom 0.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(savedInstanceState.getDouble("position-lat"),
                            savedInstanceState.getDouble("position-lon")), savedInstanceState.getFloat("position-zoom")));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the trace stack with the metric flag, and the camera target and zoom only when
        // the map exists.
        outState.putSerializable("trace", trace);
        outState.putBoolean("metric", isMetric);
        if (mMap != null) {
            outState.putDouble("position-lon", mMap.getCameraPosition().target.longitude);
            outState.putDouble("position-lat", mMap.getCameraPosition().target.latitude);
            outState.putFloat("position-zoom", mMap.getCameraPosition().zoom);
        }
        super.onSaveInstanceState(outState);
    }



    /**
     * Both permissions must be granted; one of them alone counts as no permission here.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds a location API client with this activity as both connection listeners and connects at
     * once; onConnected or onConnectionFailed follows.
     */
    protected synchronized void buildGoogleApiClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);

        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        mGoogleApiClient = builder.build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Both results, coarse and fine location, must be grants, as
                    // getCurrentLocation needs both. On a grant the request is replayed with the
                    // stored callback.
                    getCurrentLocation(lastCallbackLocation);
                } else {
                    // On denial of either, the camera returns to where onDestroy left it. The value
                    // has the form "first#second#zoom", for example "10.5#20.25#16.0". The first
                    // two parts build the LatLng and the third is the zoom. Anything without
                    // exactly three parts is ignored, and an unparsable number is caught below.
                    final SharedPreferences sharedPref = getSharedPreferences("settings", Context.MODE_PRIVATE);
                    String last = sharedPref.getString("lastLocation", null);
                    if (last != null && last.contains("#")) {
                        String[] latLngZoom = last.split("\\#");
                        try {
                            if (latLngZoom.length == 3) {
                                moveCamera(new LatLng(Double.parseDouble(latLngZoom[0]), Double.parseDouble(latLngZoom[1])), Float.parseFloat(latLngZoom[2]));
                            }
                        } catch (NumberFormatException ex) {
                            // Just ignore the invalid value.
                            ex.printStackTrace();
                        }
                    }
                }
                return;
            }
            default:
                // Other request codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // REQUEST_CHECK_SETTINGS comes from the settings resolution started in init. The
            // location request is retried whatever resultCode is.
            case REQUEST_CHECK_SETTINGS:
                // Same camera rule as in onMapReady: the camera jumps to the location only while
                // zoomed out to 2 or less.
                getCurrentLocation(new CallbackLocation() {
                    @Override
                    public void gotLocation(Location loc) {
                        if (loc != null) {
                            if (mMap.getCameraPosition().zoom <= 2) {
                                moveCamera(new LatLng(loc.getLatitude(), loc.getLongitude()));
                            }
                        }

                    }
                });
                break;
            // Code 201 carries a list of Point under 'POINT' that replaces the trace. On RESULT_OK
            // with a non-empty list, the map is cleared and each point is added in order, its
            // coordinates parsed with Double.valueOf. An empty list leaves everything as it was.
            case 201: {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        ArrayList<Point> pointSelects = (ArrayList<Point>) data.getSerializableExtra("POINT");
                        int size = pointSelects.size();

                        if (size > 0) {
                            if (mMap != null) {
                                clearAll();
                            }

                            for (int i = 0; i < size; i++) {
                                LatLng latLng = new LatLng(Double.valueOf(pointSelects.get(i).getLatitude()), Double.valueOf(pointSelects.get(i).getLongitude()));
                                addPoint(latLng);
                            }
                        }
                    }
                }
            }
            break;
            // Code 205 only updates typeMap from 'DATA', 0 when absent. The map shows it once
            // setMapType(typeMap) runs again, as in onMapReady.
            case 205: {
                if(resultCode == RESULT_OK) {
                    if (data != null) {
                        typeMap = data.getIntExtra("DATA", 0);
                    }
                }
            }
            break;
        }
    }

    /**
     * Uses zoom 16 when no zoom is given.
     */
    public void moveCamera(LatLng latLng) {
        moveCamera(latLng, 16.0F);
    }

    private void moveCamera(LatLng latLng, float zoom) {
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    /**
     * Map type chosen by the last button tap, 1 to 4; onInterstitialDismissed applies it after the
     * ad.
     */
    private int adsIndex;

    /**
     * Hybrid until init reads TYPE_MAP3.
     */
    private int typeMap = GoogleMap.MAP_TYPE_HYBRID;
    /**
     * isShowAds turns true once onMapReady sets up the banner, and isShowFb once this screen's
     * interstitial is shown. Together they decide whether leaving shows another interstitial.
     */
    private boolean isShowAds, isShowFb;

    /**
     * Whether the my-location layer is on, flipped by the acction_current menu item.
     */
    private boolean isShowCurrent;
    private boolean typePanelOpen;

    /**
     * Subscribes this activity to location updates every 2 seconds at balanced accuracy, but only
     * with fine permission; updates arrive in onLocationChanged.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(2000);
        mLocationRequest.setFastestInterval(2000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        if (ContextCompat.checkSelfPermission(Map3.this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    @Override
    public void onLocationChanged(Location location) {
            // firstFix limits the automatic camera move to a single fix per activity. Later fixes
            // only update mLastLocation for btnSavePoint.
            mLastLocation = location;
            if(mLastLocation != null){
                // The camera moves only while zoomed out to 2 or less; if the user zoomed in
                // first, firstFix stays true.
                if(mMap.getCameraPosition().zoom<= 2 && firstFix){
                    firstFix = false;
                    moveCamera(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
                }
            }

    }

    /**
     * Finishes the setup init could not do without a map. Order matters: mMap and marker are set
     * before anything draws, and startEdit comes last.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Created here, once the map exists; drawMarker reads it for every trace point.
        marker = BitmapDescriptorFactory.fromResource(R.drawable.marker);
        SharedPreferences sharedPref = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Applies the type saved under 'mapView', defaulting to 1. Unless a view intent ends this
        // method early, setMapType(typeMap) below overrides it.
        changeView(sharedPref.getInt("mapView", 1));
        // Tapping any marker adds its position as a new trace point. Returning true suppresses the
        // default info window and camera move.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                addPoint(marker.getPosition());
                return true;
            }
        });
        // Returning true replaces the default my-location button behaviour with
        // MyLocationCallback.
        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {

                getCurrentLocation(new MyLocationCallback());
                return true;
            }

            class MyLocationCallback implements CallbackLocation {

                @Override
                public void gotLocation(Location location) {
                    if (location != null) {
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

                        // Within 0.5 m of the camera centre the user is taken to be there already,
                        // so the location becomes a trace point; otherwise the camera moves there
                        // at zoom 16.
                        double dist = SphericalUtil.computeDistanceBetween(latLng, mMap.getCameraPosition().target);
                        if (dist < 0.5) {
                            Toast.makeText(Map3.this, R.string.curent_my_location, Toast.LENGTH_SHORT).show();
                            addPoint(latLng);
                            return;
                        }
                        moveCamera(latLng);
                    }
                }
            }
        });
        // Padding keeps map controls clear of the status and navigation bars: right padding when
        // the navigation bar is on the right, bottom padding otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (this.navBarOnRight) {
                getMap().setPadding(drawerSize, statusbar, navBarHeight, 0);
            } else {
                getMap().setPadding(0, statusbar, 0, navBarHeight);
            }
        }

        // A view intent goes to UtilsConstants.handleViewIntent. Everything after this point is
        // then skipped: map type, controls, ads, location and the editor.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            UtilsConstants.handleViewIntent(getIntent().getData(), this);
            return;
        }
        mMap.setMapType(typeMap);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);

        // The banner goes into llFbBanner; if it fails to load, onError hides llTop.
        adViewFb = new AdView(getApplicationContext(), "FB_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        isShowAds = true;

        llFbBanner.addView(adViewFb);
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                llTop.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        adViewFb.loadAd(adViewFb.buildLoadAdConfig().withAdListener(adListener).build());

        // Asks for location. A result moves the camera only while zoomed out to 2 or less, so a
        // camera already zoomed in stays where it is.
        getCurrentLocation(new CallbackLocation() {
                @Override
                public void gotLocation(Location loc) {
            if (loc != null) {
                if (mMap.getCameraPosition().zoom <= 2) {
                    moveCamera(new LatLng(loc.getLatitude(), loc.getLongitude()));
                }
            }

        }});

        loadInterstitialAdsFB();

        // Runs last, after mMap is set, because the new editor is bound to the map.
        startEdit();
    }

    private void loadInterstitialAdsFB() {
        // A loaded ad is not loaded again. Each failure schedules one new load 5 s later, so
        // retries continue for as long as loads keep failing, until onDestroy drops the ad.
        if(interstitialAdFB != null){
            if(!interstitialAdFB.isAdLoaded()){
                // The listener applies the deferred map type when the ad closes and schedules
                // another load when loading fails.
                InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // apply the map type that was chosen before the ad was shown
                        switch (adsIndex) {
                            // Each case redraws the button highlight and sets the map type for
                            // adsIndex: 1 normal, 2 satellite, 3 terrain, and 4 or anything else
                            // hybrid. With no map it returns before typeMap is stored.
                            case 1:
                                if (mMap == null) {
                                    return;
                                }
                                tvHybrid.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));
                                tvHybrid.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));

                                tvTerrain.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                                tvTerrain.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                                tvNormal.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                                tvNormal.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rec_btn_selected));

                                tvSatellite.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                                tvSatellite.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                                if (mMap != null) {
                                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                }
                                break;
                            case 2:
                                if (mMap == null) {
                                    return;
                                }

                                tvHybrid.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));
                                tvHybrid.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));

                                tvTerrain.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                                tvTerrain.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                                tvNormal.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                                tvNormal.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                                tvSatellite.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                                tvSatellite.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rec_btn_selected));

                                if (mMap != null) {
                                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                }
                                break;
                            case 3:
                                if (mMap == null) {
                                    return;
                                }

                                tvHybrid.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));
                                tvHybrid.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));

                                tvTerrain.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                                tvTerrain.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rec_btn_selected));

                                tvNormal.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                                tvNormal.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                                tvSatellite.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                                tvSatellite.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                                if (mMap != null) {
                                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                }
                                break;
                            case 4:
                            default:
                                if (mMap == null) {
                                    return;
                                }
                                tvHybrid.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rec_btn_selected));
                                tvHybrid.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

                                tvTerrain.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                                tvTerrain.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                                tvNormal.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                                tvNormal.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                                tvSatellite.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_color));
                                tvSatellite.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.reg_normal_btn));

                                if (mMap != null) {
                                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                }
                                break;
                        }

                        // adsIndex values 1 to 3 equal the map type constants for normal,
                        // satellite and terrain, so they are stored directly; anything else stores
                        // hybrid. Example: adsIndex 3 stores 3, MAP_TYPE_TERRAIN.
                        typeMap = (adsIndex >= 1 && adsIndex <= 3) ? adsIndex : GoogleMap.MAP_TYPE_HYBRID;
                        editor.putInt("TYPE_MAP3", typeMap);
                        editor.commit();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // retry loading after a short delay
                        new CountDownTimer(5000, 1000) {
                            @Override
                            public void onTick(long l) {

                            }

                            @Override
                            public void onFinish() {
                                loadInterstitialAdsFB();
                            }
                        }.start();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };

                // load the ad
                interstitialAdFB.loadAd(interstitialAdFB.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
            }
        }
    }

    /**
     * Replaces the editor. It removes tracked overlays and detaches the old editor with
     * edit(null). It then puts a new EditPolygon at full size in editor_container, binds it to
     * mMap, and registers this activity for its changes, so onDataChanged keeps area and perimeter
     * current.
     */
    public void startEdit() {
        removeAllPoly();
        if(editView != null)
            editView.edit(null);
        editor_container.removeAllViews();
         editView = new EditPolygon(this);
        editor_container.addView(editView);
        editView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        editView.edit(mMap);
        editView.setDataChangeListener(this);
    }
    /**
     * Removes each tracked overlay from the map, then empties both lists so no overlay is removed
     * twice.
     */
    private void removeAllPoly() {
        for(Polyline pl : mPolylineList){
            pl.remove();
        }
        mPolylineList.clear();

        for(Polygon pl : mPolygonList){
            pl.remove();
        }
        mPolygonList.clear();
    }

    /**
     * Stops location updates and releases both ads. It then stores the camera target and zoom,
     * joined by '#', under lastLocation for the denial path in onRequestPermissionsResult.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();

        Utils.stopLocationUpdates(mGoogleApiClient, this);
        if (adViewFb != null) {
            adViewFb.destroy();
        }
        // With no interstitial, a pending retry of loadInterstitialAdsFB ends there.
        if (interstitialAdFB != null) {
            interstitialAdFB.destroy();
            interstitialAdFB = null;
        }

        if (mMap != null) {
            CameraPosition currentPlace = mMap.getCameraPosition();
            if (currentPlace != null) {
                final SharedPreferences sharedPref = getSharedPreferences("settings", Context.MODE_PRIVATE);
                sharedPref.edit().putString("lastLocation", currentPlace.target.latitude + "#" + currentPlace.target.longitude + "#" + currentPlace.zoom).commit();
            }
        }
    }

    public void updatePeriLabel() {
    }

    /**
     * Shows the area in sUnit whatever the current type, unlike updateDistanceLabel; each area
     * unit radio calls it after loadConfig.
     */
    public void updateAreaLabel() {
        valueTv.setText( getString(R.string._area) + ": "
                + formatNumber(Calculator.convertUnit(area, sUnit), sUnit)+ sUnit.getName());
    }
    /**
     * Always uses US separators. When unit.getN() is 1 or less there are no fraction digits, e.g.
     * 1234.6 gives 1,235; otherwise exactly three, e.g. 1.2 gives 1.200.
     */
    private String formatNumber(double x, Unit unit) {
        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
        if (unit.getN() <= 1)
            df.setMaximumFractionDigits(0);
        else {
            df.setMaximumFractionDigits(3);
            df.setMinimumFractionDigits(3);
        }

        return df.format(x);

    }
    /**
     * Called by the editor after each change. It recomputes area and the closed perimeter from the
     * editor's points with Calculator, then refreshes the label. txt_pname is hidden unless the
     * selected index is above zero.
     */
    @Override
    public void onDataChanged() {
        if(editView == null)
            return;
        List<GPoint> points = editView.getPoints();
        area = Calculator.area(points);
        perimeter = Calculator.length(points, true);
        updateDistanceLabel();

        int selectedIndex = editView.getSelectedIndex();
        if(selectedIndex > 0){
            GPoint point = editView.getPoints().get(selectedIndex);
        }
        else
            txt_pname.setVisibility(View.GONE);
    }
    @Override
    public void onSelectedChange(int position) {

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the map type item in typeMapItem, which stays null until the menu exists.
        getMenuInflater().inflate(R.menu.menu_show_current_dots, menu);
        typeMapItem = menu.findItem(R.id.action_type_map);
        return true;
    }

    private MenuItem typeMapItem;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Toggles the my-location layer. It needs the map and both location permissions;
            // without them the tap does nothing.
            case R.id.acction_current:
                if (mMap != null) {
                    if (hasLocationPermission()) {
                        if(ContextCompat.checkSelfPermission(Map3.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(Map3.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                                if(!isShowCurrent) {
                                    isShowCurrent = true;
                                    mMap.setMyLocationEnabled(true);
                                }
                                else        {
                                    isShowCurrent = false;
                                    mMap.setMyLocationEnabled(false);
                                }

                        }
                    }
                }
                break;

            // Area unit dialog. The radio for the stored TYPE_AREA_UNIT starts checked: 0 m², 1
            // ha, 2 km², 3 ft², 4 yd², 5 ac. Any other value checks none.
            case R.id.action_units:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View layout = LayoutInflater.from(this).inflate(R.layout.dialog_settings_area_units, null);
                builder.setView(layout);
                final RadioButton radkm2 = layout.findViewById(R.id.rad_km2);
                final RadioButton radm2 = layout.findViewById(R.id.rad_m2);
                final RadioButton radft2 = layout.findViewById(R.id.rad_ft2);
                final RadioButton radyd2 = layout.findViewById(R.id.rad_yd2);
                final RadioButton radha = layout.findViewById(R.id.rad_ha);
                final RadioButton radac = layout.findViewById(R.id.rad_ac);
                ImageView imgClose = layout.findViewById(R.id.img_close);
                final AlertDialog alertDialog = builder.create();
                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                int typeUnit = sharedPreferences.getInt("TYPE_AREA_UNIT", 0);
                switch (typeUnit) {
                    case 0:
                        radkm2.setChecked(false);
                        radm2.setChecked(true);
                        radft2.setChecked(false);
                        radyd2.setChecked(false);
                        radha.setChecked(false);
                        radac.setChecked(false);
                        break;
                    case 1:
                        radkm2.setChecked(false);
                        radm2.setChecked(false);
                        radft2.setChecked(false);
                        radyd2.setChecked(false);
                        radha.setChecked(true);
                        radac.setChecked(false);
                        break;
                    case 2:
                        radkm2.setChecked(true);
                        radm2.setChecked(false);
                        radft2.setChecked(false);
                        radyd2.setChecked(false);
                        radha.setChecked(false);
                        radac.setChecked(false);
                        break;
                    case 3:
                        radkm2.setChecked(false);
                        radm2.setChecked(false);
                        radft2.setChecked(true);
                        radyd2.setChecked(false);
                        radha.setChecked(false);
                        radac.setChecked(false);
                        break;
                    case 4:
                        radkm2.setChecked(false);
                        radm2.setChecked(false);
                        radft2.setChecked(false);
                        radyd2.setChecked(true);
                        radha.setChecked(false);
                        radac.setChecked(false);
                        break;
                    case 5:
                        radkm2.setChecked(false);
                        radm2.setChecked(false);
                        radft2.setChecked(false);
                        radyd2.setChecked(false);
                        radha.setChecked(false);
                        radac.setChecked(true);
                        break;
                }

                // Each radio stores its index both as TYPE_AREA_UNIT and as Config's
                // default_square_unit, then reloads the units and redraws the area label. For
                // example, hectares store 1 in both places.
                radkm2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        radkm2.setChecked(true);
                        alertDialog.dismiss();
                        editor.putInt("TYPE_AREA_UNIT", 2);
                        editor.commit();
                        Config.getConfigStorage(Map3.this).edit().putInt("default_square_unit", 2).commit();
                        loadConfig();
                        updateAreaLabel();
                    }
                });
                radm2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        radm2.setChecked(true);
                        alertDialog.dismiss();
                        editor.putInt("TYPE_AREA_UNIT", 0);
                        editor.commit();
                        Config.getConfigStorage(Map3.this).edit().putInt("default_square_unit", 0).commit();
                        loadConfig();
                        updateAreaLabel();
                    }
                });
                radft2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        radft2.setChecked(true);
                        alertDialog.dismiss();
                        editor.putInt("TYPE_AREA_UNIT", 3);
                        editor.commit();
                        Config.getConfigStorage(Map3.this).edit().putInt("default_square_unit", 3).commit();
                        loadConfig();
                        updateAreaLabel();
                    }
                });

                radyd2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        radyd2.setChecked(true);
                        alertDialog.dismiss();
                        editor.putInt("TYPE_AREA_UNIT", 4);
                        editor.commit();
                        Config.getConfigStorage(Map3.this).edit().putInt("default_square_unit", 4).commit();
                        loadConfig();
                        updateAreaLabel();
                    }
                });

                radha.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        radha.setChecked(true);
                        alertDialog.dismiss();
                        editor.putInt("TYPE_AREA_UNIT", 1);
                        editor.commit();
                        Config.getConfigStorage(Map3.this).edit().putInt("default_square_unit", 1).commit();
                        loadConfig();
                        updateAreaLabel();
                    }
                });

                radac.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        radac.setChecked(true);
                        alertDialog.dismiss();
                        editor.putInt("TYPE_AREA_UNIT", 5);
                        editor.commit();
                        Config.getConfigStorage(Map3.this).edit().putInt("default_square_unit", 5).commit();
                        loadConfig();
                        updateAreaLabel();
                    }
                });
                alertDialog.show();
                break;

        }
        // Every item is reported as handled, including unknown ones.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back icon: one app-wide interstitial on leaving, unless this screen
        // already showed its own; otherwise it finishes at once.
        if (isShowAds && !isShowFb) {
            if (InstertialUtils.isLoad == 1) {
                InstertialUtils.getShareInstance().showInsterstitialAdFB(new InstertialUtils.AdCloseListenerFB() {
                    @Override
                    public void onAdClosed() {
                        finish();
                    }
                }, this);
                return;
            } else if (InstertialUtils.isLoad == 2) {
                InstertialUtils.getShareInstance().showInsterstitialAd(new InstertialUtils.AdCloseListener() {
                    @Override
                    public void onAdClosed() {
                        finish();
                    }
                }, this);
                return;
            }
        }
        finish();
    }
}

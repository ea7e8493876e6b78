/*
 * Runs a screen that combines a Google map, a compass readout, a bubble level and a live clock.
 * onCreate looks up the views, registers the sensors, starts a one-second ticker thread that
 * refreshes local time, UTC time and date through mHandler, and asks for the map. Once the map is
 * ready, onMapReady checks location settings and permission. It then turns on the location layer,
 * starts fused location updates and starts a 3-second CountDownTimer that polls the last location
 * and moves the camera there. Accelerometer readings move a ball through a low-pass filter,
 * SensorListenerMaps reports headings to changeCoordinate, and camera-idle events rewrite three
 * coordinate rows. onDestroy stops everything that was started, and leaving the screen may first
 * show an interstitial ad.
 */
package info.zalritra.lbgooglemap.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import info.zalritra.lbgooglemap.GPSTracker;
import info.zalritra.lbgooglemap.InstertialUtils;
import info.zalritra.lbgooglemap.R;
import info.zalritra.lbgooglemap.ultis.Constant;
import info.zalritra.lbgooglemap.ultis.GoogleDirectionMap;
import info.zalritra.lbgooglemap.ultis.SensorListenerMaps;
import info.zalritra.lbgooglemap.ultis.StringMap;
import info.zalritra.lbgooglemap.ultis.TransformLocationMaps;

import java.util.List;
import java.util.Locale;

public class CompassMapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener, LocationListener, SensorEventListener, SensorListenerMaps.EditText, View.OnClickListener, GoogleMap.OnMyLocationClickListener {
    /**
     * Together with isGpsEnabled, this flag gates the location fallback in mHandler. Both are
     * static, so one value is shared by every instance of this screen, and this class only reads
     * them.
     */
    public static boolean isNetworkEnabled = false;
    public static boolean isGpsEnabled = false;
    public Location currentLocation;
    public Location location;
    public TextView txtLocalTime;
    public TextView txtGmtTime;
    public TextView txtDay;
    /**
     * mHandler replaces this every second with the current instant before formatting it with the
     * four formatters below.
     */
    public DateTime dateTime;
    public final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("dd.MM.yyyy");
    /**
     * EEE gives the short day name in the default locale, and mHandler upper-cases it and appends
     * dateFormat, so a Monday shows as MON followed by dd.MM.yyyy.
     */
    public final DateTimeFormatter dayOfWeekFormat = DateTimeFormat.forPattern("EEE");
    public final DateTimeFormatter localFormat = DateTimeFormat.forPattern("HH:mm:ss");
    /**
     * Uses the same pattern as localFormat but is pinned to UTC, so one instant is printed twice:
     * with the device zone at UTC+2, 14:05:00 local shows here as 12:05:00. localFormat and
     * dateFormat use the default zone.
     */
    public final DateTimeFormatter gmtFormat = DateTimeFormat.forPattern("HH:mm:ss").withZone(DateTimeZone.UTC);
    GPSTracker gpsTracker;
    public AdView adsViewFB;
    /**
     * Request code for location permission request.
     *
     * @see #onRequestPermissionsResult
     */
    private static final int REQUEST_ID_ACCESS_COURSE_FINE_LOCATION = 100;
    private ImageView imgSMS;
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg) {
            // A failure while formatting or setting text is logged and swallowed, so one bad tick
            // still reaches the location fallback below and later ticks keep running.
            try {
                dateTime = new DateTime();
                txtLocalTime.setText(getString(R.string.local) + " " + dateTime.toString(localFormat));
                txtGmtTime.setText(getString(R.string.GMT) + " " + dateTime.toString(gmtFormat));
                txtDay.setText(dateTime.toString(dayOfWeekFormat).toUpperCase() + " "
                        + dateTime.toString(dateFormat));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // TransformLocationMaps is created lazily on the first tick that finds both static
            // flags true. currentLocation is copied only while it is still null, so the first
            // non-null location it offers sticks.
            if (isGpsEnabled && isNetworkEnabled) {
                if (transformLocationMaps == null) {
                    transformLocationMaps = new TransformLocationMaps(getApplicationContext());
                }
                if (currentLocation == null && transformLocationMaps.getLocation() != null) {
                    currentLocation = transformLocationMaps.getLocation();
                }
            }
        }
    };
    /**
     * One-second ticker, until onDestroy interrupts it. Each pass sends a fresh Message, so ticks
     * are never merged.
     */
    Thread mThread = new Thread(new Runnable() {
        public void run() {
            for (; ; ) {
                try {
                    // If the interrupt lands while sendMessage runs, the interrupted flag stays
                    // set and the next sleep throws at once, so the loop still ends within one
                    // pass.
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    return;
                }
                Message msg = Message.obtain();
                msg.obj = "";
                mHandler.sendMessage(msg);
            }
        }
    });
    LocationSettingsRequest mLocationSettingsRequest;
    SettingsClient mSettingsClient;
    private static final String KEY_CAMERA_POSITION = "camera_position";
    private static final String KEY_LOCATION = "location";
    private int REQUEST_CHECK_SETTINGS = 0xCC;// 204;
    public GoogleMap mMap;
    private boolean isShowAds;
    private ImageView ivShowToolbar;
    private LinearLayout llMyLocation;
    /**
     * Holds the last known coordinates, written by the fused callback, onLocationChanged,
     * onMyLocationClick and the first fix in onMapReady, where the last writer wins.
     * onActivityResult falls back to these when no origin is recorded.
     */
    public double mLastLatitude;
    public double mLastLongitude;
    /**
     * The starting point, recorded once from the first last-location fix in onMapReady.
     * onActivityResult treats a zero value as not set.
     */
    public double mOriginLat;
    public double mOriginLong;
    private TextView txtLat1;
    private TextView txtLon1;
    private TextView txtLon2;
    private TextView txtLat2;
    private TextView txtLat3;
    private TextView txtLon3;
    private ImageView ivBall;
    private TextView txtDirection;
    private TextView txtNumDirection;
    private TextView txtHeading;
    private Toolbar toolbar;
    private ImageView imgShare;
    public Marker marker;
    SharedPreferences sharedPreferences;
    /**
     * Counts the first three successful fixes in getDeviceLocation and stops at 3. While it is
     * below 3, each fix zooms the camera to 14, and the value 0 also triggers the one-time banner
     * load.
     */
    private byte countTimes = 0;
    private Constant nameAddressModel;
    public String destination;
    /**
     * Where the previous ball animation ended, in pixels. The next animation starts from here, so
     * successive 210 ms animations join up without a jump.
     */
    private double startInclinationX;
    private double startInclinationY;
    /**
     * The ball's offset in pixels from the container centre, written by getInclinations.
     * onSensorChanged uses the negated values as the animation target.
     */
    private double currentInclinationX;
    private double currentInclinationY;
    public TransformLocationMaps transformLocationMaps;
    public List<String> listStep;
    private View levelView;
    public LatLng mLastLatLng;
    /**
     * Set from the first fix in onMapReady and stored by onSaveInstanceState. onLocationChanged
     * copies later fixes into this same object in place.
     */
    public Location mLastKnownLocation;
    private SupportMapFragment mMapFragment;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Built in initGgMapLocationCallback during onCreate. onMapReady hands it, with
     * locationCallback, to requestLocationUpdates, and onDestroy removes the callback.
     */
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private LinearLayout llBottom;
    private SensorListenerMaps sensorListenerMaps;
    /**
     * Created in onMapReady and null until then, which is why onDestroy checks it before
     * cancelling.
     */
    private CountDownTimer timer;

    /**
     * TranslateAnimation deltas are relative to where the layout placed the view, so both arrays
     * are pixel offsets from that position. Fill-after keeps the ball at endValues when the
     * animation ends instead of letting it snap back. Failures are logged and ignored.
     */
    private static void animate(View view, double[] startValues, double[] endValues, int duration) {
        try {
            TranslateAnimation anim = new TranslateAnimation((float) startValues[0], (float) endValues[0], (float) startValues[1], (float) endValues[1]);
            anim.setDuration(duration);
            anim.setFillEnabled(true);
            anim.setFillAfter(true);
            view.startAnimation(anim);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera position and last location are added only once the map exists. Before
        // onMapReady, only the default state is saved.
        if (mMap != null) {
            outState.putParcelable(KEY_CAMERA_POSITION, mMap.getCameraPosition());
            outState.putParcelable(KEY_LOCATION, mLastKnownLocation);
            super.onSaveInstanceState(outState);
        }
    }

    /**
     * Before API 23 location permission is granted at install, so no request is made. This request,
     * askPerLocation and onMapReady all use code 100, which onRequestPermissionsResult handles.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]
                                {Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_ID_ACCESS_COURSE_FINE_LOCATION);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Orientation and magnetic events are also registered to this listener in initView, but
        // only accelerometer events are handled here. Headings come through SensorListenerMaps
        // instead.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The values are cloned because on the first call lowPass keeps the array itself as
            // mGravity, and the event object belongs to the sensor framework rather than to this
            // listener.
            mGravity = lowPass(event.values.clone(), mGravity, .3f);
            getInclinations();
            // The ball moves against the computed inclination, from where the last animation
            // ended, and the end point is then stored as the next start.
            animate(ivBall, new double[]{startInclinationX, startInclinationY},
                    new double[]{-currentInclinationX, -currentInclinationY}, 210);
            startInclinationX = -currentInclinationX;
            startInclinationY = -currentInclinationY;
        }
    }

    private void getInclinations() {
        // Dividing by the vector's length makes the reading independent of its magnitude. For
        // example, a phone lying flat reads about (0, 0, 9.81), giving x = y = 0 and a centred
        // ball.
        double norm_Of_g = Math.sqrt(mGravity[0] * mGravity[0] + mGravity[1] * mGravity[1] + mGravity[2] * mGravity[2]);
        // Normalize the accelerometer vector
        double x = mGravity[0];
        x /= norm_Of_g;
        double y = mGravity[1];
        y /= norm_Of_g;
        double z = mGravity[2];
        z /= norm_Of_g;
        currentInclinationX = -Math.toDegrees(Math.asin(x));
        currentInclinationY = Math.toDegrees(Math.asin(y));
        // Largest offset of the ball from the centre of its container
        double max = levelView.getWidth() / 2 - ivBall.getWidth() / 2;
        // Example: a container 300 px wide and a ball 60 px wide give max = 150 - 30 = 120
        // (integer division). A tilt with normalized x = 0.5 yields currentInclinationX = -60,
        // which onSensorChanged negates into a 60 px move.
        currentInclinationX = -x * max;
        currentInclinationY = y * max;
    }

    @Override
    public void changeCoordinate(float north) {
        // SensorListenerMaps calls this with each new heading. The number is truncated, not
        // rounded, so 337.9 shows as 337.
        txtNumDirection.setText((int) north + "");
        // Maps the heading to one of eight 45-degree sectors centred on the compass points, with N
        // wrapping across 0 and 360. At the boundaries, 23 is NE, 337 is NW and 337.5 is N. A
        // value outside 0..360 matches no branch, so the previous label stays.
        if (north >= 0 && north < 23 || north <= 360 && north > 337) {
            txtDirection.setText("°N");
        } else if (north >= 293 && north <= 337) {
            txtDirection.setText("°NW");
        } else if (north >= 248 && north < 293) {
            txtDirection.setText("°W");
        } else if (north >= 203 && north < 248) {
            txtDirection.setText("°SW");
        } else if (north >= 158 && north < 203) {
            txtDirection.setText("°S");
        } else if (north >= 113 && north < 158) {
            txtDirection.setText("°SE");
        } else if (north >= 68 && north < 113) {
            txtDirection.setText("°E");
        } else if (north >= 23 && north < 68) {
            txtDirection.setText("°NE");
        }
        updateHeading(north);
    }

    /**
     * Writes the same truncated heading with a degree sign, so 45.9 becomes 45°. Errors are logged
     * rather than thrown.
     */
    private void updateHeading(float heading) {
        try {
            txtHeading.setText((int) heading + "°");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The smoothed accelerometer vector. It is null until the first accelerometer event, when
     * lowPass adopts that event's cloned array as its state.
     */
    private float[] mGravity;

    // Low-pass filter that smooths the sensor values in place
    private float[] lowPass(float[] input, float[] output, float alpha) {
        // On the first call there is no history, so the input itself becomes the filter state.
        if (output == null) {
            return input;
        }
        // Each component moves a fraction alpha of the way toward the new reading. With alpha 0.3,
        // an old value of 0 and repeated readings of 10 give 3, then 5.1, then 6.57, approaching
        // 10.
        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + alpha * (input[i] - output[i]);
        }
        return output;
    }

    @Override
    public void updateMagnetic(double value) {

    }

    @Override
    public void updateRoll(double value, double dets) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void initGgMapLocationCallback() {
        // This only prepares the request and callback, and nothing is delivered until onMapReady
        // registers them. It must therefore run before the map is requested, which onCreate
        // ensures by calling it before initData.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        locationRequest.setInterval(3000);
        locationCallback =
                new LocationCallback() {
                    @Override
                    @SuppressLint("NewApi")
                    public void onLocationResult(LocationResult locationResult) {
                        super.onLocationResult(locationResult);

                        if (locationResult != null) {
                            // One result can carry several fixes. They are applied in order, so
                            // the last non-null one is what remains in mLastLatitude,
                            // mLastLongitude and mLastLatLng. Nothing here moves the camera;
                            // getDeviceLocation does that.
                            for (Location location : locationResult.getLocations()) {
                                if (location != null) {
                                    mLastLatitude = location.getLatitude();
                                    mLastLongitude = location.getLongitude();

                                    mLastLatLng = new LatLng(
                                            mLastLatitude,
                                            mLastLongitude
                                    );
                                }
                            }
                        }
                    }
                };
    }


    /**
     * The startup order matters. Views must be looked up before initData starts the ticker thread
     * that writes the clock TextViews. initGgMapLocationCallback must also fill locationRequest
     * and locationCallback before initData requests the map, because onMapReady registers them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass_map);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        sharedPreferences = getSharedPreferences("COMPP_PASS", Context.MODE_PRIVATE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        llBottom = findViewById(R.id.ll_bottom);


        // The banner is created here, but it is attached to the layout and loaded only on the
        // first successful fix in getDeviceLocation.
        adsViewFB = new AdView(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID",
                AdSize.BANNER_HEIGHT_50);


        // The permission prompt may appear before the map arrives. If onMapReady runs without
        // permission it stops early, and the grant handler requests the map again.
        checkPermission();
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        initGgMapLocationCallback();
        initView();
        initViewAction();
        initData();
    }

    private void initData() {
        ivShowToolbar.setImageResource(R.drawable.ic_expand);
        nameAddressModel = new Constant(this);
        // getMapAsync delivers onMapReady later. If the fragment is not in the layout, mMap stays
        // null, which the null checks in onClick and drawPath allow for.
        mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        if (mMapFragment != null) {
            mMapFragment.getMapAsync(this);

        }

        // A Thread can be started only once. A second start throws IllegalThreadStateException,
        // which this catch logs.
        try {
            mThread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void initView() {
        txtLocalTime = findViewById(R.id.tv_local_time);
        txtGmtTime = findViewById(R.id.tv_gmt_time);
        txtDay = findViewById(R.id.tv_day);

        txtLat1 = findViewById(R.id.tv_lat1);
        txtLon1 = findViewById(R.id.tv_lon1);
        txtLat2 = findViewById(R.id.tv_lat2);
        txtLon2 = findViewById(R.id.tv_lon2);

        txtLat3 = findViewById(R.id.tv_lat3);
        txtLon3 = findViewById(R.id.tv_lon3);
        txtHeading = findViewById(R.id.tv_handing);
        llMyLocation = findViewById(R.id.ll_my_location);
        ivShowToolbar = findViewById(R.id.iv_show_title);

        ImageView arrowView = findViewById(R.id.iv_compass_map);

        imgSMS = findViewById(R.id.img_sms);
        imgShare = findViewById(R.id.iv_share_map);

        imgSMS.setOnClickListener(this);
        imgShare.setOnClickListener(this);


        ivBall = (ImageView) findViewById(R.id.iv_ball_maps);
        txtDirection = (TextView) findViewById(R.id.tv_direction_map);
        levelView = findViewById(R.id.rl_bundle);
        txtNumDirection = findViewById(R.id.tv_number_direction);
        // SensorListenerMaps receives this activity as both context and callback and reports
        // headings back through changeCoordinate. Its arrow and needle views are assigned before
        // start.
        sensorListenerMaps = new SensorListenerMaps(this, this);
        sensorListenerMaps.arrowView = arrowView;
        sensorListenerMaps.ivNeedle = findViewById(R.id.iv_balance_map);
        // Default values for the unit and magnetic settings are written only when the setting is
        // missing or empty, so a saved choice is never overwritten.
        if (StringMap.getSetting(this, Constant.UNIT_MEASURE) == null ||
                StringMap.getSetting(this, Constant.UNIT_MEASURE).equals("")) {
            StringMap.saveSettings(this, Constant.UNIT_MEASURE, Constant.METRIC);
        }
        if (StringMap.getSetting(this, "magnetic") == null ||
                StringMap.getSetting(this, "magnetic").equals("")) {
            StringMap.saveSettings(this, "magnetic", "magnetic");
        }
        SensorManager sensorManager =
                (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor oriSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        Sensor accSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        Sensor magSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // All three sensors report to onSensorChanged at game rate. onDestroy unregisters every
        // one of them with a single call.
        sensorManager.registerListener(this, oriSensor,
                SensorManager.SENSOR_DELAY_GAME);

        sensorManager.registerListener(this, accSensor,
                SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magSensor,
                SensorManager.SENSOR_DELAY_GAME);
        sensorListenerMaps.start();
        askPerLocation();
    }


    public void navigateRoad(double latitude, double longitude) {
        if (destination != null) {
            String url = latitude + "," + longitude;

        }
    }

    /**
     * Performs the same check as checkPermission but through ActivityCompat. When fine location is
     * already granted, no dialog appears.
     */
    private void askPerLocation() {
        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != permissionCheck) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_ID_ACCESS_COURSE_FINE_LOCATION);
            }
        }
    }

    /**
     * Each control here routes to onClick, which tells them apart by view id.
     */
    private void initViewAction() {
        ImageView ivSearch = findViewById(R.id.iv_search_maps);
        ImageView ivZoomIn = findViewById(R.id.iv_zoom_in_maps);
        ImageView ivZoomOut = findViewById(R.id.iv_zoom_out_maps);
        ImageView ivType = findViewById(R.id.iv_type_map);
        ImageView ivMyLocation = findViewById(R.id.iv_location_map);
        RelativeLayout rlViewTitle = findViewById(R.id.rl_show_title);

        ivSearch.setOnClickListener(this);
        ivZoomIn.setOnClickListener(this);
        ivZoomOut.setOnClickListener(this);
        ivType.setOnClickListener(this);
        ivMyLocation.setOnClickListener(this);
        rlViewTitle.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 113 with RESULT_OK does anything. The origin is used when both of its
        // coordinates are nonzero. A point exactly on the equator or the prime meridian counts as
        // unset, so the last coordinates are used instead.
        switch (requestCode) {
            case 113:
                if (resultCode == RESULT_OK) {
                    if (mOriginLat != 0 && mOriginLong != 0) {
                        navigateRoad(mOriginLat, mOriginLong);
                    } else {
                        navigateRoad(mLastLatitude, mLastLongitude);
                    }
                }
        }
    }

    /**
     * Replaces everything on the map with a red 8 px geodesic polyline decoded by
     * GoogleDirectionMap.decodePoly. It centres the camera at zoom 12 on the first point and
     * places a marker on the last point. When the map exists, at least one decoded point is
     * required, because list.get(0) is read.
     */
    public void drawPath(String result) {
        if (mMap != null) {
            mMap.clear();
        }
        List<LatLng> list = GoogleDirectionMap.decodePoly(result);
        PolylineOptions options = new PolylineOptions();
        options.color(Color.RED);
        options.width(8.0F);
        options.geodesic(true);
        for (int i = 0; i < list.size(); i++) {
            options.add(list.get(i));
        }
        if (mMap != null) {
            mMap.addPolyline(options);
            CameraPosition cameraPosition = new CameraPosition.Builder().target(list.get(0)).zoom(12).build();
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(list.get(list.size() - 1).latitude,
                            list.get(list.size() - 1).longitude)));
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    @Override
    public void onCameraIdle() {
        // Runs each time a pan or zoom settles, and fills three rows from the camera target rather
        // than the device position. Rows 1 and 3 use StringMap's two degree formatters. Row 2
        // prints decimal degrees with six places in the default locale, so 12.5 becomes
        // 12.500000°.
        Double mLat = mMap.getCameraPosition().target.latitude;
        Double mLon = mMap.getCameraPosition().target.longitude;
        String[] degreeParts = StringMap.getFormattedLocationInDegree(mLat, mLon);
        txtLat3.setText(degreeParts[0]);
        txtLon3.setText(degreeParts[1]);
        txtLat2.setText(String.format("%f°", mLat));
        txtLon2.setText(String.format("%f°", mLon));
        String[] degreeParts1 = StringMap.getFormattedLocationInDegree1(mLat, mLon);
        txtLat1.setText(degreeParts1[0]);
        txtLon1.setText(degreeParts1[1]);
    }

    @SuppressLint("MissingPermission")
    public void getDeviceLocation() {
        // The listener is bound to this activity and is dropped when the activity stops. The
        // location field is overwritten even with null, which disables the location button in
        // onClick until a later fix arrives.
        Task<Location> locationTask = mFusedLocationProviderClient.getLastLocation();
        locationTask.addOnSuccessListener(CompassMapActivity.this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                CompassMapActivity.this.location = location;
                if (location != null) {
                    // The banner is attached and loaded on the first non-null fix only, because
                    // countTimes is 0 only for that call. It is incremented further down in the
                    // same call.
                    if (countTimes == 0) {
                        final LinearLayout adContainer = findViewById(R.id.banner_container);
                        adContainer.addView(adsViewFB);

                        AdListener adListener = new AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                adsViewFB.setVisibility(View.GONE);
                                adContainer.setVisibility(View.GONE);
                                llBottom.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                adsViewFB.setVisibility(View.VISIBLE);
                                adContainer.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                adsViewFB.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        };

                        adsViewFB.loadAd(
                                adsViewFB.buildLoadAdConfig()
                                        .withAdListener(adListener)
                                        .build());
                    }
                    // Trace: the first call zooms to 14 and sets countTimes to 1, the second sets
                    // 2, and the third sets 3. Every later call recentres at the current zoom, so
                    // a zoom the user chose is kept. mMap is non-null here because the timer
                    // starts in onMapReady and the button checks mMap.
                    if (countTimes > 2) {
                        float zoom = mMap.getCameraPosition().zoom;
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(location.getLatitude(), location.getLongitude()),
                                zoom));
                    } else if (countTimes == 0 || countTimes == 1 || countTimes == 2) {
                        countTimes++;
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(location.getLatitude(), location.getLongitude()),
                                14));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_zoom_in_maps:
                try {
                    if (mMap != null) {
                        mMap.animateCamera(CameraUpdateFactory.zoomIn());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.iv_zoom_out_maps:
                try {
                    if (mMap != null) {
                        mMap.animateCamera(CameraUpdateFactory.zoomOut());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            // The button recentres only after an earlier poll has stored a non-null fix in
            // location, and its errors are ignored.
            case R.id.iv_location_map:
                transformLocationMaps = new TransformLocationMaps(this);
                if (mMap != null && location != null) {
                    try {
                        getDeviceLocation();
                    } catch (Exception ex) {

                    }
                }
                break;
            case R.id.iv_type_map:
                // Cycle through the map types
                if (mMap != null) {
                    int mapType = mMap.getMapType();
                    // The order is NORMAL, HYBRID, SATELLITE, TERRAIN, then back to NORMAL. Any
                    // other type, such as NONE, is left unchanged.
                    if (mapType == GoogleMap.MAP_TYPE_NORMAL) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    } else if (mapType == GoogleMap.MAP_TYPE_SATELLITE) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    } else if (mapType == GoogleMap.MAP_TYPE_TERRAIN) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    } else if (mapType == GoogleMap.MAP_TYPE_HYBRID) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    }
                }
                break;
            case R.id.rl_show_title:
                // Toggles the coordinate panel. The icon shows expand while the panel is hidden
                // and collapse while it is shown, matching the expand icon that initData sets.
                if (llMyLocation.isShown()) {
                    llMyLocation.setVisibility(View.GONE);
                    ivShowToolbar.setImageResource(R.drawable.ic_expand);
                } else {
                    llMyLocation.setVisibility(View.VISIBLE);
                    ivShowToolbar.setImageResource(R.drawable.ic_collasse);
                }
                break;
            case R.id.iv_share_map:
                try {
                    if (mMap != null) {
                        // Shares the camera target, not the device position. Locale.US keeps a dot
                        // as the decimal separator, so the link reads the same on every device,
                        // and %f gives six decimals, so 12.5 becomes 12.500000.
                        LatLng latLng = mMap.getCameraPosition().target;
                        String mLat = String.format(Locale.US, "%f", latLng.latitude).replace(",", ".");
                        String mLong = String.format(Locale.US, "%f", latLng.longitude).replace(",", ".");
                        String url = String.format(Locale.US, "http://www.google.com/maps/place/%s,%s", mLat, mLong);
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, url);
                        startActivity(Intent.createChooser(share, getString(R.string.send_location)));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.img_sms:
                if (mMap != null) {
                    LatLng latLng = mMap.getCameraPosition().target;
                    String mLat = String.format(Locale.US, "%f", latLng.latitude).replace(",", ".");
                    String mLong = String.format(Locale.US, "%f", latLng.longitude).replace(",", ".");
                    String url = String.format(Locale.US, "http://www.google.com/maps/place/%s,%s", mLat, mLong);
                    // An smsto URI without a number lets the messaging app ask for the recipient.
                    // The map link goes into the sms_body extra.
                    Intent smsIntent = new Intent();
                    smsIntent.setAction(Intent.ACTION_SENDTO);
                    Uri uri = Uri.parse("smsto:");
                    smsIntent.setData(uri);
                    smsIntent.putExtra("sms_body", url);
                    startActivity(smsIntent);
                }
                break;
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {

            // The fix is copied into the existing mLastKnownLocation object rather than replacing
            // the reference, and then the last coordinates are refreshed.
            mLastKnownLocation.set(location);
            mLastLatitude = location.getLatitude();
            mLastLongitude = location.getLongitude();
            mLastLatLng = new LatLng(
                    mLastLatitude,
                    mLastLongitude
            );
            GeomagneticField geomag = new GeomagneticField(
                    (float) location.getLatitude(),
                    (float) location.getLongitude(),
                    (float) location.getAltitude(),
                    System.currentTimeMillis()
            );
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onMyLocationClick(Location location) {

        // Tapping the my-location dot, whose listener is set in onMapReady, updates the last
        // coordinates only and leaves the camera where it is.
        if (location != null) {


            mLastLatitude = location.getLatitude();
            mLastLongitude = location.getLongitude();
            mLastLatLng = new LatLng(
                    mLastLatitude,
                    mLastLongitude
            );
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Camera-idle events start reaching onCameraIdle from here. setupGoogleMapScreenSettings
        // runs after the permission check and sets the gestures and the location button again.
        mMap.setOnCameraIdleListener(this);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        gpsTracker = new GPSTracker(this);
        isShowAds = true;
        // When GPSTracker reports no usable location, the Play services settings check asks for
        // high-accuracy location. A mismatch that can be fixed opens the system dialog through
        // startResolutionForResult, and its result comes back to onActivityResult under
        // REQUEST_CHECK_SETTINGS.
        if (!gpsTracker.canGetLocation()) {
            LocationSettingsRequest.Builder locationSettingsRequestBuilder = new LocationSettingsRequest.Builder();
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationSettingsRequestBuilder.addLocationRequest(locationRequest);
            locationSettingsRequestBuilder.setAlwaysShow(true);
            mLocationSettingsRequest = locationSettingsRequestBuilder.build();
            mSettingsClient = LocationServices.getSettingsClient(this);

            Task<LocationSettingsResponse> locationSettingsResponseTask =
                    mSettingsClient
                            .checkLocationSettings(mLocationSettingsRequest);

            locationSettingsResponseTask
                    .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                        @Override
                        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        public void onFailure(Exception e) {
                            // The failure is read as an ApiException, and its status code decides
                            // between opening the resolution dialog and only logging.
                            int statusCode = ((ApiException) e).getStatusCode();
                            switch (statusCode) {
                                case CommonStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        ResolvableApiException ex =
                                                (ResolvableApiException) e;
                                        ex.startResolutionForResult(CompassMapActivity.this, REQUEST_CHECK_SETTINGS);
                                    } catch (IntentSender.SendIntentException sie) {
                                        Log.e("GPS", "Unable to execute request.");
                                    }
                                    break;
                                case LocationSettingsStatusCodes
                                        .SETTINGS_CHANGE_UNAVAILABLE:
                                    Log.e("GPS", "Location settings are inadequate, and cannot be "
                                            + "fixed " +
                                            "here. Fix in Settings.");
                            }
                        }
                    })
                    .addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            Log.e("GPS", "checkLocationSettings -> onCanceled");
                        }
                    });

        }
        // Without fine location, the rest of this method is skipped: no location layer, no updates
        // and no polling timer. After a grant, onRequestPermissionsResult requests the map again,
        // so this method runs once more and passes this check.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mMap.setMyLocationEnabled(true);

        mFusedLocationProviderClient =
                LocationServices.getFusedLocationProviderClient(this);

        mFusedLocationProviderClient
                .getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {

                    }
                });


        setupGoogleMapScreenSettings(mMap);
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

            }
        });


        mMap.setOnMyLocationClickListener(this);
        // This branch needs both fine and coarse permission. Otherwise only fine location is
        // requested again under code 100.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();

            locationResult.addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // The first fix is adopted only on API 23 or later. It sets the last
                    // coordinates, records them once as the origin for onActivityResult, and
                    // frames the camera at zoom 12.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (location != null) {
                            mLastKnownLocation = location;
                            mLastLatitude = location.getLatitude();
                            mOriginLat = mLastLatitude;
                            mLastLongitude = mLastKnownLocation.getLongitude();
                            mOriginLong = mLastLongitude;
                            mLastLatLng = new LatLng(
                                    mLastLatitude,
                                    mLastLongitude
                            );
                            mMap.animateCamera(CameraUpdateFactory
                                    .newCameraPosition(new CameraPosition.Builder()
                                            .target(mLastLatLng)
                                            .zoom(12).build()));
                            try {


                                Geocoder geocoder;
                                List<Address> addresses;
                                geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

                                addresses = geocoder.getFromLocation(mLastLatitude, mLastLongitude, 1);
                                addresses.isEmpty();


                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_ID_ACCESS_COURSE_FINE_LOCATION);
        }

        // The callback runs on the main looper, so the fields it writes are only touched from the
        // UI thread. Because of the early return above, this line is reached only with fine
        // permission.
        mFusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback,
                Looper.getMainLooper());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Polls the last known location every 3000 ms for 5,600,000 ms, about 93 minutes, which is
        // roughly 1,867 calls, unless onDestroy cancels it first. onTick also fires at start.
        // Errors are swallowed so one bad poll does not stop the timer.
        timer = new CountDownTimer(5600000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    getDeviceLocation();
                } catch (Exception e) {

                }
            }

            @Override
            public void onFinish() {

            }
        };
        timer.start();

    }


    @Override
    public void onPause() {
        if (mMapFragment != null) {
            mMapFragment.onPause();
        }
        super.onPause();
    }


    /**
     * Handles the result of the request for location permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Every location request of this screen uses code 100. An empty grantResults means the
        // request was cancelled.
        if (requestCode == REQUEST_ID_ACCESS_COURSE_FINE_LOCATION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                // A grant runs getMapAsync again, so onMapReady repeats and this time passes its
                // permission check, starting the location layer, updates and timer. A denial
                // leaves the map without location.
                if (mMapFragment != null) {
                    mMapFragment.getMapAsync(this);

                }
            }
        }
    }

    private void setupGoogleMapScreenSettings(GoogleMap mMap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // checkPermission prompts only when permission is missing. onMapReady calls this
            // method after its own permission check, so the location layer can be turned on here.
            checkPermission();
            mMap.setMyLocationEnabled(true);
        }
        UiSettings mUiSettings = mMap.getUiSettings();
        mUiSettings.setCompassEnabled(true);
        mUiSettings.setMyLocationButtonEnabled(true);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setTiltGesturesEnabled(true);
        mUiSettings.setRotateGesturesEnabled(true);
        // setAllGesturesEnabled covers every gesture, so all of them end up on, including
        // rotation, which onMapReady had turned off.
        mUiSettings.setAllGesturesEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // isShowAds becomes true only in onMapReady, so leaving before the map is ready
                // finishes at once. Otherwise InstertialUtils.isLoad picks the ad: 1 and 2 each
                // show an interstitial and call finish from its close callback, and any other
                // value finishes immediately.
                if (isShowAds) {
                    switch (InstertialUtils.isLoad) {
                        case 1:
                            InstertialUtils.getShareInstance()
                                    .showInsterstitialAdFB(new InstertialUtils.AdCloseListenerFB() {
                                        @Override
                                        public void onAdClosed() {
                                            finish();
                                        }
                                    }, this);
                            break;
                        case 2:
                            InstertialUtils.getShareInstance().showInsterstitialAd(new InstertialUtils.AdCloseListener() {
                                @Override
                                public void onAdClosed() {
                                    finish();
                                }
                            }, this);
                            break;
                        default:
                            finish();
                    }
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
        // Every menu item is reported as handled, including ids that have no case.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Follows the same flow as the home button in onOptionsItemSelected. super is not called,
        // so finish, possibly after the ad closes, is what ends the screen.
        if (isShowAds) {
            switch (InstertialUtils.isLoad) {
                case 1:
                    InstertialUtils.getShareInstance()
                            .showInsterstitialAdFB(new InstertialUtils.AdCloseListenerFB() {
                        @Override
                        public void onAdClosed() {
                            finish();
                        }
                    }, this);
                    break;
                case 2:
                    InstertialUtils.getShareInstance().showInsterstitialAd(new InstertialUtils.AdCloseListener() {
                        @Override
                        public void onAdClosed() {
                            finish();
                        }
                    }, this);
                    break;
                default:
                    finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adsViewFB != null) {
            adsViewFB.destroy();
        }
        // The sensors, the clock, the location updates and the polling started in onCreate and
        // onMapReady run until here.
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
        // Stops the heading updates that initView started with sensorListenerMaps.start.
        sensorListenerMaps.stop();
        mThread.interrupt();
        // Drops ticks that are already queued, so handleMessage does not touch views after
        // destruction, even if a message was sent just before the interrupt.
        mHandler.removeCallbacksAndMessages(null);
        // mFusedLocationProviderClient is assigned in onCreate, so it is set here. Removing
        // locationCallback ends the updates that onMapReady registered.
        mFusedLocationProviderClient.removeLocationUpdates(locationCallback);
        if (timer != null) {
            timer.cancel();
        }
    }
}

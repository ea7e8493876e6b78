/*
 * Shows one location on a Google map and in a Street View panorama side by side, and keeps both on
 * the same point. Init takes the start point from the launching intent, sets up the toolbar and
 * the rate prompt, then asks both fragments for their views asynchronously. Map clicks and Place
 * Picker results both go through updateUI, which moves the marker, camera, coordinate text and
 * panorama together. mLatLng holds the current point that every callback shares, and the full-view
 * button hands it to the Google Maps app. The rate dialog depends on a launch counter and a skip
 * flag kept in two separate preference stores.
 */
package info.zalritra.lbgooglemap.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

import info.zalritra.lbgooglemap.R;
import info.zalritra.lbgooglemap.entity.StreetViewModel;
import info.zalritra.lbgooglemap.ultis.Utils;

import java.util.List;
import java.util.Locale;

public class MainStreetViewActivity extends AppCompatActivity implements OnStreetViewPanoramaReadyCallback, OnMapReadyCallback {
    /**
     * This is the shared preferences file that holds the rate-dialog skip flag. The launch counter
     * lives elsewhere, in this activity's own getPreferences store.
     */
    public static final String PREFS_NAME = "PREF_LOCATION_MAPS";
    Activity context;
    LatLng mLatLng;
    List<StreetViewModel> streetViewList;
    StreetViewPanorama mStreetViewPanorama;
    /**
     * onActivityResult matches this request code to recognise the Place Picker's answer.
     */
    int PLACE_PICKER_REQUEST = 122;
    boolean isFromFull = false;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    private int totalCount;
    private TextView tvCoordinate;
    private GoogleMap mMap;
    private int streetViewPosition = 0;

    private void Init() {

        context = this;

        Intent i = getIntent();
        if (i != null) {
            try {
                // Missing extras fall back to the fixed coordinates, so mLatLng is set before
                // either async callback reads it. tvCoordinate must already have been found in
                // onCreate.
                double lat = i.getDoubleExtra("LATITUDE", 25.212003);
                double lng = i.getDoubleExtra("LONGITUDE", 55.25782);
                mLatLng = new LatLng(lat, lng);
                tvCoordinate.setText(lat + "," + lng);
            } catch (Exception e) {

            }
        } else {
            mLatLng = new LatLng(25.212003, 55.25782);
            tvCoordinate.setText("25.212003,55.25782");
        }
        SetupToolbar();

        startCount();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        MapsInitializer.initialize(context);

        StreetViewPanoramaFragment streetViewPanoramaFragment =
                (StreetViewPanoramaFragment) getFragmentManager()
                        .findFragmentById(R.id.streetviewpanorama);
        // The panorama and the map arrive through separate callbacks in no fixed order. Each
        // starts from mLatLng, and setupMap and updateUI skip whichever is not ready yet, so the
        // one that comes second still lands on the same point.
        streetViewPanoramaFragment.getStreetViewPanoramaAsync(this);

        mapFragment.getMapAsync(this);

        // The button is raised above the map and panorama views so it stays visible and tappable.
        findViewById(R.id.ivFullView).bringToFront();
        ((ImageView) findViewById(R.id.ivFullView)).setColorFilter(ContextCompat.getColor(this, R.color.white));
        findViewById(R.id.ivFullView).setOnClickListener(new FullViewClickListener());
        findViewById(R.id.ivSearch).setOnClickListener(new PlacePickerClickListener());

    }

    private void SetupToolbar() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {

        }
    }

    private void setupMap(LatLng mLatLng) {
        // This does nothing until onMapReady has stored the map, and onMapReady calls it again
        // with mLatLng so the start point is still drawn. clear() removes the previous marker, so
        // at most one marker is shown. Its title is the address string Utils builds from the
        // coordinates.
        if (mMap != null && mLatLng != null) {
            mMap.clear();
            mMap.addMarker(new MarkerOptions().position(mLatLng).title(Utils.getCompleteAddressString(context, mLatLng.latitude, mLatLng.longitude)));
            // Zoom 15 is about street level, and animateCamera moves there smoothly instead of
            // jumping.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 15));

            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.getUiSettings().setAllGesturesEnabled(true);
            mMap.getUiSettings().setCompassEnabled(true);
            tvCoordinate.setText(mLatLng.latitude + "," + mLatLng.longitude);
        }
    }

    private void startCount() {
        // The rate prompt is skipped entirely when the device language code is in or th.
        String lang = Locale.getDefault().getLanguage();
        if (!lang.equals("in") && !lang.equals("th")) {
            prefs = getPreferences(MODE_PRIVATE);
            editor = prefs.edit();

            // Increase the counter by one
            totalCount = prefs.getInt("counter01", 0);
            // The counter stops growing once it passes 4, so the dialog fires on one launch only.
            // Trace: launches one to four store 1, 2, 3 and 4, and the fourth shows the dialog.
            // The fifth stores 5, after which the value stays 5 and the equality check below never
            // matches again.
            if (totalCount <= 4) {
                totalCount++;
                editor.putInt("counter01", totalCount);
                editor.commit();
            }

            if (totalCount == 4) {

                startDialogue();
            }
        }
    }

    private void startDialogue() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_rate_app, null);
        builder.setView(dialogView);

        builder.setPositiveButton(getString(R.string.rate_app), new RateAppClickListener());
        builder.setNegativeButton(getString(R.string.cancel), new SkipRateClickListener());

        SharedPreferences settings = getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Only the exact value checked suppresses the dialog. A missing key reads as NOT checked
        // and lets the dialog show.
        String skipMessage = settings.getString("skipMessage1", "NOT checked");

        if (!skipMessage.equals("checked")) {
            builder.show();
        }
    }


    /**
     * This is the shared path for map clicks and Place Picker results. setupMap moves the marker,
     * camera and coordinate text, then the panorama follows only if onStreetViewPanoramaReady has
     * already run.
     */
    private void updateUI(LatLng position) {

        setupMap(position);

        if (mStreetViewPanorama != null) {
            mStreetViewPanorama.setPosition(position);
            tvCoordinate.setText(position.latitude + "," + position.longitude);
        }

    }

    /**
     * A null result is ignored, so mLatLng keeps its last point.
     */
    public void PlaceLocation(LatLng latLng) {
        isFromFull = false;
        if (latLng != null) {
            mLatLng = latLng;
            updateUI(latLng);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful Place Picker result that carries data is handled. Any exception while
        // reading the place is swallowed and the view stays where it was.
        if (requestCode == PLACE_PICKER_REQUEST && resultCode == RESULT_OK && null != data) {
            try {

                PlaceLocation(PlacePicker.getPlace(context, data).getLatLng());

            } catch (Exception e) {

            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_view_menu);
        tvCoordinate = findViewById(R.id.tv_coordinate);


        Init();
    }

    @Override
    public void onMapReady(GoogleMap map) {

        if (null != map) {
            try {
                mMap = map;

                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);


                mMap.setOnMapClickListener(new MapClickListener());

                setupMap(mLatLng);


            } catch (Exception e) {

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item is reported as handled, but only the home button closes the screen.
        if (item.getItemId() == android.R.id.home) {

            finish();
        }

        return true;
    }

    class MapClickListener implements GoogleMap.OnMapClickListener {
        @Override
        public void onMapClick(LatLng position) {

            if (position != null) {
                // The point is stored first so the full-view button and a later panorama callback
                // use the tapped point.
                mLatLng = position;

                updateUI(mLatLng);

            }

        }
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
        try {
            // The panorama is positioned before the field is set. updateUI moves the panorama only
            // once mStreetViewPanorama is non-null.
            streetViewPanorama.setPosition(mLatLng);
            streetViewPanorama.setOnStreetViewPanoramaChangeListener(new StreetViewChangeListener());
            mStreetViewPanorama = streetViewPanorama;
        } catch (Exception e) {
        }
    }

    class StreetViewChangeListener implements StreetViewPanorama.OnStreetViewPanoramaChangeListener {

        @Override
        public void onStreetViewPanoramaChange(StreetViewPanoramaLocation location) {

            // No panorama data for the chosen position
            if (location == null || location.position == null) {
                try {
                    // The toast uses the application context, and any failure to show it is
                    // ignored.
                    Toast.makeText(context.getApplicationContext(), "Not Available at this Location", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
            }
        }
    }

    class SkipRateClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            SharedPreferences settings = getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // This writes NOT checked under the key startDialogue reads, where only checked
            // suppresses the dialog, so this choice alone does not stop later prompts. The launch
            // counter is what limits the dialog to one showing.
            editor.putString("skipMessage1", "NOT checked");
            editor.commit();
        }
    }

    class RateAppClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // The Play Store app link is tried first. When no app handles market links, the
                // same page opens through the web URL instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException unused) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
            SharedPreferences settings = getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // This stores the same NOT checked value as the skip button.
            editor.putString("skipMessage1", "NOT checked");
            editor.commit();
        }
    }

    class PlacePickerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {

                PlacePicker.IntentBuilder intentBuilder = new PlacePicker.IntentBuilder();
                // The answer comes back through onActivityResult under PLACE_PICKER_REQUEST. If
                // Play services is missing or needs repair, the exceptions are swallowed and the
                // tap does nothing.
                startActivityForResult(intentBuilder.build(context), PLACE_PICKER_REQUEST);

            } catch (com.google.android.gms.common.GooglePlayServicesRepairableException unused) {

            } catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException unused2) {
            }

        }
    }

    class FullViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            isFromFull = true;

            // Example: the default point gives google.streetview:cbll=25.212003,55.25782, a Street
            // View URI for the Google Maps app.
            String uri = "google.streetview:cbll=" + mLatLng.latitude + "," + mLatLng.longitude;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setPackage("com.google.android.apps.maps");
            // The intent starts only when the Google Maps package can handle it, so a missing app
            // makes the tap do nothing instead of throwing ActivityNotFoundException.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

}

/*
 * Shows the device on a map and draws a route from it to a searched place. Everything starts when
 * the map fragment calls onMapReady. With location permission, showMyLocation creates the
 * GPSTracker, marks the position and asks the geocoding service for its address. Without it, the
 * answer to the permission request leads back to the same method. A search runs a text search,
 * stores the first result in the history database, and passes its coordinates to drawRoute, which
 * asks for directions from the tracker's latest position; every web call goes through get, whose
 * listener carries out the next step.
 */
package info.zalritra.lbgooglemap;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import info.zalritra.lbgooglemap.adapter.DatabaseAdapter;
import info.zalritra.lbgooglemap.ultis.Containts;
import info.zalritra.lbgooglemap.ultis.DataParser;
import info.zalritra.lbgooglemap.ultis.PlaceAPI;
import info.zalritra.lbgooglemap.ultis.VolleySingleTon;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * My location: the map at the device's position, marked with its address. A destination searched
 * in the field gets a route from the device and goes into the history that the start screen
 * lists; the button then shows the route's steps.
 */
public class CurrentLocationActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Request code that onRequestPermissionsResult compares against, so it only acts on the answer
     * to its own location request.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    private GoogleMap mMap;
    /**
     * Created by showMyLocation and null until then; drawRoute relies on that null to skip routing
     * when the position was never read.
     */
    private GPSTracker gpsTracker;
    private EditText etDestAddress;
    private Button btnDetailStep;
    private DatabaseAdapter dbAdapter;
    /**
     * The route drawn last, kept so that a new search can remove it and only one route is on the
     * map at a time.
     */
    private Polyline line;

    /**
     * The last Directions answer and its destination, handed on to the route-steps screen.
     */
    private String route;
    private String destAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.current_location_activity);
        dbAdapter = new DatabaseAdapter(this);

        etDestAddress = (EditText) findViewById(R.id.etDestAddress);
        // Only the keyboard's search action starts a search; returning false for other actions
        // leaves them to the default handling.
        etDestAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchDestination(etDestAddress.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        btnDetailStep = (Button) findViewById(R.id.btn_detail_step);
        btnDetailStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extras carry the raw Directions JSON and the destination address, the two
                // values drawRoute and searchDestination leave behind.
                Intent intent = new Intent(CurrentLocationActivity.this, DetailCurrentLocationActivity.class);
                intent.putExtra("KEY_OBJECT", route);
                intent.putExtra("END_ADDRESS", destAddress);
                startActivity(intent);
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs once the map is ready; mMap is only set there, so no map call can happen
        // before it.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Both paths reach showMyLocation only with the permission granted, which
        // setMyLocationEnabled and the tracker's location reads need.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            showMyLocation();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            // grantResults is empty when the permission request is interrupted, so the length
            // check comes before reading its first entry.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showMyLocation();
            } else {
                Toast.makeText(this, getResources().getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Marks the device's position; the address from reverse geocoding becomes the marker's title.
     * With location switched off, the settings dialog is offered instead and no route can start
     * from the device.
     */
    private void showMyLocation() {
        mMap.setMyLocationEnabled(true);
        // Built after the permission is granted, so its constructor can read the last known
        // location and register for updates.
        gpsTracker = new GPSTracker(getApplicationContext());
        if (!gpsTracker.canGetLocation()) {
            gpsTracker.showSettingsAlert(this);
            return;
        }
        // The position is read once here, so the marker stays where it was put even when the
        // tracker later gets newer fixes.
        LatLng myLocation = new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude());
        // Final so that the response listener can set the title once the address arrives.
        final Marker marker = mMap.addMarker(new MarkerOptions().position(myLocation));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 15));

        String url = new PlaceAPI().makeURLGeoLocation(myLocation.latitude, myLocation.longitude, Containts.getApiKeyRouteTextSearch());
        get(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // On any status other than OK the marker keeps no title; only the first
                    // result's address is used.
                    if (object.getString("status").equals("OK")) {
                        marker.setTitle(object.getJSONArray("results").getJSONObject(0).getString("formatted_address"));
                        marker.showInfoWindow();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Text search: the first result is the destination. It is recorded in the history with the
     * time, then the route from the device is drawn.
     */
    private void searchDestination(String text) {
        String url;
        try {
            // URL-encoding keeps spaces, '&' and non-ASCII letters in the query from breaking the
            // URL; UTF-8 is supported on every Java platform, so the catch is not reached in
            // practice.
            url = new PlaceAPI().makeURLFromSearchText(URLEncoder.encode(text, "utf-8"), Containts.getApiKeyTextSearch());
        } catch (UnsupportedEncodingException e) {
            return;
        }
        get(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A status such as ZERO_RESULTS ends the search with a toast, and nothing is
                    // stored or drawn.
                    if (!object.getString("status").equals("OK")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.my_location_not_found), Toast.LENGTH_LONG).show();
                        return;
                    }
                    JSONObject result = object.getJSONArray("results").getJSONObject(0);
                    JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                    destAddress = result.getString("formatted_address");
                    // The time is stored as month/day/year, a space, then 24-hour hours:minutes.
                    // The entry is written before any route is asked for, so it stays in the
                    // history even when no route is found.
                    dbAdapter.addItem(destAddress, new SimpleDateFormat("MM/dd/yyyy' 'HH:mm").format(new Date()));
                    drawRoute(new LatLng(location.getDouble("lat"), location.getDouble("lng")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Draws the first route of the Directions answer from the device to the destination, in place
     * of the previous one, and keeps the answer for the route-steps screen.
     */
    private void drawRoute(LatLng destination) {
        // Null when showMyLocation never ran, for example without the location permission; the
        // search then only records the history entry.
        if (gpsTracker == null) {
            return;
        }
        // The origin is the tracker's latest fix, which its listener may have updated since the
        // marker was placed.
        LatLng origin = new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude());
        String url = new PlaceAPI().getUrlDrawRoute(origin, destination, Containts.getApiKeyRouteTextSearch());
        get(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<List<HashMap<String, String>>> routes;
                try {
                    // As used below, the parser gives one list per route, each point being a map
                    // with "lat" and "lng" strings.
                    routes = new DataParser().parse(new JSONObject(response));
                } catch (JSONException e) {
                    // A malformed answer is handled like an answer without routes, and the user
                    // gets the same toast.
                    routes = new ArrayList<List<HashMap<String, String>>>();
                }
                if (routes.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.my_location_no_route), Toast.LENGTH_LONG).show();
                    return;
                }
                ArrayList<LatLng> points = new ArrayList<LatLng>();
                // Only the first route is drawn, even when the answer offers alternatives.
                for (HashMap<String, String> point : routes.get(0)) {
                    points.add(new LatLng(Double.parseDouble(point.get("lat")), Double.parseDouble(point.get("lng"))));
                }
                if (line != null) {
                    line.remove();
                }
                line = mMap.addPolyline(new PolylineOptions().addAll(points).width(10.0f).color(Color.RED));
                // The answer is stored before the button is shown, so a tap on the button always
                // passes this route's JSON.
                route = response;
                btnDetailStep.setVisibility(View.VISIBLE);
            }
        });
    }

    /** Asks the web services for url; a network error is told in a toast. */
    private void get(String url, Response.Listener<String> listener) {
        // Volley calls both listeners on the main thread, which is why they can update the map and
        // show toasts directly.
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.my_location_network), Toast.LENGTH_LONG).show();
            }
        });
        // Every request goes to the one shared queue.
        VolleySingleTon.getInstance().getRequestQueue().add(request);
    }
}

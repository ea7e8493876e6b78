/*
 * Shows a list of nearby places with their travel distance and time from a starting location. The
 * places and the origin come from the launching intent. They are turned into a request URL by
 * PlaceAPI and fetched with a Volley GET request. The callback reads the response and pairs each
 * element with the place at the same index, adding NearPlace items to the nearPlaces list that the
 * adapter displays. Tapping a row opens DetailsPlacesActivity for that place's ID, and both the
 * back button and the toolbar up arrow close the screen.
 */
package info.zalritra.lbgooglemap;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import info.zalritra.lbgooglemap.adapter.NearPlaceAdapter;
import info.zalritra.lbgooglemap.entity.NearPlace;
import info.zalritra.lbgooglemap.entity.Place;
import info.zalritra.lbgooglemap.ultis.PlaceAPI;
import info.zalritra.lbgooglemap.ultis.VolleySingleTon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListNearPlacesActivity extends AppCompatActivity implements View.OnClickListener {
    private ListView lvNearPlaces;
    private Button btnBack;
    /**
     * Places passed in the intent bundle under "PLACE", and read by index in the response callback
     * to fill name, vicinity and ID.
     */
    private ArrayList<Place> places;
    /**
     * The same list instance is handed to the adapter, so rows appended in onResponse appear once
     * notifyDataSetChanged is called.
     */
    private ArrayList<NearPlace> nearPlaces;
    private NearPlaceAdapter adapter;
    private LinearLayout llProgress;
    private boolean isShowAds;
    private String origin;
    private Toolbar toolbar;
    
    /**
     * Runs from onCreate after llProgress is found, because getVolleyListNearPlace shows
     * llProgress straight away. The request is only queued here, and Volley calls back later on
     * the main thread, so the adapter is assigned below before onResponse can use it.
     */
    private void initView() {
        // Initialize variables
        nearPlaces = new ArrayList<NearPlace>();
        
        // With no "EXTRA_PLACES" bundle, no request is sent and the list stays empty, but the
        // list, buttons and toolbar are still set up.
        Bundle bundle = getIntent().getBundleExtra("EXTRA_PLACES");
        if (bundle != null) {
            places = (ArrayList<Place>) bundle.getSerializable("PLACE");
            origin = bundle.getString("LOCATION");
            
            PlaceAPI googlePlacesAPI = new PlaceAPI();
            String url = googlePlacesAPI.makeMatrixUrl(origin, places);
            ConnectionDetector connectionDetector = new ConnectionDetector(this);
            
            // When offline, a toast is shown and no request is made, so the progress view is never
            // shown.
            if (!connectionDetector.isConnected()) {
                Toast.makeText(this, getResources().getString(R.string.network_occured), Toast.LENGTH_LONG)
                        .show();
            } else {
                // Sending service request to get place distances
                try {
                    getVolleyListNearPlace(url);

                } catch (Exception e) {

                }
            }
        }
        
        // Setting the adapter
        adapter = new NearPlaceAdapter(this, nearPlaces);
        lvNearPlaces = (ListView) findViewById(R.id.lvNearPlaces);
        lvNearPlaces.setAdapter(adapter);
        
        // Initialize views
        btnBack = (Button) findViewById(R.id.btnBack);
        
        // Setting onclick listener
        btnBack.setOnClickListener(this);
        
        /**
         * Item listener of list view: opens the place details.
         */
        lvNearPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds NearPlace items, and the tapped row's place ID is passed to
                // the details screen under "PlaceID".
                String placeID = ((NearPlace) adapter.getItem(position)).getPlaceID();
                Intent intentPlaceDetails = new Intent(ListNearPlacesActivity.this, DetailsPlacesActivity.class);
                intentPlaceDetails.putExtra("PlaceID", placeID);
                startActivity(intentPlaceDetails);
            }
        });

	    toolbar = (Toolbar)findViewById(R.id.toolbar);
	    setSupportActionBar(toolbar);
	    // setSupportActionBar on the line above installs the toolbar, so the action bar is
	    // non-null here; this enables the up arrow handled in onOptionsItemSelected.
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.list_near_places_activity);
        
        // Initialize progress bar.
        llProgress = (LinearLayout) findViewById(R.id.ll_progress);
        
        // Initialize views
        initView();
    }
    
    @Override
    public void onClick(View v) {
        // Only the back button is handled; other views fall through to default.
        switch (v.getId()) {
            case R.id.btnBack:
                this.finish();
                break;
            
            default:
                break;
        }
    }
    
    // Request to get list place distances
    public void getVolleyListNearPlace(String url) {
        // Stays visible until either the success or the error listener hides it.
        llProgress.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                llProgress.setVisibility(View.GONE);
                if (response != null) {
                    try {
                        // The data is read along rows[0].elements[i], and each element's distance
                        // and duration objects give their "text" field.
                        JSONObject obj = new JSONObject(response);
                        
                        String informationDistance = obj.getString("rows");
                        JSONArray jsonArray = new JSONArray(informationDistance);
                        
                        // An empty "rows" array skips parsing and the adapter refresh.
                        if (jsonArray.length() > 0) {
                            JSONObject row = jsonArray.getJSONObject(0);
                            String information = row.getString("elements");
                            JSONArray jsonArrayInformation = new JSONArray(information);
                            
                            int length = jsonArrayInformation.length();
                            if (length > 0) {
                                // The flag is set only when there are more than three elements;
                                // four elements set it, three do not.
                                if (length > 3) {
                                    isShowAds = true;
                                }
                                for (int i = 0; i < length; i++) {
                                    JSONObject element = jsonArrayInformation.getJSONObject(i);
                                    
                                    NearPlace nearPlace = new NearPlace();
                                    
                                    // An element without distance or duration, as for a
                                    // destination that can't be reached, still gives its row,
                                    // with that text left empty.
                                    if (element.has("distance")) {
                                        String infoDistance = element.getString("distance");
                                        JSONObject joInfoDistance = new JSONObject(infoDistance);
                                        String textDistance = joInfoDistance.getString("text");
                                        nearPlace.setDistance(textDistance);
                                    }
                                    
                                    if (element.has("duration")) {
                                        String infoDuration = element.getString("duration");
                                        JSONObject jsoInfoDuration = new JSONObject(infoDuration);
                                        String timeDuration = jsoInfoDuration.getString("text");
                                        nearPlace.setTime(timeDuration);
                                    }
                                    
                                    // Element i takes its name, vicinity and ID from
                                    // places.get(i). For example, the second element (i = 1)
                                    // becomes the row for the second place.
                                    nearPlace.setVicinity(places.get(i).getVicinity());
                                    nearPlace.setName(places.get(i).getName());
                                    nearPlace.setPlaceID(places.get(i).getPlaceID());
                                    
                                    nearPlaces.add(nearPlace);
                                }
                            }
                            // Called once after the loop instead of per item, and also when
                            // "elements" is empty.
                            adapter.notifyDataSetChanged();
                        }
                        
                    } catch (JSONException e) {
                        // A missing key or malformed JSON stops parsing here. Rows added before
                        // the failure stay in nearPlaces, but the adapter is not notified.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error only the progress view is hidden, so the list stays
                // as it was.
                llProgress.setVisibility(View.GONE);
            }
        });
        
        // Requests go through the queue shared by VolleySingleTon, not a queue created for this
        // screen.
        RequestQueue requestQueue = VolleySingleTon.getInstance().getRequestQueue();
        requestQueue.add(request);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// android.R.id.home is the toolbar up arrow enabled in initView, and it closes the
			// screen just like btnBack.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}

/*
 * Displays a directions response received as JSON text: start and end address, distance, duration,
 * travel mode and a scrolling list of steps. onCreate colors the status bar on newer devices,
 * binds views and the toolbar, reads the JSON from the "KEY_OBJECT" extra and an optional
 * replacement end address from "END_ADDRESS", then walks routes, legs and steps, writing leg
 * fields straight into the text views and gathering Step objects. The gathered list goes to
 * StepsAdapter once parsing stops, and the up arrow finishes the activity.
 */
package info.zalritra.lbgooglemap;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import info.zalritra.lbgooglemap.adapter.StepsAdapter;
import info.zalritra.lbgooglemap.entity.Leg;
import info.zalritra.lbgooglemap.entity.Step;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailCurrentLocationActivity extends AppCompatActivity {

    private TextView tvStartAddress, tvEndAddress, tvDistance, tvDuration, tvTravelMode;
    private RecyclerView recyclerView;

    private ArrayList<Step> steps;
    private Leg leg;

    private Toolbar toolbar;

    /**
     * Holds the travel mode of the last step parsed, or "" after a step without one; read once per
     * leg to decide whether tvTravelMode changes.
     */
    private String travelMode = "";

    /**
     * End address supplied by the caller; empty means the one in the JSON is used.
     */
    private String endAdress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_current_location_activity);

        // Window.setStatusBarColor exists only from API level 21, so older devices keep the
        // theme's status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();

            // let the window draw the system bar backgrounds:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.cl_main));
        }
        /**
         * Init id control
         */
        tvStartAddress = (TextView) findViewById(R.id.tv_start_address);
        tvEndAddress = (TextView) findViewById(R.id.tv_end_address);
        tvDistance = (TextView) findViewById(R.id.tv_distance);
        tvDuration = (TextView) findViewById(R.id.tv_duration);
        tvTravelMode = (TextView) findViewById(R.id.tv_travel_mode);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        /**
         * Create Toolbar
         */
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /**
         * Get data from intent extras
         */

        Bundle extras = getIntent().getExtras();
        // Stays null when extras are absent or the text fails to parse, leaving the views at their
        // layout values and the list empty.
        JSONObject jsonObject = null;
        steps = new ArrayList<Step>();

        if (extras != null) {
            String object = extras.getString("KEY_OBJECT");
            try {
                // Read before the JSON is parsed, so it is set even when parsing fails; it is ""
                // when the extra is missing or null.
                endAdress = extras.getString("END_ADDRESS", "");
                jsonObject = new JSONObject(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        /**
         * Parse JSON response
         */

        try {
            // A JSONException anywhere below ends parsing at that point; views set and steps added
            // before it are kept and still shown.
            if (jsonObject != null && jsonObject.has("routes")) {
                JSONArray routeArray = jsonObject.getJSONArray("routes");

                for (int i = 0; i < routeArray.length(); i++) {
                    JSONObject routes = routeArray.getJSONObject(i);
                    if (routes.has("legs")) {
                        JSONArray legArray = routes.getJSONArray("legs");

                        for (int j = 0; j < legArray.length(); j++) {

                            JSONObject legs = legArray.getJSONObject(j);
                            // One Leg per JSON leg; fields overwrite the text views as they are
                            // read, so after several legs or routes each view shows the last leg
                            // carrying that field.
                            leg = new Leg();
                            if (legs.has("start_address")) {
                                leg.setStart_address(legs.getString("start_address"));

                                tvStartAddress.setText(leg.getStart_address());
                            }

                            if (legs.has("end_address")) {
                                // The replacement applies only when the leg itself has
                                // end_address, and then leg's end address stays unset. With
                                // END_ADDRESS "X" the view shows "X" whatever the JSON says; with
                                // it empty, the JSON end_address is stored in leg and shown.
                                if(!endAdress.equals("")) {
                                    tvEndAddress.setText(endAdress);
                                }else{
                                    leg.setEnd_address(legs.getString("end_address"));

                                    tvEndAddress.setText(leg.getEnd_address());
                                }
                            }

                            // Distance and duration take the human-readable "text" member of the
                            // nested object; a missing "text" throws and stops the parse.
                            if (legs.has("distance")) {
                                JSONObject distance = legs.getJSONObject("distance");
                                leg.setDistance(distance.getString("text"));

                                tvDistance.setText(leg.getDistance());
                            }

                            if (legs.has("duration")) {
                                JSONObject duration = legs.getJSONObject("duration");
                                leg.setDuration(duration.getString("text"));

                                tvDuration.setText(leg.getDuration());
                            }

                            if (legs.has("steps")) {
                                JSONArray stepArray = legs.getJSONArray("steps");

                                // Each step gets empty strings for absent fields, and steps from
                                // all legs and routes go into one list in response order.
                                for (int k = 0; k < stepArray.length(); k++) {
                                    Step step = new Step();
                                    JSONObject stepJSONObject = stepArray.getJSONObject(k);
                                    if (stepJSONObject.has("html_instructions")) {
                                        step.setHtml_instructions(stepJSONObject.getString("html_instructions"));
                                    } else {
                                        step.setHtml_instructions("");
                                    }
                                    if (stepJSONObject.has("travel_mode")) {
                                        step.setTravel_mode(stepJSONObject.getString("travel_mode"));

                                        travelMode = stepJSONObject.getString("travel_mode");
                                    } else {
                                        travelMode = "";
                                    }
                                    if (stepJSONObject.has("duration")) {
                                        JSONObject duration = stepJSONObject.getJSONObject("duration");

                                        String dura = duration.getString("text");
                                        step.setDuration(dura);
                                    } else {
                                        step.setDuration("");
                                    }
                                    if (stepJSONObject.has("distance")) {
                                        JSONObject distance = stepJSONObject.getJSONObject("distance");

                                        String dis = distance.getString("text");

                                        step.setDistance(dis);
                                    } else {
                                        step.setDistance("");
                                    }

                                    if (stepJSONObject.has("maneuver")) {
                                        step.setManeuver(stepJSONObject.getString("maneuver"));
                                    } else {
                                        step.setManeuver("");
                                    }
                                    steps.add(step);
                                }
                            }

                            // Only a non-empty mode is shown; if the leg's final step lacks
                            // travel_mode, the view keeps an earlier leg's text or its layout
                            // default, even when earlier steps of this leg had one.
                            if (!travelMode.equals("")) {
                                tvTravelMode.setText(travelMode);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /**
         * Create Recycler View
         */
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new StepsAdapter(this, steps));
    }

    /**
     * Handles the up arrow enabled on the toolbar by finishing the activity; other items fall
     * through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows the details of one place, fetched from a place-details web service. onCreate reads the
 * "PlaceID" extra, builds the request URL and, when a network connection is present, calls
 * callServiceDetail. That method issues a Volley GET and parses the JSON "result" object into a
 * DetailPlace and a list of Review objects, then fills the views bound in initView. Website,
 * phone, map link, rating, weekday hours and open status are each hidden when that value is
 * missing from the response. The reviews list and flagReview are shared between the response
 * handler and the options menu: a response with reviews turns the flag on and rebuilds the menu,
 * which shows the review action that opens ReviewsActivity. initView must run before
 * callServiceDetail, because the handler writes to the views and to the list that initView
 * creates.
 */
package info.zalritra.lbgooglemap;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import info.zalritra.lbgooglemap.activities.ReviewsActivity;
import info.zalritra.lbgooglemap.entity.DetailPlace;
import info.zalritra.lbgooglemap.entity.Review;
import info.zalritra.lbgooglemap.ultis.PlaceAPI;
import info.zalritra.lbgooglemap.ultis.VolleySingleTon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsPlacesActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private LinearLayout llProgreess;
    private LinearLayout linearPhoneNumber;
    private LinearLayout linearWebsite;
    private LinearLayout linearStatus;
    private LinearLayout linearMap;
    private TextView tvPhoneNumber;
    private TextView tvWebsite;
    private TextView tvAddress;
    private TextView tvName;
    private TextView tvMap;
    private TextView tvWeekDay;
    private TextView tvRating;
    private TextView tvOpenHours;
    private RatingBar ratingBar;
    private LinearLayout linnear_details;
    /**
     * Becomes true once a response containing a "reviews" key is parsed. onCreateOptionsMenu reads
     * it to decide whether the review action is visible.
     */
    private boolean flagReview;
    private MenuItem menuItem;
    /**
     * Created empty in initView and filled by the response handler. The whole list is passed to
     * ReviewsActivity under the extra "EXTRA_REVIEWS".
     */
    private ArrayList<Review> reviews;

    /**
     * Shows the progress overlay, then queues a GET request; the success and error listeners both
     * hide the overlay again. The context is used only to resolve the open and closed colors. If
     * parsing throws a JSONException, the stack trace is printed and none of the text views are
     * filled, but the review flag and any reviews added before the failure stay set.
     */
    public void callServiceDetail(Context context, String url) {
        llProgreess.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        llProgreess.setVisibility(View.GONE);
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                DetailPlace detailPlace = new DetailPlace();
                                // The place fields sit under the top-level "result" key; if it is
                                // absent, getString throws and parsing ends.
                                JSONObject object = new JSONObject(jsonObject.getString("result"));
                                if (object.has("formatted_address")) {
                                    detailPlace.setVicinity(object.getString("formatted_address"));
                                }
                                if (object.has("name")) {
                                    detailPlace.setName(object.getString("name"));
                                }
                                if (object.has("website")) {
                                    detailPlace.setWebSite(object.getString("website"));
                                }
                                if (object.has("url")) {
                                    detailPlace.setMap(object.getString("url"));
                                }
                                if (object.has("international_phone_number")) {
                                    detailPlace.setPhoneNumber(object.getString("international_phone_number"));
                                }
                                // The rating is kept as a string, so a JSON 4.5 becomes "4.5". It
                                // is later shown after the R.string.rating label and parsed back
                                // to a float for the rating bar.
                                if (object.has("rating")) {
                                    detailPlace.setRanting(object.getString("rating"));
                                }
                                if (object.has("opening_hours")) {
                                    JSONObject jsonObject_opening = new JSONObject(object.getString("opening_hours"));
                                    if (jsonObject_opening.has("open_now")) {
                                        // open_now is a JSON boolean; getString turns it into
                                        // "true" or "false", which is compared case-insensitively
                                        // further down.
                                        detailPlace.setStatusOpen(jsonObject_opening.getString("open_now"));
                                    }
                                    if (jsonObject_opening.has("weekday_text")) {
                                        // Each weekday entry gets a period and a newline appended,
                                        // so entries "Mon: 9-5" and "Tue: 9-5" become "Mon:
                                        // 9-5.\nTue: 9-5.\n". The cast requires every element to
                                        // be a string.
                                        JSONArray jsonarray  = new JSONArray(jsonObject_opening.getString("weekday_text"));
                                        StringBuilder stringBuilder = new StringBuilder();
                                        for (int i = 0; i < jsonarray.length(); i++) {
                                            stringBuilder.append((String) jsonarray.get(i));
                                            stringBuilder.append(".\n");
                                        }
                                        detailPlace.setOpenWeekDay(stringBuilder.toString());
                                    }
                                }
                                if (object.has("reviews")) {
                                    // invalidateOptionsMenu makes Android call onCreateOptionsMenu
                                    // again, and that call reads the flag set on the line before.
                                    flagReview = true;
                                    invalidateOptionsMenu();
                                    JSONArray jsonArray = new JSONArray(object.getString("reviews"));
                                    int lengthReview = jsonArray.length();
                                    for (int i = 0; i < lengthReview; i++) {
                                        JSONObject jsonObjectReview = jsonArray.getJSONObject(i);
                                        Review review = new Review();
                                        // author_name, text, rating, relative_time_description,
                                        // profile_photo_url and time are read with getters that
                                        // throw when the key is missing; only language is
                                        // optional, and it defaults to an empty string.
                                        review.setName(jsonObjectReview.getString("author_name"));
                                        String language = "";
                                        if (jsonObjectReview.has("language")) {
                                            language = jsonObjectReview.getString("language");
                                        }
                                        review.setLanguage(language);
                                        review.setMessageText(jsonObjectReview.getString("text"));
                                        review.setNumberRating(jsonObjectReview.getInt("rating"));
                                        review.setTime(jsonObjectReview.getString("relative_time_description"));
                                        review.setUrl(jsonObjectReview.getString("profile_photo_url"));
                                        review.setTimeStamp(jsonObjectReview.getLong("time"));
                                        reviews.add(review);
                                    }
                                }
                                // Name and address have no hide branch and are always set; every
                                // other section below is hidden when its value was not in the
                                // response.
                                tvName.setText(detailPlace.getName());
                                if (detailPlace.getWebSite() != null) {
                                    tvWebsite.setText(detailPlace.getWebSite());
                                } else {
                                    linearWebsite.setVisibility(View.GONE);
                                }
                                if (detailPlace.getPhoneNumber() != null) {
                                    tvPhoneNumber.setText(detailPlace.getPhoneNumber());
                                } else {
                                    linearPhoneNumber.setVisibility(View.GONE);
                                }
                                tvAddress.setText(detailPlace.getVicinity());
                                if (detailPlace.getMap() != null) {
                                    tvMap.setText(detailPlace.getMap());
                                } else {
                                    linearMap.setVisibility(View.GONE);
                                }
                                if (detailPlace.getRating() != null) {
                                    tvRating.setText(getResources().getString(R.string.rating) + detailPlace.getRating());
                                    ratingBar.setRating(Float.parseFloat(detailPlace.getRating()));
                                } else {
                                    tvRating.setVisibility(View.GONE);
                                    ratingBar.setVisibility(View.GONE);
                                }
                                if (detailPlace.getOpenWeekDay() != null) {
                                    tvWeekDay.setText(detailPlace.getOpenWeekDay());
                                } else {
                                    tvWeekDay.setVisibility(View.GONE);
                                }
                                if (detailPlace.getStatusOpen() != null) {
                                    // Any value other than "true", such as "false", takes the
                                    // closed branch and its color.
                                    if (detailPlace.getStatusOpen().equalsIgnoreCase("true")) {
                                        tvOpenHours.setText(getResources().getString(R.string.open));
                                        tvOpenHours.setTextColor(ContextCompat.getColor(context,R.color.open));
                                    } else {
                                        tvOpenHours.setText(getResources().getString(R.string.close));
                                        tvOpenHours.setTextColor(ContextCompat.getColor(context,R.color.close));
                                    }
                                } else {
                                    linearStatus.setVisibility(View.GONE);
                                }
                                // When rating, open status and weekday text are all absent, their
                                // views were hidden above, and the container's background is then
                                // removed as well.
                                if(detailPlace.getRating()==null && detailPlace.getStatusOpen()==null && detailPlace.getOpenWeekDay()==null){
                                    // View.setBackground exists only from API 16 (JELLY_BEAN), so
                                    // older devices use setBackgroundDrawable.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                                        linnear_details.setBackgroundDrawable(null);
                                    }else{
                                        linnear_details.setBackground(null);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error only the overlay is hidden; the views keep their
                // layout defaults.
                llProgreess.setVisibility(View.GONE);
            }
        });
        VolleySingleTon.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Binds the views, creates the empty review list and installs the toolbar as the action bar.
     * It must run after setContentView, because findViewById searches the inflated layout.
     */
    public void initView() {
        reviews = new ArrayList<>();
        llProgreess = findViewById(R.id.ll_progress);
        tvMap = findViewById(R.id.tvMap);
        tvAddress = findViewById(R.id.tvAddress);
        tvPhoneNumber = findViewById(R.id.tvPhoneNumber);
        tvName = findViewById(R.id.tvName);
        tvWebsite = findViewById(R.id.tvWebsite);
        linearPhoneNumber = findViewById(R.id.linear_numberphone);
        linnear_details=findViewById(R.id.linnear_details);
        linearWebsite = findViewById(R.id.linear_website);
        linearMap = findViewById(R.id.linear_map);
        linearStatus = findViewById(R.id.linner_status);
        tvOpenHours = findViewById(R.id.tvStatusOpen);
        tvRating = findViewById(R.id.tvRating);
        tvWeekDay = findViewById(R.id.tvWeekDay);
        ratingBar = findViewById(R.id.rating_star);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The Up arrow is reported as android.R.id.home, which onOptionsItemSelected handles by
        // finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_places_activity);
        initView();
        // Without the "PlaceID" extra no request is made and the screen keeps its layout defaults.
        String placeID = getIntent().getStringExtra("PlaceID");
        if (placeID != null) {
            PlaceAPI placeApi = new PlaceAPI();
            String url = placeApi.makeDetailPlaceUrl(placeID);
            ConnectionDetector connectionDetector = new ConnectionDetector(this);
            // With no connection, only a long toast is shown and no request is queued.
            if (!connectionDetector.isConnected()) {
                Toast.makeText(this, getResources().getString(R.string.network_occured), Toast.LENGTH_LONG).show();
            } else {
                callServiceDetail(this, url);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_review, menu);
        menuItem = menu.findItem(R.id.action_review);
        // flagReview starts false, so the action is hidden until the response handler sets the
        // flag and invalidates the menu.
        menuItem.setVisible(flagReview);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_review:
                // Opens the reviews screen only when at least one review was parsed; with an empty
                // list, a tap does nothing.
                if (reviews.size() > 0) {
                    Intent intent = new Intent(DetailsPlacesActivity.this, ReviewsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_REVIEWS",  reviews);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}

/*
 * Suggests addresses as the user types. Each change of the field cancels the pending request and
 * sends a new one with the trimmed text. The answer replaces the shared suggestion list that the
 * adapter shows, and a tap returns the chosen description to the caller with RESULT_OK.
 */
package info.zalritra.lbgooglemap.autocomplete;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import info.zalritra.lbgooglemap.R;
import info.zalritra.lbgooglemap.adapter.SearchAdressAdapter;
import info.zalritra.lbgooglemap.entity.AutoComplete;
import info.zalritra.lbgooglemap.ultis.PlaceAPI;
import info.zalritra.lbgooglemap.ultis.VolleySingleTon;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suggests addresses from the Places autocomplete service as the user types. It starts with the
 * caller's text ("ADDRESS") and the service key ("EXTRA_API_KEY"); a tap on a suggestion returns
 * it to the caller as "EXTRA_ADDRESS".
 */
public class CompleteAddressActivity extends AppCompatActivity {
    /** Tags the pending suggestion request, so a newer text cancels the answer to an older one. */
    private static final String TAG_AUTOCOMPLETE = "TAG_AUTOCOMPLETE";

    private EditText etAddress;
    private RecyclerView recyclerView;
    private SearchAdressAdapter adapter;
    /**
     * Shared by reference with the adapter; it is cleared and refilled in place so that
     * notifyDataSetChanged shows the new suggestions.
     */
    private ArrayList<AutoComplete> arrAutoComplete;
    /**
     * Comes from the caller's intent; a missing extra leaves it null, and it is passed as it is to
     * the URL builder.
     */
    private String apiKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_address);
        etAddress = (EditText) findViewById(R.id.et_address);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        apiKey = getIntent().getStringExtra("EXTRA_API_KEY");

        arrAutoComplete = new ArrayList<AutoComplete>();
        adapter = new SearchAdressAdapter(this, arrAutoComplete);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                // Sent back as the text of the tapped suggestion, and finish closes the screen
                // right after.
                intent.putExtra("EXTRA_ADDRESS", arrAutoComplete.get(position).getName());
                setResult(RESULT_OK, intent);
                finish();
            }
        }));

        etAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke sends a request; cancelling the older ones keeps a slow answer
                // from overwriting a newer one.
                getAutoCompleteVolley(s.toString().trim());
            }
        });

        // Setting the caller's text asks for its suggestions at once.
        String address = getIntent().getStringExtra("ADDRESS");
        if (address != null) {
            etAddress.setText(address);
            // Puts the cursor after the caller's text so that typing continues at its end.
            etAddress.setSelection(address.length());
        }
    }

    /**
     * Replaces the list with the predictions for input; an empty input empties it.
     */
    private void getAutoCompleteVolley(String input) {
        // Cancelled before the empty check, so even clearing the field stops an older answer from
        // refilling the list.
        VolleySingleTon.getInstance().getRequestQueue().cancelAll(TAG_AUTOCOMPLETE);
        if (input.equals("")) {
            arrAutoComplete.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        String url;
        try {
            // Encoded so that spaces and other special characters in the typed text keep the query
            // valid.
            url = new PlaceAPI().makeURLAutoComplete(URLEncoder.encode(input, "utf-8"), apiKey);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared on every answer, including non-OK statuses such as ZERO_RESULTS, so no
                // outdated suggestions stay on screen.
                arrAutoComplete.clear();
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equals("OK")) {
                        JSONArray predictions = object.getJSONArray("predictions");
                        for (int i = 0; i < predictions.length(); i++) {
                            AutoComplete autoComplete = new AutoComplete();
                            autoComplete.setName(predictions.getJSONObject(i).getString("description"));
                            arrAutoComplete.add(autoComplete);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called even after a parse error, so the list shows whatever was read before the
                // error.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // The tag lets the next call's cancelAll find this request.
        request.setTag(TAG_AUTOCOMPLETE);
        VolleySingleTon.getInstance().getRequestQueue().add(request);
    }
}

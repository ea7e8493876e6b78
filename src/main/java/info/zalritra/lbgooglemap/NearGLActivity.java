/*
 * Lists place categories read from resource arrays, sorted by display name, and opens a maps
 * search for the tapped one. onCreate builds TypeMap items from three parallel arrays, sorts them
 * and hands them to the list adapter; onOptionsItemSelected closes the screen on the up arrow.
 */
package info.zalritra.lbgooglemap;

import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import info.zalritra.lbgooglemap.adapter.TypeMapAdapter;
import info.zalritra.lbgooglemap.entity.TypeMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NearGLActivity extends AppCompatActivity {
    private LinearLayout llTop;
    private ListView lvNearPlaces;
    private TypeMapAdapter adapter;
    private ArrayList<TypeMap> typeMaps;
    /**
     * Position of the last tapped row, counted in sorted order.
     */
    private int selectPostion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.near_places_activity);
        llTop = (LinearLayout) findViewById(R.id.ll_top);
        llTop.setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        typeMaps = new ArrayList<TypeMap>();
        lvNearPlaces = (ListView) findViewById(R.id.lv_near_places);
        // types sets the loop count, so typeNames and icons need at least as many entries, matched
        // by index.
        String[] types = getResources().getStringArray(R.array.types);
        String[] typeNames = getResources().getStringArray(R.array.types_name);
        TypedArray array = getResources().obtainTypedArray(R.array.icons);
        for (int i = 0; i < types.length; i++) {
            TypeMap typeMap = new TypeMap();
            typeMap.setName(typeNames[i]);
            typeMap.setSign(types[i]);
            // -1 is stored when an icons entry holds no resource id.
            typeMap.setImageIcon(array.getResourceId(i, -1));
            typeMaps.add(typeMap);
        }
        // The TypedArray is recycled after the loop and must not be read afterwards.
        array.recycle();
        // String.compareTo orders by character code, so it is case-sensitive: "Zoo" sorts before
        // "bank".
        Collections.sort(typeMaps, new Comparator<TypeMap>() {
            @Override
            public int compare(TypeMap t1, TypeMap t2) {
                return t1.getName().compareTo(t2.getName());
            }
        });

        adapter = new TypeMapAdapter(NearGLActivity.this, typeMaps);
        lvNearPlaces.setAdapter(adapter);
        lvNearPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectPostion = position;
                //find places:
                String address_String = ((TypeMap) lvNearPlaces.getItemAtPosition(position)).getName();
                // Coordinates 0,0 with a q parameter ask the maps app to search for that text.
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + address_String);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                // If no app in the named maps package can handle the intent, the tap does nothing.
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes the activity; true is returned for every item, marking all of them
        // as handled.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }
}

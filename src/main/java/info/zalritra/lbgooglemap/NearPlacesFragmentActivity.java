package info.zalritra.lbgooglemap;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The start screen's "near places": shows NearPlacesFragment, the list of place types; a pick
 * searches places of that type around the device.
 */
public class NearPlacesFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new NearPlacesFragment()).commit();
        }
    }
}

/*
 * Shows AboutFragment inside the shared fragment-container layout.
 */
package info.zalritra.lbgooglemap.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import info.zalritra.lbgooglemap.AboutFragment;
import info.zalritra.lbgooglemap.R;

/**
 * The start screen's "About": shows AboutFragment.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // After recreation the fragment manager restores the fragment itself, so adding one only
        // on a first start keeps a second copy out.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new AboutFragment()).commit();
        }
    }
}

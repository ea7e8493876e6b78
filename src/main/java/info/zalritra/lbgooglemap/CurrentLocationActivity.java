package info.zalritra.lbgooglemap;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened from the start screen; its screen comes in a later issue.
 */
public class CurrentLocationActivity extends AppCompatActivity {
}

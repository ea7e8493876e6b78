package info.zalritra.lbgooglemap.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened from the start screen; its screen comes in a later issue.
 */
public class AboutUsActivity extends AppCompatActivity {
}

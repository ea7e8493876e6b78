/*
 * Shows the privacy policy text from its layout, with no other behaviour.
 */
package info.zalritra.lbgooglemap.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import info.zalritra.lbgooglemap.R;

/**
 * The app's privacy policy, as text.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}

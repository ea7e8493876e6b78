/*
 * Builds the first tab from the shared location_main layout and opens CurrentLocationActivity when
 * the button is tapped. If the shared interstitial from MainFragment is loaded, it is shown first,
 * and the listener set here starts the activity when the ad closes and then asks for a new ad.
 * Otherwise the activity opens at once and reloadAds requests an ad. The static ad is created in
 * MainFragment.onCreate, so every use of it is guarded by a null check.
 */
package info.zalritra.lbgooglemap;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class CurrentLocationFragment extends Fragment {
    private Button btnMyLocation;
    private LinearLayout llMore;
    private TextView tvTitle;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_main, container,false);
        btnMyLocation = (Button) view.findViewById(R.id.btn_my_location);
        llMore= (LinearLayout) view.findViewById(R.id.ll_more_app);
        // The more-apps row is part of the shared layout and is hidden on this tab.
        llMore.setVisibility(View.GONE);
        tvTitle= (TextView) view.findViewById(R.id.tv_title);
        btnMyLocation.setText(getResources().getString(R.string.my_location));
        tvTitle.setTextColor(Color.parseColor("#673AB7"));
        // This background uses the same hex value that MainFragment gives the bottom bar for the
        // first tab.
        btnMyLocation.setBackgroundColor(Color.parseColor("#3B494C"));

        btnMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainFragment.mInterstitialAd != null) {
                    // The same InterstitialAd is also used by NearPlacesFragment, and each click
                    // replaces its listener, so the fragment that set it last decides what opens
                    // after the ad closes.
                    MainFragment.mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Intent myLocationIntent = new Intent(getActivity(), CurrentLocationActivity.class);
                            startActivity(myLocationIntent);
                            // A load is requested directly, and then reloadAds runs; reloadAds
                            // skips its own request while one is already loading or loaded.
                            MainFragment.mInterstitialAd.loadAd(new AdRequest.Builder().build());
                            reloadAds();
                        }
                    });
                }
                // show the loaded ad, otherwise open the activity directly
                if (MainFragment.mInterstitialAd != null && MainFragment.mInterstitialAd.isLoaded()) {
                    MainFragment.mInterstitialAd.show();
                } else {
                    Intent myLocationIntent = new Intent(getActivity(), CurrentLocationActivity.class);
                    startActivity(myLocationIntent);
                    reloadAds();
                }
            }
        });
        return view;
    }
    // Tải thêm một quảng cáo nếu chưa có quảng cáo nào
    public void reloadAds() {
        // It asks for a new ad only when the ad object exists and is neither loading nor loaded,
        // so requests never overlap.
        if (MainFragment.mInterstitialAd != null && !MainFragment.mInterstitialAd.isLoading() && !MainFragment.mInterstitialAd.isLoaded()) {
            MainFragment.mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}

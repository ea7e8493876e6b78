/*
 * Builds a screen whose one button opens the text search activity, routing each tap through the
 * interstitial ad held in a static field of MainFragment. The click handler attaches a close
 * listener to that ad, then either shows the ad or navigates at once. Both paths end in reloadAds
 * so that a later tap can have an ad ready.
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

public class SearchTextLocationFragment extends Fragment {

	private LinearLayout llMoreApp;
	private Button btnMyLocation;
	private TextView tvTitle;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	         Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.location_main, container, false);
        
        llMoreApp = (LinearLayout) rootView.findViewById(R.id.ll_more_app);
        llMoreApp.setVisibility(View.GONE);
        btnMyLocation = (Button) rootView.findViewById(R.id.btn_my_location);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvTitle.setTextColor(Color.parseColor("#2196F3"));
        btnMyLocation.setText(getResources().getString(R.string.search));
        btnMyLocation.setBackgroundColor(Color.parseColor("#2196F3"));
        btnMyLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Open the search screen once the interstitial is dismissed
				if(MainFragment.mInterstitialAd != null)
				{
					// Set on every tap, so closing the ad runs this fragment's navigation instead
					// of any listener attached earlier.
					MainFragment.mInterstitialAd.setAdListener(new AdListener() {
						
						@Override
						public void onAdClosed() {
							Intent intent = new Intent(getActivity(), SearchTextLocationActivity.class);
							startActivity(intent);
							// An interstitial can be shown only once, so the shared ad must load
							// again before the next tap.
							reloadAds();
							
						}
					});
				}
				
				// Show the ad if it is loaded, otherwise open the search screen directly
				if((MainFragment.mInterstitialAd != null) && MainFragment.mInterstitialAd.isLoaded())
				{
					
					MainFragment.mInterstitialAd.show();
				}
				else
				{
					Intent intent = new Intent(getActivity(), SearchTextLocationActivity.class);
					startActivity(intent);
					// If the ad is still loading, reloadAds does nothing; if it failed or never
					// loaded, a new request starts here.
					reloadAds();
				}
			}
		});
		return rootView;
		
	}
	
	// Requests a new interstitial when none is loading or loaded
	public void reloadAds()
	{
		// With no ad object nothing happens; the two state checks avoid a second request while one
		// is in flight or while an ad is waiting to be shown.
		if((MainFragment.mInterstitialAd != null)&& (!MainFragment.mInterstitialAd.isLoading()) && (!MainFragment.mInterstitialAd.isLoaded()))
		{
			AdRequest adRequest = new AdRequest.Builder().build();
			MainFragment.mInterstitialAd.loadAd(adRequest);
		}
	}
	

}

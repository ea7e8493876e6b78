/*
 * Builds the third tab from the same location_main layout as the first tab, told apart only by its
 * button text and colors. The button starts SearchTextLocationActivity directly. The more-apps row
 * is hidden but still has a listener that opens a separate app's store page through a market: URI,
 * showing a toast if no app can handle it.
 */
package info.zalritra.lbgooglemap;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class FindRouteFragment extends Fragment {
    private Button btnMyLocation;
    private LinearLayout llMore;
    private TextView tvTitle;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_main, container,false);
        btnMyLocation = (Button) view.findViewById(R.id.btn_my_location);
        llMore= (LinearLayout) view.findViewById(R.id.ll_more_app);
        // GONE hides the row and leaves no space for it, so the listener set next cannot fire
        // while the row stays hidden.
        llMore.setVisibility(View.GONE);
        llMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package id here is a fixed string for a separate app, not this app's own
                // package.
                Uri uri = Uri.parse("market://details?id=" + "info.zmobile.dev.gpsmapnavigation");
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    // ActivityNotFoundException is raised when nothing on the device handles
                    // market: links.
                    Toast.makeText(getActivity(), " Sorry, Not able to open!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tvTitle= (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setTextColor(Color.parseColor("#673AB7"));
        btnMyLocation.setText(getResources().getString(R.string.find_route));
        // The button color matches the bottom bar color MainFragment uses for position 2.
        btnMyLocation.setBackgroundColor(Color.parseColor("#673AB7"));
        // Unlike the first tab, no ad is involved here; the click opens SearchTextLocationActivity
        // directly.
        btnMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myLocationIntent = new Intent(getActivity(), SearchTextLocationActivity.class);
                startActivity(myLocationIntent);
            }
        });
        return view;
    }
}

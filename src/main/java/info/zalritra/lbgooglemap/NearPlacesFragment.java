/*
 * Builds the second tab, a list of place categories made from three parallel resource arrays,
 * sorted by display name and shown through TypeMapAdapter. A tap saves the position, then either
 * shows the shared interstitial, whose listener opens SearchPlaceActivity for the saved position
 * after the ad closes, or opens that activity at once. The chosen TypeMap is passed as a
 * Serializable extra under TYPE_MAP, and reloadAds asks for a new interstitial afterwards.
 */
package info.zalritra.lbgooglemap;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import info.zalritra.lbgooglemap.adapter.TypeMapAdapter;
import info.zalritra.lbgooglemap.entity.TypeMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NearPlacesFragment extends Fragment {
    private ListView lvNearPlaces;
    private TypeMapAdapter adapter;
    private ArrayList<TypeMap> typeMaps;
    /**
     * This holds the position of the latest tap; onAdClosed reads it later, after the ad has
     * closed.
     */
    private int selectPostion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.near_places_activity, container, false);
        typeMaps = new ArrayList<TypeMap>();
        lvNearPlaces = (ListView) view.findViewById(R.id.lv_near_places);
        String[] types = getActivity().getResources().getStringArray(R.array.types);
        String[] typeName = getActivity().getResources().getStringArray(R.array.types_name);
        TypedArray icons = getResources().obtainTypedArray(R.array.icons);
        // The loop count comes from types, so typeName must have at least as many entries. -1 is
        // the default getResourceId returns when entry i holds no resource id.
        for (int i = 0; i < types.length; i ++) {
            TypeMap map = new TypeMap();
            map.setName(typeName[i]);
            map.setSign(types[i]);
            map.setImageIcon(icons.getResourceId(i, -1));
            typeMaps.add(map);
        }
        // The TypedArray is released once every icon id has been copied out, and it must not be
        // read after this point.
        icons.recycle();
        // Sorting happens after each name, sign and icon are joined into one TypeMap, so they stay
        // together. compareTo is case-sensitive, so "Zoo" sorts before "bank".
        Collections.sort(typeMaps, new Comparator<TypeMap>() {
            @Override
            public int compare(TypeMap typeMap, TypeMap t1) {
                return typeMap.getName().compareTo(t1.getName());
            }
        });
        adapter = new TypeMapAdapter(getActivity(), typeMaps);
        lvNearPlaces.setAdapter(adapter);
        lvNearPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                if (MainFragment.mInterstitialAd != null) {
                    MainFragment.mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // It reads the field rather than the captured position, so it opens
                            // the item from the most recent tap.
                            TypeMap typeMap = (TypeMap) lvNearPlaces.getItemAtPosition(selectPostion);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("TYPE_MAP", typeMap);
                            Intent intent = new Intent(getActivity(), SearchPlaceActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            reloadAds();
                        }
                    });
                }
                // The field is set before show() so that onAdClosed finds the right position.
                selectPostion = position;
                if (MainFragment.mInterstitialAd != null && MainFragment.mInterstitialAd.isLoaded()) {
                    MainFragment.mInterstitialAd.show();
                } else {
                    // getItemAtPosition returns the adapter's item, which is the sorted list entry
                    // at that row.
                    TypeMap typeMap = (TypeMap) lvNearPlaces.getItemAtPosition(position);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("TYPE_MAP", typeMap);
                    Intent intent = new Intent(getActivity(), SearchPlaceActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    reloadAds();
                }
            }
        });
        return view;
    }
    public void reloadAds() {
        // Like the check in CurrentLocationFragment, it requests an ad only when none is loading
        // or loaded.
        if (MainFragment.mInterstitialAd != null && !MainFragment.mInterstitialAd.isLoading() && !MainFragment.mInterstitialAd.isLoaded()) {
            MainFragment.mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}

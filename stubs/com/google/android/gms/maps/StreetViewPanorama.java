// Stand-in for Google Play services (maps): play-services-maps only works with the Play services
// app, which is absent here, so this plain Java version is used instead.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

/**
 * A Street View panorama without imagery: moving it to a position makes that position its
 * location, and the change listener hears of it on the main thread.
 */
public class StreetViewPanorama {

    public interface OnStreetViewPanoramaChangeListener {

        void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private StreetViewPanoramaLocation mLocation;
    private OnStreetViewPanoramaChangeListener mChangeListener;

    StreetViewPanorama() {
    }

    public void setPosition(LatLng position) {
        final StreetViewPanoramaLocation location = new StreetViewPanoramaLocation(position);
        mLocation = location;
        // Posted, as the panorama would load first, so a listener set just after this call
        // still hears of the change.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mChangeListener != null) {
                    mChangeListener.onStreetViewPanoramaChange(location);
                }
            }
        });
    }

    public StreetViewPanoramaLocation getLocation() {
        return mLocation;
    }

    public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
        mChangeListener = listener;
    }
}

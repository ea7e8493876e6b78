// Stand-in for Google Play services (location): play-services-location only works with the Play
// services app, which is absent here, so this plain Java version is used instead.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Locations from Android's LocationManager: the GPS provider, then the network provider. Made by
 * LocationServices.getFusedLocationProviderClient.
 */
public class FusedLocationProviderClient {

    private final LocationManager mLocationManager;
    private final Map<LocationCallback, android.location.LocationListener> mListeners =
            new HashMap<>();

    FusedLocationProviderClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Completes with LocationManager's last known location (GPS, else network), or null. */
    public Task<Location> getLastLocation() {
        return Tasks.forResult(lastKnownLocation(mLocationManager));
    }

    /**
     * Registers the callback with the GPS and network providers; each new location reaches it on
     * the looper's thread as a one-location LocationResult. A callback already registered is
     * replaced.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request,
            final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        android.location.LocationListener relay = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        mListeners.put(callback, relay);
        requestUpdates(mLocationManager, request, relay, looper);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener relay = mListeners.remove(callback);
        if (relay != null) {
            mLocationManager.removeUpdates(relay);
        }
        return Tasks.forResult(null);
    }

    static Location lastKnownLocation(LocationManager locationManager) {
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    /** Asks each of the GPS and network providers that this device has for updates. */
    static void requestUpdates(LocationManager locationManager, LocationRequest request,
            android.location.LocationListener listener, Looper looper) {
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, request.getInterval(), 0, listener,
                        looper);
            }
        }
    }
}

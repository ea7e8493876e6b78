package info.zalritra.lbgooglemap.ultis;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives the device's location at once: Android's LocationManager's last known location, from
 * GPS, else from the network. The caller must hold location permission.
 */
public class TransformLocationMaps {

    private final LocationManager mLocationManager;

    public TransformLocationMaps(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The last known location, or null when neither provider has one. */
    public Location getLocation() {
        Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }
}

package info.zalritra.lbgooglemap.ultis;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives the device's location at once, for screens that show it when they open: Android's
 * LocationManager's last known location, from GPS, else from the network. The caller must hold
 * location permission.
 */
public class TurnOnLocationService {

    private final LocationManager mLocationManager;

    public TurnOnLocationService(Activity activity) {
        mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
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

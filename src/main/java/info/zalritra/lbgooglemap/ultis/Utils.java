package info.zalritra.lbgooglemap.ultis;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Address lookup for a single point, and the end of a screen's location updates.
 */
public class Utils {

    /**
     * Gives every address line of the Geocoder's first match, joined by ", ". It gives "" when
     * there is no match or the lookup fails with IOException.
     */
    public static String getCompleteAddressString(Context context, double latitude, double longitude) {
        String address = "";
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
            if (addressList != null && addressList.size() > 0) {
                Address first = addressList.get(0);
                StringBuilder lines = new StringBuilder();
                for (int i = 0; i <= first.getMaxAddressLineIndex(); i++) {
                    if (i > 0) {
                        lines.append(", ");
                    }
                    lines.append(first.getAddressLine(i));
                }
                address = lines.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Ends the fused location updates that a screen gets through its client, and disconnects it.
     * Updates are removed only from a connected client: Play services refuses the call on one
     * that is not. A null client, of a screen that never built one, is left alone.
     */
    public static void stopLocationUpdates(GoogleApiClient client, LocationListener listener) {
        if (client == null) {
            return;
        }
        if (client.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(client, listener);
        }
        client.disconnect();
    }
}

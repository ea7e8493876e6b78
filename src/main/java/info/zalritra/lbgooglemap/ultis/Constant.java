/*
 * Collects result codes, intent extra keys and app flags, and offers helpers for reverse
 * geocoding, network type and coordinate formatting. An instance wraps one Context and its
 * Geocoder for address lookups; the other helpers are static and keep no state. Several public
 * static fields are not final, so they act as shared, changeable settings across the app.
 */
package info.zalritra.lbgooglemap.ultis;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

public class Constant {
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;
    private static final String PACKAGE_NAME = "info.zalritra.lbgooglemap";
    /**
     * Prefixing with the package name keeps these extra keys from clashing with keys put into the
     * same Intent by other code.
     */
    public static final String RECEIVER_EXTRA = PACKAGE_NAME + ".RECEIVER";
    public static final String RESULT_KEY_ADDRESS = PACKAGE_NAME + ".RESULT_DATA_KEY";
    public static final String RESULT_KEY_ADDRESS_FULL = PACKAGE_NAME + ".RESULT_DATA_KEY_FULL";
    public static final String LOCATION_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";
    public static final String LOCATION_STRING_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_STRING_EXTRA";
    private Context context;
    private Geocoder geocoder;
    public static final String URL = "http://adserver.example/serverads.txt";

    public static String Pref = "PREF";
    public static String METRIC = "metric";
    public static boolean IS_SENSOR = true;
    public static final String MAGNETIC = "magnetic";
    public static final String MANGETIC = "mangetic";
    public static String UNIT_MEASURE = "Unit of measure";
    public static boolean IS_LOCK = false;
    public Constant(final Context context) {
        this.context = context;
        this.geocoder = new Geocoder(context);
    }

    /**
     * Asks the Geocoder for at most one address and returns its first line. The lookup runs
     * synchronously, so the caller waits for it. "Waiting" is returned both when the lookup throws
     * IOException and when no address comes back.
     */
    public String getLocationNameCompass(LatLng point) {
        String address = "Waiting";
        try {
            // get a list of addresses
            List<Address> addressList = this.geocoder.getFromLocation(point.latitude,
                    point.longitude, 1);
            if (addressList != null && addressList.size() > 0) {
                address = addressList.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "Waiting";
        }
        return address;
    }

    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    /**
     * Maps the active network to TYPE_WIFI or TYPE_MOBILE. No active network, or any other network
     * type, returns TYPE_NOT_CONNECTED.
     */
    public static int getConnectStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (null != networkInfo) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            }

            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return TYPE_MOBILE;
            }
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * Zero counts as positive, so 0 gives N or E.
     */
    public static String getSymbol(double p, boolean isLat) {
        if (isLat) {
            return (p < 0) ? "S" : "N";
        }
        return (p < 0) ? "W" : "E";
    }

    /**
     * Splits the fraction into minutes and seconds by multiplying by 60 twice, truncating rather
     * than rounding. For 10.125: degrees are 10, 0.125*60 = 7.5 gives minutes "07", and 0.5*60 =
     * 30 gives seconds "30", so the output is 10°07'30". The % operator and the int cast keep the
     * sign, so a negative input carries its sign into each part.
     */
    public static String decimalToDMS(double coord) {
        String output, degrees, minutes, seconds;
        double mod = coord % 1;
        int intPart = (int) coord;
        degrees = String.valueOf(intPart);
        coord = mod * 60;
        mod = coord % 1;
        intPart = (int) coord;
        // Pads single-digit values with a leading zero so minutes stay two characters wide for
        // non-negative input.
        if (Math.abs(intPart) < 10) {
            minutes = "0" + String.valueOf(intPart);
        } else {
            minutes = String.valueOf(intPart);
        }
        coord = mod * 60;
        intPart = (int) coord;
        if (Math.abs(intPart) < 10) {
            seconds = "0" + String.valueOf(intPart);
        } else {
            seconds = String.valueOf(intPart);
        }
        output = degrees + "°" + minutes + "'" + seconds + "\"";
        return output;
    }
}

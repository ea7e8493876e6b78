package info.zalritra.lbgooglemap;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's Geocoder, answering every look-up from the lists set here. Robolectric's own shadow
 * keeps its answers per instance, and the screens make a new Geocoder for each look-up.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    /** The answer to reverse look-ups (getFromLocation). */
    public static List<Address> atLocation = new ArrayList<>();
    /** The answer to name look-ups (getFromLocationName). */
    public static List<Address> byName = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return atLocation;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        return byName;
    }
}

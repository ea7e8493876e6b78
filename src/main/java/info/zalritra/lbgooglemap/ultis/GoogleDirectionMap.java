package info.zalritra.lbgooglemap.ultis;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.List;

/**
 * Reads the paths of Google's Directions answers.
 */
public class GoogleDirectionMap {

    /** The points of an encoded polyline, in order. */
    public static List<LatLng> decodePoly(String encoded) {
        return PolyUtil.decode(encoded);
    }
}

package info.zalritra.lbgooglemap;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Helpers of the map screens: system bar heights, the elevation switch and the opening of a geo:
 * link.
 */
public class UtilsConstants {

    /**
     * A screen with a map (Map3, Map4DistanceMapActivity) that a geo: link and the address search
     * move.
     */
    public interface MapScreen {
        Context getApplicationContext();

        GoogleMap getMap();

        void moveCamera(LatLng latLng);
    }

    /** The latest elevation read, in metres; -Float.MAX_VALUE while there is none. */
    public static float lastElevation = -Float.MAX_VALUE;

    /** Elevation belongs to the paid version, which this one is not. */
    public static boolean canUseElevation(Context context) {
        return false;
    }

    /** In pixels, 0 when the system gives none. */
    public static int getStatusBarHeight(Activity activity) {
        return getSystemDimension(activity, "status_bar_height");
    }

    /** In pixels, 0 when the system gives none. */
    public static int getNavigationBarHeight(Activity activity) {
        return getSystemDimension(activity, "navigation_bar_height");
    }

    private static int getSystemDimension(Activity activity, String name) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Moves the map to the place of a "geo:lat,lng" link (anything after '?' or ';' is ignored). A
     * link without two numbers leaves the map where it is.
     */
    public static void handleViewIntent(Uri uri, MapScreen map) {
        if (uri == null || !"geo".equals(uri.getScheme())) {
            return;
        }
        String[] latLng = uri.getSchemeSpecificPart().split("[?;]")[0].split(",");
        if (latLng.length < 2) {
            return;
        }
        try {
            map.moveCamera(new LatLng(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim())));
        } catch (NumberFormatException e) {
            // not a place: nothing to show
        }
    }
}

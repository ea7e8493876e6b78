/*
 * Looks up a place name with Android's Geocoder and moves the map camera to the first match.
 * doInBackground hands the name to geocodeAddress, which returns the first Address or null.
 * onPostExecute then runs showAddressOnMap on the UI thread, which either toasts that nothing was
 * found or animates the camera to the match.
 */
package info.zalritra.lbgooglemap;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

/**
 * AsyncTask that looks up a location name with the geocoder. Since the geocoder call
 * blocks, we do not want to invoke it from the UI thread.
 */
public class Geocoder3Asyntask extends AsyncTask<String, Void, Address> {
    /**
     * Supplies the application context for the Geocoder and the toasts, and the map whose camera
     * is moved.
     */
    private final UtilsConstants.MapScreen map;

    public Geocoder3Asyntask(UtilsConstants.MapScreen map) {
        this.map = map;
    }

    @Override
    protected Address doInBackground(String... locationName) {
        return geocodeAddress(locationName);
    }

    /**
     * Only the first argument is used. An IOException is printed and yields null, as do a null or
     * empty result list.
     */
    protected Address geocodeAddress(String... locationName) {
        Address location = null;
        try {
            Geocoder geocoder = new Geocoder(map.getApplicationContext());
            // Get at most one result.
            List<Address> list = geocoder.getFromLocationName(locationName[0], 1);
			if (list != null && !list.isEmpty()) {
				location = list.get(0);
			}
        } catch (IOException e) {
            e.printStackTrace();
        }
        return location;
    }

    protected void showAddressOnMap(Address location) {
		if (location == null) {
			Toast.makeText(map.getApplicationContext(), R.string.no_location_found, Toast.LENGTH_SHORT).show();
		} else {
			LatLng locationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			// The zoom is at least 10 and is never reduced: at a current zoom of 14 the camera
			// keeps 14, and at 6 it moves in to 10.
			float zoom = 10;
			zoom = Math.max(zoom, map.getMap().getCameraPosition().zoom);
			map.getMap().animateCamera(
				CameraUpdateFactory.newLatLngZoom(locationLatLng, zoom));
		}
    }

    @Override
    protected void onPostExecute(Address location) {
        showAddressOnMap(location);
    }
}

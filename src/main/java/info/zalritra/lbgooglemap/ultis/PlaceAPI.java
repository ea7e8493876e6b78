package info.zalritra.lbgooglemap.ultis;

import com.google.android.gms.maps.model.LatLng;

import info.zalritra.lbgooglemap.entity.Place;

import java.util.ArrayList;

/**
 * Builds the URLs of Google's Geocoding, Places, Directions and Distance Matrix web services on
 * the base address from Containts. Every parameter is appended as given, so text must already be
 * URL-encoded.
 */
public class PlaceAPI {

    /**
     * Reverse geocoding, e.g. ".../maps/api/geocode/json?latlng=10.5,106.7&key=…".
     */
    public String makeURLGeoLocation(double latitude, double longitude, String key) {
        StringBuilder urlString = new StringBuilder(Containts.getApiBase());
        urlString.append("/maps/api/geocode/json?latlng=");
        urlString.append(Double.toString(latitude));
        urlString.append(",");
        urlString.append(Double.toString(longitude));
        urlString.append("&key=" + key);
        return urlString.toString();
    }

    /**
     * Places text search. query must be URL-encoded already.
     */
    public String makeURLFromSearchText(String query, String key) {
        StringBuilder urlString = new StringBuilder(Containts.getApiBase());
        urlString.append("/maps/api/place/textsearch/json?query=");
        urlString.append(query);
        urlString.append("&key=" + key);
        return urlString.toString();
    }

    /**
     * Places autocomplete: predictions for the text typed so far. input must be URL-encoded
     * already.
     */
    public String makeURLAutoComplete(String input, String key) {
        StringBuilder urlString = new StringBuilder(Containts.getApiBase());
        urlString.append("/maps/api/place/autocomplete/json?input=");
        urlString.append(input);
        urlString.append("&key=" + key);
        return urlString.toString();
    }

    /**
     * Directions between two points, travel mode left to the service's default (driving).
     */
    public String getUrlDrawRoute(LatLng origin, LatLng dest, String key) {
        StringBuilder urlString = new StringBuilder(Containts.getApiBase());
        urlString.append("/maps/api/directions/json?origin=");
        urlString.append(Double.toString(origin.latitude));
        urlString.append(",");
        urlString.append(Double.toString(origin.longitude));
        urlString.append("&destination=");
        urlString.append(Double.toString(dest.latitude));
        urlString.append(",");
        urlString.append(Double.toString(dest.longitude));
        urlString.append("&key=" + key);
        return urlString.toString();
    }

    /**
     * Place details by place_id, with the key from Containts.getApiKey().
     */
    public String makeDetailPlaceUrl(String placeID) {
        StringBuilder urlString = new StringBuilder(Containts.getApiBase());
        urlString.append("/maps/api/place/details/json?place_id=");
        urlString.append(placeID);
        urlString.append("&key=" + Containts.getApiKey());
        return urlString.toString();
    }

    /**
     * Distance matrix from origin ("lat,lng") to every place, in list order, so element i of the
     * answer belongs to places.get(i). The destinations are separated by "|", written "%7C".
     */
    public String makeMatrixUrl(String origin, ArrayList<Place> places) {
        StringBuilder urlString = new StringBuilder(Containts.getApiBase());
        urlString.append("/maps/api/distancematrix/json?origins=");
        urlString.append(origin);
        urlString.append("&destinations=");
        for (int i = 0; i < places.size(); i++) {
            if (i > 0) {
                urlString.append("%7C");
            }
            urlString.append(Double.toString(places.get(i).getLatitude()));
            urlString.append(",");
            urlString.append(Double.toString(places.get(i).getLongtitude()));
        }
        urlString.append("&key=" + Containts.getApiKey());
        return urlString.toString();
    }
}

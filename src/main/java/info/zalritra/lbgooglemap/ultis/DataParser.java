package info.zalritra.lbgooglemap.ultis;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns a Directions response into the points of each route.
 */
public class DataParser {

    /**
     * One list per route: the decoded polylines of all its legs' steps, in order, each point a map
     * with "lat" and "lng" as decimal text. A response without routes gives an empty list; on a
     * malformed response the routes read so far are returned.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        try {
            JSONArray jRoutes = jObject.getJSONArray("routes");
            for (int i = 0; i < jRoutes.length(); i++) {
                List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
                JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
                for (int j = 0; j < jLegs.length(); j++) {
                    JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                    for (int k = 0; k < jSteps.length(); k++) {
                        String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                        List<LatLng> list = PolyUtil.decode(polyline);
                        for (int l = 0; l < list.size(); l++) {
                            HashMap<String, String> point = new HashMap<String, String>();
                            point.put("lat", Double.toString(list.get(l).latitude));
                            point.put("lng", Double.toString(list.get(l).longitude));
                            path.add(point);
                        }
                    }
                }
                routes.add(path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return routes;
    }
}

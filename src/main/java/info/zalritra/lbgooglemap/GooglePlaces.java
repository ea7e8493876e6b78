/*
 * Provides two helpers for a nearby-places query. makeUrl builds the nearbysearch request URL from
 * a location, radius, optional type and key. getJsonFromUrl downloads any URL's body as text on
 * the calling thread.
 */
package info.zalritra.lbgooglemap;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import info.zalritra.lbgooglemap.ultis.Containts;

public class GooglePlaces {
	
	
	/**
	 * Blocks until the whole body is read. Each line gets a trailing newline. Any failure is
	 * printed, and whatever was read so far is returned, which is an empty string if nothing was
	 * read.
	 */
	public String getJsonFromUrl(String inputURL) {
		
		StringBuilder json = new StringBuilder();

		BufferedReader reader = null;
		
		try {
			URLConnection connection = new URL(inputURL).openConnection();
			// Only the connect timeout is set, to 15 000 ms; reads use the connection's default.
			connection.setConnectTimeout(1000 * 15);

			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()), 8);

			String line = "";
			while ((line = reader.readLine()) != null) {
				json.append(line + "\n");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}

		return json.toString();
	}
	
	
	/**
	 * An empty type leaves out the types parameter; otherwise both branches add the same location,
	 * radius, key and sensor parameters. A null type throws at the equals call. Numbers go through
	 * Double.toString: latitude 10.5, longitude 106.7 and radius 1000 give
	 * location=10.5,106.7&radius=1000.0. The query starts with "?&" because every parameter is
	 * appended with a leading ampersand, and type and key are appended as given.
	 */
	public String makeUrl(double latitude, double longitude, double radius,String type, String key){
		
		StringBuilder urlString = new StringBuilder(Containts.getApiBase() + "/maps/api/place/nearbysearch/json?");
	    if (!type.equals("")) {
	        urlString.append("&location=");
	        urlString.append(Double.toString(latitude));
	        urlString.append(",");
	        urlString.append(Double.toString(longitude));
	        urlString.append("&radius=");
	        urlString.append(Double.toString(radius));
	        urlString.append("&types="+type);
	        urlString.append("&key="+key);
	        urlString.append("&sensor=false");
	    } else {
	        urlString.append("&location=");
	        urlString.append(Double.toString(latitude));
	        urlString.append(",");
	        urlString.append(Double.toString(longitude));
	        urlString.append("&radius=");
	        urlString.append(Double.toString(radius));
	        urlString.append("&key="+key);
	        urlString.append("&sensor=false");
	    }
	    return urlString.toString();
	}
}

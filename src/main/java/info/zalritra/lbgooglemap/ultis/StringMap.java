/*
 * Static helpers that format a latitude and longitude as degree strings and read or write string
 * settings in the preferences file named by Constant.Pref. Both formatters round each coordinate
 * to whole arc-seconds before splitting it into degrees and minutes. They return two strings, or a
 * single decimal pair if formatting throws.
 */
package info.zalritra.lbgooglemap.ultis;

import android.content.Context;
import android.content.SharedPreferences;

public class StringMap {
	public static String[] getFormattedLocationInDegree(double latitude,
			double longitude) {
		String[] pos = new String[2];
		double aLatitude = latitude * 3600;
		double aLongtitude = longitude * 3600;
		try {
			// Example: 10.5 is 37800 arc-seconds, giving 10°30'0 N; for -10.5 the remainder -1800
			// is made positive, so minutes are still 30.
			int lat = (int) Math.round(aLatitude);
			int lat_degrees = lat / 3600;
			int lat_minutes = Math.abs(lat % 3600) / 60;
			int lat_seconds = Math.abs(lat % 3600) % 60;

			int lng = (int) Math.round(aLongtitude);
			int lng_degrees = lng / 3600;
			int lng_minutes = Math.abs(lng % 3600) / 60;
			int lng_seconds = Math.abs(lng % 3600) % 60;

			// Direction comes from the unrounded input, so -0.0001 rounds to 0 seconds yet is
			// still labelled S.
			String latDirection = (latitude >= 0) ? "N" : "S";
			String lngDirection = (longitude >= 0) ? "E" : "W";

			String latitudeDegrees = Math.abs(lat_degrees) + "\u00b0"
					+ lat_minutes + "'" + lat_seconds + " " + latDirection;
			String longitudeDegrees = Math.abs(lng_degrees) + "\u00b0"
					+ lng_minutes + "'" + lng_seconds + " " + lngDirection;
			pos[0] = latitudeDegrees;
			pos[1] = longitudeDegrees;
		} catch (Exception e) {
			pos = new String[] { String.format("%8.5f", latitude) + "  "
					+ String.format("%8.5f", longitude) };
		}
		return pos;
	}

	public static String[] getFormattedLocationInDegree1(double latitude,
			double longitude) {
		String[] pos = new String[2];
		double aLatitude = latitude * 3600;
		double aLongtitude = longitude * 3600;
		try {
			int lat = (int) Math.round(aLatitude);
			int lat_degrees = lat / 3600;
			// Decimal minutes without a direction letter: -10.51 is -37836 seconds, giving
			// "10°30.600".
			float lat_minutes = (Math.abs(lat % 3600)) / 60.0f;

			int lng = (int) Math.round(aLongtitude);
			int lng_degrees = lng / 3600;
			float lng_minutes = (Math.abs(lng % 3600)) / 60.0f;

			String latitudeDegrees = Math.abs(lat_degrees) + "\u00b0"
					+ String.format("%.3f", lat_minutes);
			String longitudeDegrees = Math.abs(lng_degrees) + "\u00b0"
					+ String.format("%.3f", lng_minutes);
			pos[0] = latitudeDegrees;
			pos[1] = longitudeDegrees;
		} catch (Exception e) {
			pos = new String[] { String.format("%8.5f", latitude) + "  "
					+ String.format("%8.5f", longitude) };
		}
		return pos;
	}

	public static void saveSettings(Context context, String key,
			String preference) {
		SharedPreferences setting = context.getSharedPreferences(
				Constant.Pref, Context.MODE_PRIVATE);
		// commit writes synchronously before returning.
		setting.edit().putString(key, preference).commit();
	}

	public static String getSetting(Context context, String key) {
		SharedPreferences setting = context.getSharedPreferences(
				Constant.Pref, Context.MODE_PRIVATE);
		// Missing keys read as an empty string.
		return setting.getString(key, "");
	}
}

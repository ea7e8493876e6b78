/*
 * Supplies the Google Maps info window for a marker as one view that is inflated once and filled
 * again on each call. getInfoWindow finds the text views, and setChangeData writes the marker's
 * position into them. The output format depends on the projection settings that SettingsLoader
 * loads from the activity. Without settings, or with an unswapped WGS84 datum, it shows plain
 * latitude and longitude. With swapped axes it shows projected plane X and Y. Otherwise it shows
 * datum-shifted coordinates.
 */
package info.zalritra.lbgooglemap.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import geodesy.CoordinateConverter;
import geodesy.PlanePoint;
import geodesy.Point3D;
import geodesy.ProjectionSettings;
import geodesy.SettingsLoader;

import info.zalritra.lbgooglemap.R;

import java.util.Locale;

public class InforWindowPointAdapter implements GoogleMap.InfoWindowAdapter {
    private Activity mActivity;

    private TextView mTvValueX;
    private TextView mTvValueLat;
    private TextView mTvValueY;
    private TextView mTvValueLng;

    private final int MODE_POLYGON = 2;
    private final int MODE_POLYLINE = 1;

    private View mContentView;
    private int mMode;

    public InforWindowPointAdapter(Activity activity) {
        this.mActivity = activity;

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent because the map, not a view hierarchy, displays it.
        mContentView = inflater.inflate(R.layout.infowindow_point_layout, null);
    }

    private void setChangeData(LatLng latLngPoint) {
        // Settings are reloaded on every call, so a change to them shows the next time a marker's
        // window opens.
        ProjectionSettings projection = SettingsLoader.loadProjectionSettings(mActivity);

        if (projection == null) {
            // Locale.US keeps a decimal point whatever the device locale. %f gives six decimals,
            // so a latitude of 21.5 prints as "Lat: 21.500000".
            mTvValueLat.setText(String.format(Locale.US, "Lat: %f", latLngPoint.latitude));
            mTvValueLng.setText(String.format(Locale.US, "Lng: %f", latLngPoint.longitude));

        } else if ((!projection.isSwapAxes()) && ("WGS84".equals(projection.getGeodeticSetup().getDatum().getName())
                || "WGS 84".equals(projection.getGeodeticSetup().getDatum().getName()))) {
            mTvValueLat.setText(String.format(Locale.US, "Lat: %f", latLngPoint.latitude));
            mTvValueLng.setText(String.format(Locale.US, "Lng: %f", latLngPoint.longitude));

        } else if (projection.isSwapAxes()) {
            PlanePoint planPoint = CoordinateConverter.projectPoint(
                    projection, new Point3D(latLngPoint.latitude, latLngPoint.longitude, 0d));
            // The projected values reuse the latitude and longitude text views, and are labelled X
            // and Y instead.
            mTvValueLat.setText(String.format(Locale.US, "X: %f", planPoint.getX()));
            mTvValueLng.setText(String.format(Locale.US, "Y: %f", planPoint.getY()));

        } else {
            Point3D p = CoordinateConverter.datumShift(projection,
                    new Point3D(latLngPoint.latitude,latLngPoint.longitude,0D));
            // The shifted point's X and Y are shown under Lat and Lng labels, as latitude and
            // longitude in the target datum.
            mTvValueLat.setText(String.format(Locale.US, "Lat: %f", p.getX()));
            mTvValueLng.setText(String.format(Locale.US, "Lng: %f", p.getY()));
        }
    }


    @Override
    public View getInfoWindow(Marker marker) {
        mTvValueX = (TextView) mContentView.findViewById(R.id.tv_x);
        mTvValueY = (TextView) mContentView.findViewById(R.id.tv_y);
        mTvValueLat = (TextView) mContentView.findViewById(R.id.tv_lat);
        mTvValueLng = (TextView) mContentView.findViewById(R.id.tv_lng);
        setChangeData(marker.getPosition());
        // Returning a non-null view here makes the map use it as the whole window, so
        // getInfoContents is not consulted.
        return mContentView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}

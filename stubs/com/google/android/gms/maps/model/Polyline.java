// Stand-in for Google Play services (maps): play-services-maps only works with the Play services
// app, which is absent here, so this plain Java version is used instead.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on a GoogleMap, made by GoogleMap.addPolyline. */
public final class Polyline {

    private final List<Polyline> mMapPolylines;
    private List<LatLng> mPoints;

    /** mapPolylines is the map's list of polylines; remove() takes this one out of it. */
    public Polyline(List<Polyline> mapPolylines, PolylineOptions options) {
        mMapPolylines = mapPolylines;
        mPoints = new ArrayList<>(options.points);
    }

    /** Returns a copy of the points. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public void setPoints(List<LatLng> points) {
        mPoints = new ArrayList<>(points);
    }

    public void remove() {
        mMapPolylines.remove(this);
    }
}

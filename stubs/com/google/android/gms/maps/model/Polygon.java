// Stand-in for Google Play services (maps): play-services-maps only works with the Play services
// app, which is absent here, so this plain Java version is used instead.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A filled shape on a GoogleMap, made by GoogleMap.addPolygon. */
public final class Polygon {

    private final List<Polygon> mMapPolygons;
    private List<LatLng> mPoints;

    /** mapPolygons is the map's list of polygons; remove() takes this one out of it. */
    public Polygon(List<Polygon> mapPolygons, PolygonOptions options) {
        mMapPolygons = mapPolygons;
        mPoints = new ArrayList<>(options.points);
    }

    /** Returns a copy of the outline as a closed ring: the first point is repeated at the end. */
    public List<LatLng> getPoints() {
        List<LatLng> ring = new ArrayList<>(mPoints);
        if (!ring.isEmpty()) {
            ring.add(ring.get(0));
        }
        return ring;
    }

    public void setPoints(List<LatLng> points) {
        mPoints = new ArrayList<>(points);
    }

    public void remove() {
        mMapPolygons.remove(this);
    }
}

// Stand-in for Google Play services (maps): play-services-maps only works with the Play services
// app, which is absent here, so this plain Java version is used instead.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Converts between LatLng and view pixels with the Web Mercator projection. At zoom z the whole
 * world is 256 * 2^z pixels square, and the camera target is at the centre of the view. The
 * stand-in ignores tilt and bearing. A Projection is a snapshot of the camera and view size at
 * the time GoogleMap.getProjection() was called.
 */
public final class Projection {

    private static final double TILE_SIZE = 256.0;

    private final int mWidth;
    private final int mHeight;
    private final double mWorldSize;
    private final double mCentreX;
    private final double mCentreY;

    Projection(CameraPosition camera, int width, int height) {
        mWidth = width;
        mHeight = height;
        mWorldSize = worldSize(camera.zoom);
        mCentreX = toX(camera.target.longitude, mWorldSize);
        mCentreY = toY(camera.target.latitude, mWorldSize);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = toX(location.longitude, mWorldSize) - mCentreX;
        // Use the copy of the world nearest the centre.
        if (dx > mWorldSize / 2) {
            dx -= mWorldSize;
        } else if (dx < -mWorldSize / 2) {
            dx += mWorldSize;
        }
        double dy = toY(location.latitude, mWorldSize) - mCentreY;
        return new Point((int) Math.round(mWidth / 2.0 + dx), (int) Math.round(mHeight / 2.0 + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = mCentreX + point.x - mWidth / 2.0;
        double y = mCentreY + point.y - mHeight / 2.0;
        return new LatLng(toLatitude(y, mWorldSize), toLongitude(x, mWorldSize));
    }

    public VisibleRegion getVisibleRegion() {
        double north = toLatitude(mCentreY - mHeight / 2.0, mWorldSize);
        double south = toLatitude(mCentreY + mHeight / 2.0, mWorldSize);
        double west;
        double east;
        if (mWidth >= mWorldSize) {
            // The view is wider than the world: every longitude shows. 179.999999 stands for 180,
            // which LatLng would wrap to -180.
            west = -180.0;
            east = 179.999999;
        } else {
            west = toLongitude(mCentreX - mWidth / 2.0, mWorldSize);
            east = toLongitude(mCentreX + mWidth / 2.0, mWorldSize);
        }
        LatLngBounds bounds = new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        return new VisibleRegion(bounds);
    }

    static double worldSize(float zoom) {
        return TILE_SIZE * Math.pow(2.0, zoom);
    }

    static double toX(double longitude, double worldSize) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    static double toY(double latitude, double worldSize) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI)) * worldSize;
    }

    static double toLongitude(double x, double worldSize) {
        return x / worldSize * 360.0 - 180.0;
    }

    static double toLatitude(double y, double worldSize) {
        double n = Math.PI * (1.0 - 2.0 * y / worldSize);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}

// Stand-in for Google Play services (maps): play-services-maps only works with the Play services
// app, which is absent here, so this plain Java version is used instead.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Each factory method wraps a Change that GoogleMap.moveCamera later applies to the current camera
 * and the view size. Unlike Play services, these methods work without the maps library being
 * initialized first.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition camera, int width, int height) {
                return cameraPosition;
            }
        });
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition camera, int width, int height) {
                return new CameraPosition(latLng, camera.zoom, camera.tilt, camera.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition camera, int width, int height) {
                return new CameraPosition(latLng, zoom, camera.tilt, camera.bearing);
            }
        });
    }

    /**
     * Centres the bounds in the view at the highest zoom that keeps them inside the view less
     * padding pixels on each side. Tilt and bearing become 0.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition camera, int width, int height) {
                // Pixel coordinates at zoom 0, where the world is one 256-pixel tile.
                double world = Projection.worldSize(0);
                double west = Projection.toX(bounds.southwest.longitude, world);
                double east = Projection.toX(bounds.northeast.longitude, world);
                if (east < west) {
                    // The bounds cross the 180th meridian.
                    east += world;
                }
                double north = Projection.toY(bounds.northeast.latitude, world);
                double south = Projection.toY(bounds.southwest.latitude, world);
                LatLng centre = new LatLng(Projection.toLatitude((north + south) / 2, world),
                        Projection.toLongitude((west + east) / 2, world));
                // If the view has not been laid out yet, each side less padding counts as 1 pixel
                // and a zoom is still worked out. Play services throws IllegalStateException for a
                // map of size 0.
                double zoomX = log2(Math.max(1, width - 2 * padding) / (east - west));
                double zoomY = log2(Math.max(1, height - 2 * padding) / (south - north));
                return new CameraPosition(centre, (float) Math.min(zoomX, zoomY), 0, 0);
            }
        });
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition camera, int width, int height) {
                return new CameraPosition(camera.target, zoom, camera.tilt, camera.bearing);
            }
        });
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition camera, int width, int height) {
                return new CameraPosition(camera.target, camera.zoom + 1, camera.tilt,
                        camera.bearing);
            }
        });
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition camera, int width, int height) {
                return new CameraPosition(camera.target, camera.zoom - 1, camera.tilt,
                        camera.bearing);
            }
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}

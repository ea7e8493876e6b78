// Stand-in for Google Play services (location): play-services-location only works with the Play
// services app, which is absent here, so this plain Java version is used instead.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

/** A batch of locations, oldest first. */
public final class LocationResult {

    private final List<Location> mLocations;

    LocationResult(List<Location> locations) {
        mLocations = locations;
    }

    /** The newest location, or null when the batch is empty. */
    public Location getLastLocation() {
        return mLocations.isEmpty() ? null : mLocations.get(mLocations.size() - 1);
    }

    public List<Location> getLocations() {
        return mLocations;
    }
}
